/*
 * Shows a grid of camera snapshots one page at a time, with the grid shape taken from the
 * configured column setting and the screen orientation. onCreate sets the geometry, layout and
 * action bar, then waits for the first layout pass to record the grid's pixel size. showPanorama
 * maps each cell to a camera at the page start index plus the cell's position and either starts a
 * DoPanoramaPhoto task to fetch one JPEG frame or paints the cell black. previousPanorama and
 * nextPanorama move the page start, clamp it, save it and redraw. Tasks share a lock so fetches
 * run one at a time, and the stopThePanorama flag makes pending tasks quit and their results be
 * dropped.
 */
package org.syrovan.camera;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridLayout;

import org.syrovan.asyncct.AsyncTaskCT;
import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.camera.interfaces.IMjpegInputStream;
import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.cast.normal.BaseCastActivity;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.config.PanoramaCameras;
import org.syrovan.constantes.Constantes;
import org.syrovan.httpclient.IHttpClient;
import org.syrovan.utils.ActivityUtils;
import org.syrovan.utils.BitmapUtils;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.CreateHttpUtils;
import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PanoramaUtils;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.StyleUtils;
import org.syrovan.utils.Utils;
import org.syrovan.utils.ViewUtils;

/**
 * Panorama Activity
 * This class manage the display of all cameras in the same window with the photos
 * 
 *
 */
public class PanoramaActivity extends BaseCastActivity
{
	private static final String TAG = PanoramaActivity.class.getSimpleName();

    /**
     * Lock held by every DoPanoramaPhoto while it fetches, so fetches run one after another rather
     * than in parallel.
     */
    public LockUtils synchronizeDoPhoto = new LockUtils("synchronizeDoPhoto");
    /**
     * View ids of the grid cells, in row-major order; empty until setGeometry picks the array that
     * matches the chosen layout.
     */
    private Integer imageViewArray[] = new Integer[0];
    private PanoramaCameras panoramaCameras;
    private int rowCount;
    private int columnCount;
    /**
     * Stack trace of the last failed fetch, written on a background thread and shown, then
     * cleared, by displayError.
     */
    private String errorMessage = "";
    /**
     * Set by stopActivity; checked by tasks before and after taking the lock and again in
     * onPostExecute, and reset by showPanorama.
     */
    private boolean stopThePanorama=false;        
    private boolean panoramaActive= false;        
	
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	Logger.debug(TAG, "onCreate");

    	// Configuration is loaded first because the theme and the column count read below both
    	// come from it.
    	loadConfigurationOnce(this, true, true);

      	// The theme must be set before super.onCreate for it to apply to the views created
      	// afterwards.
      	setTheme(StyleUtils.getStyle(this));

    	super.onCreate(savedInstanceState);

    	// Geometry has to be known before any cell is drawn, since showPanorama divides by
    	// columnCount.
    	setGeometry();

        int nbColumns = Config.getInstancePanoramaColumns();
        
        // Column values other than 1 to 4 fall back to the four-column layout, matching the
        // default branch of setGeometry, which also uses the four-column id array.
        if (nbColumns == 1)
        	setContentView(R.layout.activity_panorama_1);
        else if (nbColumns == 2)
        	setContentView(R.layout.activity_panorama_2);
        else if (nbColumns == 3)
        	setContentView(R.layout.activity_panorama_3);
        else if (nbColumns == 4)
        	setContentView(R.layout.activity_panorama_4);
        else
        	setContentView(R.layout.activity_panorama_4);

        panoramaActive = false;
        panoramaCameras = new PanoramaCameras();
    	
        if (Config.getInstanceUseCustomMenu())
        {
	        actionBar = new MCActionBar(this,this,R.layout.action_bar_panaroma);
	        actionBar.setTitle(R.string.panoramatitle);
        }
        else
        {
	    	actionBar = new MCActionBar(this);
		    actionBar.setDisplayShowHomeEnabled(true);
		    actionBar.setDisplayUseLogoEnabled(true);
		    actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
	        actionBar.setTitle(R.string.panoramatitle);
		    actionBar.setIcon(R.drawable.ic_chonchon);
       }
        
        getIntent().getExtras();
        
        rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);
        
        // Passing false means the first layout pass only records the grid size and adjusts the
        // buttons; it does not fetch any photos.
        activateLayoutListener(false);
    }
    
    /**
     * Registers a one-shot listener that stores the grid's measured width and height once layout
     * has happened, since getWidth and getHeight are zero before then. If there is no grid or the
     * observer is dead, the activity backs out.
     */
    private void activateLayoutListener(final boolean displayPanorama)
    {
    	if (rootGridLayout != null)
        {
    		Logger.debug(TAG, "activateLayoutListener");

        	ViewTreeObserver viewTreeObserver = rootGridLayout.getViewTreeObserver();
        	
        	if (viewTreeObserver.isAlive())
        	{
        		Logger.debug(TAG, "viewTreeObserver isAlive");
		        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		        {
					@Override
					public void onGlobalLayout()
					{
						Logger.debug(TAG, "onGlobalLayout");

						// Removed right away so later layout passes, such as those caused by
						// resizing cells, do not run this again.
						rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						
						rootGridWidth  = rootGridLayout.getWidth();
						rootGridHeight = rootGridLayout.getHeight();
						
						actionBar.adjustButtons(PanoramaActivity.this);    						
						
						if (displayPanorama)
					        showPanorama();
					}
					
				});
        	}
        	else
        	{
	        	// PROBLEM !!!
	    		Logger.info(TAG, "viewTreeObserver is not Alive : Go Back");
	        	onBackPressed();
        	}
	    }
    	else
    	{
    		// PROBLEM !!!
    		Logger.info(TAG, "rootGridLayout is null");
    		onBackPressed();
    	}
    }
    
    /**
     * Moves back one page, so with a 2 by 2 grid the start index falls by 4, then clamps it,
     * persists it and redraws.
     */
    public void previousPanorama()
    {
        Config.decInstancePanoramaCameraIndex(rowCount*columnCount);
        rectifyPanoramaIndex();
        
    	saveConfigurationForActivity(this, false, false, false,false);

        showPanorama();
    }

    /**
     * Moves forward one page by rowCount*columnCount cameras; clamping keeps the start on the last
     * page when it would run past the end.
     */
    public void nextPanorama()
    {
        Config.incInstancePanoramaCameraIndex(rowCount*columnCount);
        rectifyPanoramaIndex();

        saveConfigurationForActivity(this, false, false, false,false);

        showPanorama();
    }

    /**
     * Fills each cell from the camera at start index plus cell position. Cameras with a usable
     * non-RTSP photo URL are fetched asynchronously; other cells are sized to the cell and painted
     * black, with a message when a camera exists but cannot be shown.
     */
    public void showPanorama()
    {
		if(rootGridWidth <= 0 || rootGridHeight <= 0)
		{
			onBackPressed();
		}
		
        if(panoramaActive)
        {
            Logger.debug(TAG, "Panorama already Running");
            return;
        }
        
        stopThePanorama = false;
        panoramaActive = true;
        
        for (int imageViewIndex = 0; imageViewIndex < imageViewArray.length; imageViewIndex++)
        {
            int panoramaIndex = Config.getInstancePanoramaCameraIndex() + imageViewIndex;

            // Row-major placement: with 2 columns, cell 3 is row 1, column 1, and with a start
            // index of 4 it shows camera 7.
            int row = imageViewIndex/columnCount;
            int column = imageViewIndex % columnCount;
             
            if (panoramaIndex < panoramaCameras.size())
            {
                Camera camera = panoramaCameras.getCamera(panoramaIndex);

                String photoUrl = camera.getPhotoUrl(Config.getInstanceInternetMode());
            	boolean isRtspUrl = camera.isPhotoRtsp(Config.getInstanceInternetMode());

            	if (StringsUtils.isNotEmpty(photoUrl) && (!isRtspUrl)) 
            	{            		
	               	// Each task receives the cell's view id and position so it can update the
	               	// right view when it finishes.
	               	new DoPanoramaPhoto(panoramaIndex, row, column, imageViewArray[imageViewIndex]).execute(panoramaCameras.getCamera(panoramaIndex));                	
            	}
            	else
            	{
            		// RTSP snapshots are not fetched here; the cell is blanked and labelled with
            		// the camera name and a "not supported" message.
            		if (isRtspUrl)
            		{
        	        	int photoImageViewId = imageViewArray[imageViewIndex];
                        
        	        	int pictureBitmapWidth = PanoramaUtils.computeCellWidth(rootGridWidth,columnCount,false);
        	        	int pictureBitmapHeight = PanoramaUtils.computeCellHeight(rootGridHeight,rowCount,false);        	        	
        	        	
        		    	Rect imageViewRect = new Rect(0, 0, pictureBitmapWidth, pictureBitmapHeight);
            			
                		PhotoImageView photoImageView = (PhotoImageView) findViewById(photoImageViewId);

                		photoImageView.getLayoutParams().width  = pictureBitmapWidth;
						photoImageView.getLayoutParams().height = pictureBitmapHeight;
            			
	        			ViewUtils.displayBlackInImageView(this, photoImageView, imageViewRect);	        			

                        if (panoramaIndex >= 0 && panoramaIndex < panoramaCameras.size())
                        {
        					String text = camera.getName() + " - " + getResources().getString(R.string.rtspphotonotsupported);
        					
        					ViewUtils.displayTextInImageView(this, photoImageView, imageViewRect, text, true, true);
                        }
            		}
            		else if (StringsUtils.isEmpty(photoUrl))
            		{
	                	int photoImageViewId = imageViewArray[imageViewIndex];
                        
	                	int pictureBitmapWidth = PanoramaUtils.computeCellWidth(rootGridWidth,columnCount,false);
	                	int pictureBitmapHeight = PanoramaUtils.computeCellHeight(rootGridHeight,rowCount,false);        	        	
	                	
	        	    	Rect imageViewRect = new Rect(0, 0, pictureBitmapWidth, pictureBitmapHeight);
            			
	                	PhotoImageView photoImageView = (PhotoImageView) findViewById(photoImageViewId);

		                photoImageView.getLayoutParams().width  = pictureBitmapWidth;
						photoImageView.getLayoutParams().height = pictureBitmapHeight;

	                	ViewUtils.displayBlackInImageView(this, photoImageView, imageViewRect);	        			

                        if (panoramaIndex >= 0 && panoramaIndex < panoramaCameras.size())
                        {
                        	String text = camera.getName() + " - " + getResources().getString(R.string.urlisempty);
                        	
        					ViewUtils.displayTextInImageView(this, photoImageView, imageViewRect, text, true, true);
                        }
            		}
            		else
            		{
	                	int photoImageViewId = imageViewArray[imageViewIndex];
                        
	                	int pictureBitmapWidth  = PanoramaUtils.computeCellWidth(rootGridWidth,columnCount,false);
	                	int pictureBitmapHeight = PanoramaUtils.computeCellHeight(rootGridHeight,rowCount,false);     	        	
	                	
	        	    	Rect imageViewRect = new Rect(0, 0, pictureBitmapWidth, pictureBitmapHeight);
            			
	                	PhotoImageView photoImageView = (PhotoImageView) findViewById(photoImageViewId);

		                photoImageView.getLayoutParams().width  = pictureBitmapWidth;
						photoImageView.getLayoutParams().height = pictureBitmapHeight;

	                	ViewUtils.displayBlackInImageView(this, photoImageView, imageViewRect);	        			
            		}
            	}
            }
            else
            {
            	// Cells past the last camera are only blanked; with 5 cameras, a start of 4 and 4
            	// cells, cells 1 to 3 stay black.
            	int photoImageViewId = imageViewArray[imageViewIndex];
                
            	int pictureBitmapWidth = PanoramaUtils.computeCellWidth(rootGridWidth,columnCount,false);
            	int pictureBitmapHeight = PanoramaUtils.computeCellHeight(rootGridHeight,rowCount,false);        	        	
            	
    	    	Rect imageViewRect = new Rect(0, 0, pictureBitmapWidth, pictureBitmapHeight);
    			
            	PhotoImageView photoImageView = (PhotoImageView) findViewById(photoImageViewId);

                photoImageView.getLayoutParams().width  = pictureBitmapWidth;
				photoImageView.getLayoutParams().height = pictureBitmapHeight;
            	
            	ViewUtils.displayBlackInImageView(this, photoImageView, imageViewRect);
            }
            
            panoramaActive = false;
        }
    }

    /**
     * This is called when the activity goes to menu mode.
     * The menu is inflated from the XML file.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	// The XML menu is inflated only when the action bar reports the standard menu; otherwise
    	// the custom bar's buttons reach onClickId directly.
    	if (actionBar.getStandardMenu())
    		getMenuInflater().inflate(R.layout.menu_panorama, menu);
        return true;
    }

    /**
     * Shared dispatcher for menu items and button clicks; returns true when the id was handled
     * here and otherwise defers to the superclass.
     */
    public boolean onClickId(int id) 
    {
		if (id == R.id.refresh)
		{
			showPanorama();
			return true;
		}

		if (id == R.id.back)
		{
			previousPanorama();
			return true;
		}

		if (id == R.id.next)
		{
			nextPanorama();
			return true;
		}

		if (id == R.id.castpanorama)
		{
	        Intent intent = new Intent(this, PanoramaAppCompatActivity.class);  	        
	        // Opens the cast variant of the panorama, waiting for a result under the panorama cast
	        // request code.
	        startActivityForResult(intent, IntentRequests.REQUEST_PANORAMA_CAST);  
			return true;
		}
			
		return super.onClickId(id);	
    	
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem menuItem) 
    {
		// The superclass gets the first chance at the item, so its handling takes precedence over
		// the ids below.
		boolean handled = super.onOptionsItemSelected(menuItem);
		
		if (handled)
			return handled;
					
		handled = onClickId(menuItem.getItemId());
		
		return handled;
    }

	@Override
    public boolean stopActivity()
    {
    	// Only raises the flag; running tasks see it at their next check, and onPostExecute then
    	// discards their results.
    	stopThePanorama = true;    	
		return true;
    }
    
	@Override
    public boolean startActivity()
    {
		return true;
	}

    /**
     * Shows the last stored error and clears it, so a later failure with no exception shows an
     * empty message rather than a stale one.
     */
    public void displayError()
    {
		ActivityUtils.displayError(this,null,errorMessage);    
		errorMessage = "";
    }
    
    /**
     * Finds which cell was tapped and opens the single-camera screen for it, after storing the
     * camera's index in the full camera list as the current camera.
     */
    public void showPicture(View view)
    {
    	int id = view.getId();

    	for(int i = 0; i < imageViewArray.length; i++)
    	{
    		if(id == imageViewArray[i])
    		{
    			int panoramaIndex = Config.getInstancePanoramaCameraIndex() + i;
    			
    			if (panoramaIndex >= 0 && panoramaIndex < panoramaCameras.size())
    			{                        
    				Config.setInstanceCameraIndex(panoramaCameras.getIndex(panoramaIndex));
                  	
    				// A constant chooses between the two single-image activities, each with its
    				// own request code.
    				if (Constantes.USE_PHOTO_ACTIVITY)
    				{
                        Intent intent = new Intent(PanoramaActivity.this, PhotoActivity.class);
                        startActivityForResult(intent, IntentRequests.REQUEST_PHOTO);                		    				
    				}
    				else
    				{
		                Intent intent = new Intent(PanoramaActivity.this, PictureActivity.class);
		                startActivityForResult(intent, IntentRequests.REQUEST_PICTURE);
    				}  
    			}
    			
    		}
    	}
    }

    /*
     * Default method: must be defined
     */
	@Override	
    public void onClick(View view)
    {  
    	// Toolbar ids are handled first; any other view is treated as a tapped cell.
    	if (onClickId(view.getId())) return;
    	
        showPicture(view);
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
    {
    }
    
    public void onNothingSelected(AdapterView<?> parent) 
    {
    }
    
	/**
	 * Keeps the page start between 0 and the first index of the last page. With 5 cameras and 4
	 * cells, lastFirstItem is ((5-1)/4)*4 = 4, so 8 becomes 4 and -4 becomes 0.
	 */
	public void rectifyPanoramaIndex()
	{
		// Do Nothing
		if (rowCount <= 0 || columnCount <= 0 ) return;

		// With no cameras there is no valid page, so the index is left unchanged.
		if (panoramaCameras == null || panoramaCameras.size() <= 0) return;

		int count = rowCount*columnCount;
		int lastFirstItem = ((panoramaCameras.size() - 1)/count)*count;
		
		int panoramaCameraIndex = Config.getInstancePanoramaCameraIndex();
		
		if (panoramaCameraIndex < 0)
			Config.setInstancePanoramaCameraIndex(0);
		else if (panoramaCameraIndex > lastFirstItem)
			Config.setInstancePanoramaCameraIndex(lastFirstItem);
	}

	/**
	 * Sets the grid shape and cell id array from the configured column setting, then orients it so
	 * the longer side runs along the screen's longer side. For setting 3 the grid is 3 by 2,
	 * giving 2 rows by 3 columns in landscape and 3 rows by 2 columns in portrait.
	 */
	public void setGeometry()
	{
        int nbColumns = Config.getInstancePanoramaColumns();
        
        if (nbColumns == 1)
        {
        	rowCount = 2;
        	columnCount = 1;
        	imageViewArray = PanoramaViewsIds.IMAGE_VIEWS_1;
        }
    	else if (nbColumns == 2)
    	{
        	rowCount = 2;
        	columnCount = 2;
        	imageViewArray = PanoramaViewsIds.IMAGE_VIEW_2;
    	}
    	else if (nbColumns == 3)
    	{
        	rowCount = 3;
        	columnCount = 2;
        	imageViewArray = PanoramaViewsIds.IMAGE_VIEWS_3;
    	}
    	else if (nbColumns == 4)
    	{
        	rowCount = 4;
        	columnCount = 2;
        	imageViewArray = PanoramaViewsIds.IMAGE_VIEW_4;
    	}
    	else
    	{
        	// Any other setting becomes a 2 by 4 grid of eight cells using the four-column id
        	// array.
        	rowCount = 2;
        	columnCount = 4;
        	imageViewArray = PanoramaViewsIds.IMAGE_VIEW_4;
    	}
    	
    	int nbRows = Math.min(rowCount, columnCount);
    	int nbColumns2 = Math.max(rowCount, columnCount);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        	rowCount = nbRows;
        	columnCount = nbColumns2;

        }
        else
        {
        	rowCount = nbColumns2;
        	columnCount = nbRows;	
        }
	}
    /**
     * Background task that fetches one JPEG frame for a single cell, scaled toward the cell's
     * size, and then puts it in that cell's view on the UI thread.
     */
    public class DoPanoramaPhoto extends AsyncTaskCT<Camera, Void, Boolean>
	{
    	
    	private final String TAG = DoPanoramaPhoto.class.getSimpleName();

		private Camera camera = null;
		private int viewId = 0;
		private int row = 0;
		private int column = 0;
		private Bitmap pictureBitmap = null;
		/**
		 * Zero-based position in the camera list, used to show a one-based number in the title.
		 */
		private int panoramaCameraIndex;
		
		public DoPanoramaPhoto(int panoramaCameraIndex, int row, int column, int viewId)
		{			
			this.panoramaCameraIndex = panoramaCameraIndex;
			this.viewId = viewId;
			this.row = row;
			this.column = column;
		}

		@Override
		protected Boolean doInBackground(Camera... camera) 
		{
			// Checked once before waiting on the lock and once after getting it, so a task that
			// waited while a stop was requested exits without touching the network.
			if (stopThePanorama) return false;

			synchronized(synchronizeDoPhoto)  
			{
				if (stopThePanorama) return false;

				IMjpegInputStream mjpegInputStream = null;									    
				
				try
				{
					this.camera = camera[0];

		        	int reqWidth  = PanoramaUtils.computeCellWidth(rootGridWidth,columnCount,false);
		        	int reqHeight = PanoramaUtils.computeCellHeight(rootGridHeight,rowCount,false);
		        	
			    	// Photo sizes must be between 1 and 2560 wide and 1 and 1920 high; outside
			    	// that range the fetch fails without connecting.
			    	if (this.camera.getPhotoWidth().intValue() <= 0) return false;
			    	if (this.camera.getPhotoWidth().intValue() > 2560) return false;

			    	if (this.camera.getPhotoHeight().intValue() <= 0) return false;
			    	if (this.camera.getPhotoHeight().intValue() > 1920) return false;

		    		pictureBitmap = BitmapUtils.createBitmap(this.camera.getPhotoWidth().intValue(), this.camera.getPhotoHeight().intValue());

		    		String photoInitSequence = this.camera.getPhotoInitUrl(Config.getInstanceInternetMode());

			    	// When the camera has an initialization URL, a connection is opened and closed
			    	// on it before the snapshot is read.
			    	if (photoInitSequence != null && !"".equals(photoInitSequence))
			    	{
		    			Logger.debug(TAG,"Initialization Sequence " + photoInitSequence);

		    			IHttpClient httpClient = CreateHttpUtils.createHttpWithThread(PanoramaActivity.this, this.camera, false);
		    			httpClient.open(true, Config.getInstanceInternetMode(), true);
			    		httpClient.close();
			    	}
			    	
					mjpegInputStream = new MjpegInputStream(PanoramaActivity.this,camera[0], false, Config.getInstanceInternetMode());
			
			    	// The camera's native photo size and the cell size are both passed, so the
			    	// frame can be decoded at a size closer to what the cell shows.
			    	pictureBitmap = mjpegInputStream.readJpegFrame(new BitmapFactory.Options(), this.camera.getPhotoWidth().intValue(), this.camera.getPhotoHeight().intValue(), reqWidth, reqHeight); 
		    		
		    		return true; 
				}
				catch (Exception e)
				{		    				    
					// The failure is recorded for displayError and the method falls through to
					// return false, which sends onPostExecute down the error branch.
					errorMessage = Utils.getStacktrace(e);
					
					Logger.debug(TAG, "new MjpegInputStream :", e);
				}
				finally
				{
					// Runs on success, failure and early return alike, so the stream is closed
					// however the try block exits.
					CloseUtils.close(mjpegInputStream);
				}
			}
			
			return false;
		}
		
		@Override
        protected void onPostExecute(Boolean result)
		{
			Logger.debug(TAG, "onPostExecute");

			// Results that arrive after stopActivity are dropped, so views are not updated once
			// the activity has been stopped.
			if (stopThePanorama) return;

			if (result && camera != null && pictureBitmap != null)
			{
				PhotoImageView photoView = (PhotoImageView) findViewById(viewId);				
                
                int pictureBitmapWidth = PanoramaUtils.computeCellWidth(rootGridWidth,columnCount,false);
            	int pictureBitmapHeight = PanoramaUtils.computeCellHeight(rootGridHeight,rowCount,false);

                photoView.getLayoutParams().width  = pictureBitmapWidth;
				photoView.getLayoutParams().height = pictureBitmapHeight;

		    	Rect imageViewRect = new Rect(0, 0, pictureBitmapWidth, pictureBitmapHeight);
		    	
		    	// The fetched frame is also kept on the camera object, besides being drawn into
		    	// the cell.
		    	camera.setBitmap(pictureBitmap,false);

		    	ViewUtils.displayBitmapInImageView(PanoramaActivity.this, photoView, imageViewRect, pictureBitmap, true);

		    	Resources resources = getResources();
		    	if (resources != null)
		    	{
		    		String title = resources.getString(R.string.panorama);
       				if (actionBar != null)
       					actionBar.setTitle(title + " - " + (panoramaCameraIndex +1));
       				else
       					actionBar.setTitle(title + " - " + (panoramaCameraIndex +1));
		    	}
			}
			else
			{
				// On failure the cell is still resized to match the grid, then the stored error is
				// shown.
				PhotoImageView photoView = (PhotoImageView) findViewById(viewId);				

                int pictureBitmapWidth = PanoramaUtils.computeCellWidth(rootGridWidth,columnCount,false);
            	int pictureBitmapHeight = PanoramaUtils.computeCellHeight(rootGridHeight,rowCount,false);
                
                photoView.getLayoutParams().width = pictureBitmapWidth;
				photoView.getLayoutParams().height = pictureBitmapHeight;
                
				displayError();
				Logger.debug(TAG, "Connection could not been established");				
			}
		}
	}
}
