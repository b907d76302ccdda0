package org.syrovan.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import org.syrovan.asyncct.AsyncTaskCT;
import org.syrovan.asynctask.DoPhotoMjpegView;
import org.syrovan.camera.cast.CastPresentationBase;
import org.syrovan.camera.interfaces.IMjpegInputStream;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.config.PanoramaCameras;
import org.syrovan.httpclient.IHttpClient;
import org.syrovan.utils.BitmapUtils;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.CreateHttpUtils;
import org.syrovan.utils.DisplayUtils;
import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PanoramaUtils;
import org.syrovan.utils.PositionLineColumn;
import org.syrovan.utils.VideoUtils;
import org.syrovan.utils.ViewUtils;

/*
 * An android CastRemoteDisplay presentation
 * displaying, on the cast destination, either :
 * 
 *  - a panorama : a grid of camera photos
 *  - a photo for a single camera
 */
public class PanoramaCastPresentation extends CastPresentationBase {
	// ===============================================================================
	// Constant
	// ===============================================================================
	private final static String TAG = PanoramaCastPresentation.class.getSimpleName();
	
	// ===============================================================================
	// Variables
	// ===============================================================================

    // Use this to synchronize photo reception
	public LockUtils synchronizeDoPhoto = new LockUtils("synchronizeDoPhoto");

	/**
	 * Grid holding the panorama cells. Its measured size drives every cell size.
	 */
	private GridLayout rootGridLayout;
	
	/**
	 * Grid size in pixels. It stays zero until the first global layout, and it is capped at the
	 * display size.
	 */
	private int rootGridWidth;
	private int rootGridHeight;
	
	/**
	 * Grid shape chosen in onCreate. rowCount * columnCount is the page step for previous/next and
	 * must equal imageViewArray.length.
	 */
	private int rowCount;
	private int columnCount;
	
	/**
	 * Cell view ids in row-major order. The array is empty until onCreate, so showPanorama draws
	 * nothing before then.
	 */
	private Integer[] imageViewArray = new Integer[0];
	
	private PanoramaCameras panoramaCameras;
	
	private boolean active = false;
	
	private MjpegView mjpegView = null;
	
	/**
	 * Set by showPhoto. Pending DoPanoramaPhoto tasks check it and skip fetching or drawing;
	 * showPanorama clears it.
	 */
	private boolean stopThePanorama = false;
	
	/**
	 * True only while showPanorama is dispatching its cells.
	 */
	private boolean panoramaActive = false;
	
	/**
	 * Size of the cast display, used to cap the grid size. A zero dimension disables the cap for
	 * that axis.
	 */
	private Point displaySize = new Point();

	// ===============================================================================
	// Constructor
	// ===============================================================================
	/**
	 * Builds an android CastRemoteDisplay default presentation
	 * @param serviceContext Service serviceContext
	 * @param display Display
	 */
	public PanoramaCastPresentation(Context serviceContext, Display display) {
		super(serviceContext, display);
		Logger.debug(TAG, "PanoramaCastPresentation");
		setServiceContext(serviceContext);
		
	    // The display context gives the metrics of the cast display rather than those of the
	    // device screen.
	    final Context displayContext = serviceContext.createDisplayContext(display);
	    displaySize = DisplayUtils.getDisplaySize(display, displayContext);
	}

	/**
	 * Builds an android CastRemoteDisplay default presentation
	 * @param serviceContext Service serviceContext
	 * @param display Display
	 */
	public PanoramaCastPresentation(Context serviceContext, Display display, int theme) {
		super(serviceContext, display, theme);
		Logger.debug(TAG, "PanoramaCastPresentation");
		setServiceContext(serviceContext);
		
	    final Context displayContext = serviceContext.createDisplayContext(display);
	    displaySize = DisplayUtils.getDisplaySize(display, displayContext);
	}

	// ===============================================================================
	// Override
	// ===============================================================================
	/**
	 * Called when the presentation is created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");
		// =============================================
		super.onCreate(savedInstanceState);
		// =============================================
    	final int panoramaColumns = Config.getInstancePanoramaColumns();
		// =============================================
    	if (panoramaColumns == 1) {
    		// One column
    		rowCount = 1;
    		// A setting of 1 gives one row of two cells, matching the two ids of IMAGE_VIEWS_1.
    		columnCount = 2;
    		imageViewArray = PanoramaViewsIds.IMAGE_VIEWS_1;
    		setContentView(R.layout.activity_panorama_cast_remote_display12);
    	} else
    	if (panoramaColumns == 2) {
    		// Two columns
    		rowCount = 2;
    		columnCount = 2;
    		imageViewArray = PanoramaViewsIds.IMAGE_VIEW_2;
    		setContentView(R.layout.activity_panorama_cast_remote_display22);
    	} else
    	if (panoramaColumns == 3) {
	    	// Three columns
	    	rowCount = 2;
	    	columnCount = 3;
	    	imageViewArray = PanoramaViewsIds.IMAGE_VIEWS_3;
	    	setContentView(R.layout.activity_panorama_cast_remote_display23);
    	} else
    	if (panoramaColumns == 4) {
    		// Four columns
    		rowCount = 2;
    		columnCount = 4;
    		imageViewArray = PanoramaViewsIds.IMAGE_VIEW_4;
    		setContentView(R.layout.activity_panorama_cast_remote_display24);
    	} else {
    		// Default (4 columns)
   		    rowCount = 2;
   		    // Any other setting, including 0 or a negative value, falls back to the 2x4 grid.
   		    columnCount = 4;
    		imageViewArray = PanoramaViewsIds.IMAGE_VIEW_4;
   		    setContentView(R.layout.activity_panorama_cast_remote_display24);
    	}
    	// =============================================
    	mjpegView = (MjpegView) findViewById(R.id.mjpegView);
    	if (mjpegView != null) {
    		mjpegView.setMjpegViewName("mjpegView");
    		mjpegView.setPictureDimension(640, 480);
    	} else {
    		Logger.debug(TAG, "mjpegView is null");
    	}
    	
    	panoramaActive = false;
    	
		panoramaCameras = new PanoramaCameras();
    	
        // Initialize the photoview size
        rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);       
        // Cell sizes depend on the grid size, which is only known after layout, so the first
        // panorama is drawn from the listener.
        activateLayoutListener(true);
	}
	
	/**
	 * Activate The Layout listener
	 * will get width and height of a new layout
	 */
	private void activateLayoutListener(final boolean show) {
        if (rootGridLayout != null) {
        	Logger.debug(TAG, "activateLayoutListener");
        	
        	ViewTreeObserver viewTreeObserver = rootGridLayout.getViewTreeObserver();
    		// Make sure the viewTreeObserver is active
    		if (viewTreeObserver.isAlive()) {
    			Logger.debug(TAG, "viewTreeObserver isAlive");
    			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    				@Override
    				public void onGlobalLayout() {
    					Logger.debug(TAG, "onGlobalLayout");
    					// Removed on its first call so the sizing and the first showPanorama run
    					// only once; setLayoutParams below would trigger another layout pass.
    					rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	    		        // Example: a 1920x1200 measurement on a 1920x1080 display becomes
	    		        // 1920x1080.
	    		        rootGridWidth = rootGridLayout.getWidth();
	    		        rootGridHeight = rootGridLayout.getHeight();
	    		        Logger.debug(TAG, "onGlobalLayout W/H : " + rootGridWidth + "/" + rootGridHeight);
	    		        // Limit the layout size to the display size
	    		        if (rootGridWidth > displaySize.x && displaySize.x > 0) {
	    		        	rootGridWidth = displaySize.x;
	    		        }
	    		        if (rootGridHeight > displaySize.y && displaySize.y > 0) {
	    		        	rootGridHeight = displaySize.y;
	    		        }
	    		        Logger.debug(TAG, "onGlobalLayout W/H (modified) : " + rootGridWidth + "/" + rootGridHeight);
	    		        // Change size
	    		        ViewGroup.LayoutParams params = rootGridLayout.getLayoutParams();
	    		        params.width = rootGridWidth;
	    		        params.height = rootGridHeight;
	    		        rootGridLayout.setLayoutParams(params);
	    		        if (show) {
	    					showPanorama();
	    		        }
    				}
    			});
    		} else {
    			Logger.info(TAG, "viewTreeObserver is not Alive : Go Back");
    			// Without a live observer the grid would never be sized, so the presentation backs
    			// out.
    			onBackPressed();
    		}
        } else {
        	Logger.info(TAG, "rootGridLayout is null");
    		onBackPressed();
        }
	}
	
	/**
	 * Called when the presentation cannot be displayed, for example because the remote displayValues has been unplugged
	 */
	@Override
	public void onDisplayRemoved() {
		Logger.debug(TAG, "onDisplayRemoved");
		// =============================================
		// Call inherited method for proper termination
		// =============================================
		super.onDisplayRemoved();
	}

	public void stopPanorama() {
		// Only raises the flag. A task already reading finishes the read, but its onPostExecute
		// then skips drawing.
		stopThePanorama = true;
	}
	
	/**
	 * Rectify Panorama Index
	 * keeps the index between 0 and the first index of the last panorama page
	 */
	public void rectifyPanoramaIndex() {
		// Nothing changes when there are no cameras or the grid shape is unset.
		if (rowCount > 0 && columnCount > 0 && (panoramaCameras != null) && (panoramaCameras.size() > 0)) {
			// Example: a 2x4 grid (8 cells) with 10 cameras gives a last page start of (9 / 8) * 8
			// = 8, so an index of 16 is pulled back to 8. An in-range index is kept as is, even
			// when it is not a multiple of the page size.
			int totalPictures = (rowCount * columnCount);
			// Since the array starts from 0, indexes are from 0 to (n-1)
			// Multiply the result of the division by the total pictures, so,
			// if 3x3=9 panorama : 0,9,18,27 ...
			int lastPanoramaCameraIndex = ((panoramaCameras.size() - 1) / totalPictures) * totalPictures;
			int currentPanoramaCameraIndex = Config.getInstancePanoramaCameraIndex();
			if (currentPanoramaCameraIndex < 0) {
				Config.setInstancePanoramaCameraIndex(0);
			} else
			if (currentPanoramaCameraIndex > lastPanoramaCameraIndex) {
					Config.setInstancePanoramaCameraIndex(lastPanoramaCameraIndex);
			}
		}
	}
	
	/**
	 * Set the visibility of the panoramaLayout and the mjpegView layout
	 * @param panoramaVisibility
	 * @param photoVisibility
	 */
	public void setVisibility(final boolean panoramaVisibility, final boolean photoVisibility) {
		// INVISIBLE keeps the hidden layouts' space, so the grid's measured size stays the same
		// when switching between panorama and photo.
		LinearLayout panoramaLayout1 = (LinearLayout) findViewById(R.id.panoramalayout1);
		if (panoramaLayout1 != null) {
			if (panoramaVisibility) {
				panoramaLayout1.setVisibility(View.VISIBLE);
			} else {
				panoramaLayout1.setVisibility(View.INVISIBLE);
			}
		}
		LinearLayout panoramaLayout2 = (LinearLayout) findViewById(R.id.panoramalayout2);
		if (panoramaLayout2 != null) {
			if (panoramaVisibility) {
				panoramaLayout2.setVisibility(View.VISIBLE);
			} else {
				panoramaLayout2.setVisibility(View.INVISIBLE);
			}
		}
		LinearLayout photolayout = (LinearLayout) findViewById(R.id.photolayout);
		if (photolayout != null) {
			if (photoVisibility) {
				photolayout.setVisibility(View.VISIBLE);
			} else {
				photolayout.setVisibility(View.INVISIBLE);
			}
		}
		if (mjpegView == null) {
			mjpegView = (MjpegView) findViewById(R.id.mjpegView);
		}
		if (mjpegView != null) {
			if (photoVisibility) {
				mjpegView.setVisibility(View.VISIBLE);
			} else {
				mjpegView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Display previous panorama
	 */
	public void previousPanorama() {
		// Steps back one full page; rectifyPanoramaIndex then clamps a negative result to 0.
		Config.decInstancePanoramaCameraIndex(rowCount * columnCount);
		rectifyPanoramaIndex();
		// Persists the new page start before redrawing.
		saveConfiguration(getServiceContext(), false, false);
		showPanorama();
	}
	
	/**
	 * Display next panorama
	 */
	public void nextPanorama() {
		// Past the last page the index is clamped to that page's start, so "next" on the last page
		// redraws it.
		Config.incInstancePanoramaCameraIndex(rowCount * columnCount);
		rectifyPanoramaIndex();
		saveConfiguration(getServiceContext(), false, false);
		showPanorama();
	}
	
	/**
	 * Show Panorama
	 */
	public void showPanorama() {
		
		Logger.debug(TAG, "showPhoto");
        if (rootGridWidth <= 0 || rootGridHeight <= 0) {
         	onBackPressed();
        }
        
        if (panoramaActive) {
			Logger.debug(TAG, "Panorama already Running");
        	return;
        }
        
		setVisibility(true /* panorama */, false /* photo */);

		// Re-enables tasks that an earlier showPhoto stopped.
		stopThePanorama = false;
		panoramaActive = true;
		
		// Each HTTP cell gets its own task, and execute returns at once, so panoramaActive is
		// cleared before any photo arrives.
		for (int index = 0; index < imageViewArray.length; index++) {
			// Compute index position for inside the cameras photo array
			int panoramaCameraIndex = Config.getInstancePanoramaCameraIndex() + index;
			// Compute row and column for the views
			int row = index / columnCount;
			// Example: with 3 columns, index 4 lands on row 1, column 1.
			int column = index % columnCount;
			// =====================================			
			if (panoramaCameraIndex < panoramaCameras.size()) {
		    	Camera camera = panoramaCameras.getCamera(panoramaCameraIndex);
		    	// =============================================
				if (camera.isPhotoRtsp(Config.getInstanceInternetMode()) == false) {
					// Get photo from http (or https if internet)
					new DoPanoramaPhoto(panoramaCameraIndex, row, column, imageViewArray[index]).execute(panoramaCameras.getCamera(panoramaCameraIndex));
				} else {
			    	// Get the id of the imageView where the photo should be displayed
					int imageViewId = imageViewArray[index];
					// RTSP photos are not fetched. The cell shows the camera name and a
					// not-supported message on black.
					int imageViewWidth = PanoramaUtils.computeCellWidth(rootGridWidth, columnCount, true);
					int imageViewHeight = PanoramaUtils.computeCellHeight(rootGridHeight, rowCount, true);
					Rect imageViewRect = new Rect(0, 0, imageViewWidth, imageViewHeight);
					// Define the imageView
					PhotoImageView imageView = (PhotoImageView) findViewById(imageViewId);
					// Set the imageView width and height
					imageView.getLayoutParams().width = imageViewWidth;
					imageView.getLayoutParams().height = imageViewHeight;
					// Initialize imageView in BLACK
					ViewUtils.displayBlackInImageView(getServiceContext(), imageView, imageViewRect);
					// =============================================
					// Photo valid for displaying name
					// Found the camera from the cameras based on the index (inside this modulo)
					if ((panoramaCameraIndex >= 0) && (panoramaCameraIndex < panoramaCameras.size())) {
						// Camera exist at this index
				        String rtspPhotoNotSupported = getResources().getString(R.string.rtspphotonotsupported);
						String message = camera.getName() + " - " + rtspPhotoNotSupported;
						ViewUtils.displayTextInImageView(getServiceContext(), imageView, imageViewRect, message, true /* animationFade */, true /* cleanImageView */);
					}
				}
			} else {
				// No image to display
		    	// Get the id of the imageView where the photo should be displayed
				int imageViewId = imageViewArray[index];
				// Cell beyond the camera list. It is sized and cleared to black so a photo from an
				// earlier page does not remain.
				int imageViewWidth = PanoramaUtils.computeCellWidth(rootGridWidth, columnCount, true);
				int imageViewHeight = PanoramaUtils.computeCellHeight(rootGridHeight, rowCount, true);
				Rect imageViewRect = new Rect(0, 0, imageViewWidth, imageViewHeight);
				// Define the imageView
				PhotoImageView imageView = (PhotoImageView) findViewById(imageViewId);
				// Set the imageView width and height
				imageView.getLayoutParams().width = imageViewWidth;
				imageView.getLayoutParams().height = imageViewHeight;
				// Initialize imageView in BLACK
				ViewUtils.displayBlackInImageView(getServiceContext(), imageView, imageViewRect);	
			}
		}
		panoramaActive = false;
	}
	
	/**
	 * Show Photo for a camera
	 * @param cameraIndex Index
	 */
	public void showPhoto(final int cameraIndex) {
		Logger.debug(TAG, "showPhoto");
		
		// If mjpegView has not been initialized, look it up one more time
		if (mjpegView == null) {
			mjpegView = (MjpegView) findViewById(R.id.mjpegView);
		}
	
		if (mjpegView == null) {
			Logger.debug(TAG, "mjpegView is null");
			return;
		}
		// =============================================
		setVisibility(false /* panorama */, true /* photo */);
		// =============================================
		// Make sure the panorama is stopped
		// =============================================
		stopPanorama();
		// =============================================
		// Stop view
		// =============================================
		if (mjpegView != null) {
			// Stops any stream still playing before a new one starts in the same view.
			mjpegView.stopPlay();
		}
		// =============================================
		Camera camera = panoramaCameras.getCamera(cameraIndex);

        // Nothing is loaded when getCamera returns null for the index.
        if (mjpegView != null && camera != null) {
        	VideoUtils.resizeAndPositionMjpegView(camera, false /* videoMode */, rootGridWidth, rootGridHeight, mjpegView, PositionLineColumn.SOUTH_EAST);
         	mjpegView.resetBitmap();
         	new DoPhotoMjpegView(getServiceContext(), mjpegView).execute(camera);
        }
		// =============================================
        return;
	}

	/**
	 * Task loading the photo of one panorama cell
	 */
	public class DoPanoramaPhoto extends AsyncTaskCT<Camera, Void, Boolean> {
		private final String TAG = DoPanoramaPhoto.class.getSimpleName();
		// =============================================
	    private Camera camera = null;
		private int panoramaCameraIndex;
	    private int viewId = 0;
	    private int row = 0;
	    private int column = 0;
	    // Bitmap sent to the photoView
		private Bitmap pictureBitmap = null;
	    // =============================================
		/**
		 * Do Panorama Photo for a camera
		 * @param panoramaCameraIndex Index
		 * @param viewId View Id where photo will be displayed
		 * @param row Row in the Grid
		 * @param column Column in the Grid
		 */
		public DoPanoramaPhoto(final int panoramaCameraIndex, final int row, final int column, final int viewId) {
			this.panoramaCameraIndex = panoramaCameraIndex;
			this.viewId = viewId;
			this.row = row;
			this.column = column;
		}
		@Override
		protected Boolean doInBackground(Camera... cameras) {
			// Checked before taking the lock so a stopped task does not wait behind a running
			// fetch.
			if (stopThePanorama) {
				return false;
			}
			// Only one cell is fetched at a time. The flag is checked again because showPhoto may
			// have stopped the panorama while this task waited.
			synchronized(synchronizeDoPhoto) {
				if (stopThePanorama) {
					return false;
				}
				IMjpegInputStream mjpegInputStream = null;
				try {
		            // Read JPEG response and convert to Bitmap
					camera = cameras[0];

					int imageViewWidth = PanoramaUtils.computeCellWidth(rootGridWidth, columnCount, true);
				
					int imageViewHeight = PanoramaUtils.computeCellHeight(rootGridHeight, rowCount, true);
			    	// =============================================
		            pictureBitmap = BitmapUtils.createBitmap(camera.getPhotoWidth(), camera.getPhotoHeight());
					// =============================================
		            // Httpclient Initialization sequence
		            // =============================================
		            String initializationSequence = camera.getPhotoInitUrl(Config.getInstanceInternetMode());
					// Optional request sent once before the photo request. A null or empty value
					// means there is none.
					if ((initializationSequence != null) && (!"".equals(initializationSequence))) {
						// Execute access to http for initialization sequence
						Logger.debug(TAG, "Initialization Sequence " + initializationSequence);
						IHttpClient httpClient = CreateHttpUtils.createHttpWithThread(getServiceContext(), camera, false);
						httpClient.open(true, Config.getInstanceInternetMode(), true);
						httpClient.close();
					}
					// =============================================
	            	mjpegInputStream = new MjpegInputStream(getServiceContext(), cameras[0], false, Config.getInstanceInternetMode());
	            	final BitmapFactory.Options options = new BitmapFactory.Options();
	            	// Replaces the bitmap created above with the decoded frame.
	            	pictureBitmap = mjpegInputStream.readJpegFrame(options, camera.getPhotoWidth(), camera.getPhotoHeight(), imageViewWidth, imageViewHeight);
					// =============================================					
					camera.setBitmap(pictureBitmap, false /* refreshMjpegView */);
			    	// =============================================
					return true;
				} catch (Exception ex) {
					// Any failure, including one from the initialization request, reports false.
					Logger.debug(TAG, "new MjpegInputStream :", ex);
					return false;
				} finally {
					// Closed on success and on failure alike.
					CloseUtils.close(mjpegInputStream);
				}
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			Logger.debug(TAG, "onPostExecute");
			// A photo arriving after showPhoto must not be drawn into the hidden panorama.
			if (stopThePanorama) {
				return;
			}
			
	        // Valid photo
			if (result && camera != null && pictureBitmap != null) {
				// =============================================
		    	// Get the id of the imageView where the photo should be displayed
				int imageViewId = viewId;
				PhotoImageView imageView = (PhotoImageView) findViewById(imageViewId);
				int imageViewWidth = PanoramaUtils.computeCellWidth(rootGridWidth, columnCount, true);
				int imageViewHeight = PanoramaUtils.computeCellHeight(rootGridHeight, rowCount, true);
				// Set view Layout Params with correct value
				imageView.getLayoutParams().width = imageViewWidth;
				imageView.getLayoutParams().height = imageViewHeight;
				Rect imageViewRect = new Rect(0, 0, imageViewWidth, imageViewHeight);
				Logger.debug(TAG, "Context       : " + getServiceContext());
				Logger.debug(TAG, "imageView     : " + imageView);
				Logger.debug(TAG, "pictureBitmap : " + pictureBitmap);
				ViewUtils.displayBitmapInImageView(getServiceContext(), imageView, imageViewRect, pictureBitmap, true /* animationFade */);
				// =============================================
				getResources();
                // =============================================
			} else {
				// Only the cell size is set here; its content is left as it was.
				Logger.debug(TAG, "Connection could not been established");
				// =============================================
		    	// Get the id of the imageView where the photo should be displayed
				int imageViewId = viewId;
				PhotoImageView imageView = (PhotoImageView) findViewById(imageViewId);
				int imageViewWidth = PanoramaUtils.computeCellWidth(rootGridWidth, columnCount, true);
				int imageViewHeight = PanoramaUtils.computeCellHeight(rootGridHeight, rowCount, true);
				// Set view Layout Params with correct value
				imageView.getLayoutParams().width = imageViewWidth;
				imageView.getLayoutParams().height = imageViewHeight;
			}
		}
	}
}
