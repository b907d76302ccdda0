/*
 * Drives a panorama presentation on a Cast remote display from a phone screen. onCreate builds the
 * action bar and stops any Cast service that is not the panorama one, then a one-shot layout
 * listener measures the root grid into rootGridWidth and rootGridHeight, which every
 * FragmentRequest sent to the hosted FragmentPanorama carries. Menu items and view clicks both
 * funnel into onClickId, which asks the running PanoramaCastRemoteDisplayLocalService to step
 * back, forward or redisplay, stamps the status text and redraws the fragment; with no service it
 * opens PanoramaActivity for the current camera instead. startCastService starts that service and
 * creates the fragment, while disconnectService stops the service and tears the fragment down.
 */
package org.syrovan.camera;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;

import org.syrovan.applicationid.ApplicationId;
import org.syrovan.camera.compat.MCAppCompatActionBar;
import org.syrovan.camera.fragments.FragmentAbstractBaseAX;
import org.syrovan.camera.fragments.FragmentRequest;
import org.syrovan.camera.fragments.FragmentResponse;
import org.syrovan.camera.intent.IntentRequests;
import org.syrovan.cast.MCCastRemoteDisplayLocalServiceCallback;
import org.syrovan.cast.compat.PanoramaCastAppCompatActivity;
import org.syrovan.cast.interfaces.ICastAppCompatActivity;
import org.syrovan.cast.interfaces.ICastService;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.constantes.Constantes;
import org.syrovan.utils.Logger;

/**
 *   Activity for displaying Panorama photos on Cast device
 */

public class PanoramaAppCompatActivity extends PanoramaCastAppCompatActivity  implements ICastAppCompatActivity, FragmentAbstractBaseAX.OnResponseListener
{
	/**
	 * Log tag used by every message this activity writes.
	 */
	private static final String TAG = "PanoramaAppCompatActivity";

	/**
	 * Root grid looked up in onCreate; its measured size feeds every FragmentRequest. It is null
	 * if the layout lacks the id, and activateLayoutListener then does nothing.
	 */
	private GridLayout rootgridlayout;



/** Called when the activity is first created. */
@Override
protected void onCreate( Bundle savedInstanceState )
    {
    Logger.debug(TAG,"onCreate");

   	// Loads the configuration ahead of super.onCreate and ahead of the Config reads that follow in
   	// this method.
   	loadConfigurationOnce(this,true,true);

    super.onCreate( savedInstanceState );

    // Setup content view

    setContentView( R.layout.activity_panorama_cast );

	// The custom menu uses a dedicated action bar layout; otherwise the standard bar is set up
	// with a home-as-up menu icon and the app logo.
	if ( Config.getInstanceUseCustomMenu() )
	    {
	    actionBar = new MCAppCompatActionBar(this,this, R.layout.action_bar_panaroma);

	    actionBar.setTitle( R.string.panoramatitle );
	    }

	else
		{
		actionBar = new MCAppCompatActionBar(this);

	    actionBar.setDisplayShowHomeEnabled(true); // set true to show logo
	    actionBar.setDisplayUseLogoEnabled(true);
	    actionBar.setHomeButtonEnabled(true); // set to clickable or not
	    actionBar.setDisplayHomeAsUpEnabled(true); // display left side icon
	    actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp); // menu icon
	    actionBar.setTitle( R.string.panoramatitle );
	    actionBar.setIcon(R.drawable.ic_chonchon);
		}



    // Disconnect any running cast service that is not the panorama one

    disconnectService( false );

    // The status line shows the action label followed by the current time, and the same update is
    // repeated after every cast action.
    TextView tview = (TextView) findViewById( R.id.operation );

    if ( tview != null )
		tview.setText( getString( R.string.showpanorama ) + " - " + getCurrentTime() );

    rootgridlayout = (GridLayout) findViewById( R.id.rootgridlayout );

    // The grid has no size yet at this point, so the work that needs it waits for the first layout
    // pass.
    activateLayoutListener();

    }

/////
//
//
private void activateLayoutListener()
	{
    // With no grid, no listener is added and rootGridWidth and rootGridHeight keep whatever values
    // they already held.
    if ( rootgridlayout != null)
		{
		ViewTreeObserver vto = rootgridlayout.getViewTreeObserver();

		// Adding a listener to an observer that is no longer alive throws IllegalStateException,
		// hence the check.
		if ( vto.isAlive() )
			{
			vto.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
		        {
		        @Override
		        public void onGlobalLayout()
			        {
					Logger.debug(TAG,"onGlobalLayout");

		            // The listener removes itself at once, so it runs only for the first layout
		            // pass after each activation. It fetches the observer again because the one
		            // captured earlier may no longer be alive.
		            rootgridlayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

		            // Sizes are in pixels and are reused by createFragment, replaceFragment and
		            // refreshFragment.
		            rootGridWidth  = rootgridlayout.getWidth();
		            rootGridHeight = rootgridlayout.getHeight();

		            // Adjust the action bar buttons

		    		actionBar.adjustButtons( PanoramaAppCompatActivity.this );

		    		// If a cast session already exists, replace the fragment with the correct size one

		    		if ( getCastSession() != null )
		    			{
		    		    // With a session, this either creates the fragment at the measured size or
		    		    // pushes the new size to the existing one and redisplays it. Without a
		    		    // session, no fragment is made here.
		    		    replaceFragment("NOTHING");
		    			}

		            }
		        }
		    );
			}
		}
	}

/** {@inheritDoc} */
@Override
public boolean onCreateOptionsMenu( Menu menu )
    {
    // getStandardMenu chooses between the full panorama menu and a menu holding only the Cast
    // items.
    if ( actionBar.getStandardMenu() )
		{
	    super.onCreateOptionsMenu( menu, R.layout.menu_panorama_cast );
		}

    else
		{
	    super.onCreateOptionsMenu( menu, R.layout.menu_cast_only );
		}
    	
    // Returning true lets the menu be shown.
    return true;
    }

/** {@inheritDoc} */
@Override
public boolean onClickId( int id )
    {
    // Both onOptionsItemSelected and onClick land here. It returns true when an id is handled, and
    // any other id goes to the superclass.
    Logger.debug(TAG,"onClickId :" + id );

    // The media route item only logs here and still counts as handled.
    if ( id == R.id.media_route_menu_item )
        {
		Logger.debug(TAG,"Menu : media_route_menu_item" );

		}
    
 	// Back

	else if ( id == R.id.back )
			{
			Logger.debug(TAG,"Menu : back" );

			// The cast below throws ClassCastException if a different service subclass is running;
			// the catch logs it and the click still returns true.
			try
					{
					PanoramaCastRemoteDisplayLocalService service = (PanoramaCastRemoteDisplayLocalService)CastRemoteDisplayLocalService.getInstance();

					if ( service != null )
			    		{
						service.previousPanorama();

						TextView tview = (TextView) findViewById( R.id.operation );

						if ( tview != null )
							tview.setText( getString( R.string.showpanorama ) + " - " + getCurrentTime() );

						refreshFragment();
		        		}

					else
						{
						// With no running service, the code falls back to PanoramaActivity for the
						// current camera. It recomputes the index from the camera name so the
						// stored index and the current camera agree. Nothing happens when there is
						// no current camera.
						Camera camera = Config.getInstanceCurrentCamera();

						if ( camera != null )
					 		{
							Config.setInstanceCameraIndex( CameraList.getCameraIndex( camera.getName() ) );

							Config.setInstanceCurrentCamera( camera );

							Intent intent = new Intent( this, PanoramaActivity.class );

							startActivityForResult( intent,IntentRequests.REQUEST_PANORAMA );
					 		}
						}
					}

			catch (Exception e)
					{
					Logger.error( TAG,"Menu Back Exception : " + e );
					}
					
	        }
    
 	// Next

	else if ( id == R.id.next )
			{
			// Mirrors the back branch; only the service call differs.
			Logger.debug(TAG,"Menu : next" );
			try
					{
					PanoramaCastRemoteDisplayLocalService service = (PanoramaCastRemoteDisplayLocalService)CastRemoteDisplayLocalService.getInstance();

					if ( service != null )
			    		{
						service.nextPanorama();

						TextView tview = (TextView) findViewById( R.id.operation );

						if ( tview != null )
							tview.setText( getString( R.string.showpanorama ) + " - " + getCurrentTime() );

						refreshFragment();
		        		}

					else
						{
						Camera camera = Config.getInstanceCurrentCamera();

						if ( camera != null )
					 		{
							Config.setInstanceCameraIndex( CameraList.getCameraIndex( camera.getName() ) );

							Config.setInstanceCurrentCamera( camera );

							Intent intent = new Intent( this, PanoramaActivity.class );

							startActivityForResult( intent,IntentRequests.REQUEST_PANORAMA );
					 		}
						}

					}

			catch (Exception e)
					{
					Logger.error( TAG,"Menu Next Exception : " + e );
					}
	        }
    
 	// Refresh

	else if ( id == R.id.refresh )
			{
			Logger.debug(TAG,"Menu : Refresh" );

			// Unlike back and next, this branch has no try block, so an exception from the cast or
			// the service reaches the caller.
			PanoramaCastRemoteDisplayLocalService service = (PanoramaCastRemoteDisplayLocalService)CastRemoteDisplayLocalService.getInstance();

			if ( service != null )
	    		{
				service.showPanorama();

				TextView tview = (TextView) findViewById( R.id.operation );

				if ( tview != null )
					tview.setText( getString( R.string.showpanorama ) + " - " + getCurrentTime() );

				refreshFragment();
	    		}

			else
				{
				Camera camera = Config.getInstanceCurrentCamera();

				if ( camera != null )
			 		{
					Config.setInstanceCameraIndex( CameraList.getCameraIndex( camera.getName() ) );

					Config.setInstanceCurrentCamera( camera );

					Intent intent = new Intent( this, PanoramaActivity.class );

					startActivityForResult( intent,IntentRequests.REQUEST_PANORAMA );
			 		}
				}
        }

	// Invoke system picker

    else if ( id == R.id.castconnected || id == R.id.castconnect )
        {
		// When menu is null the click has no effect.
		if ( menu != null )
			{
			MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);

			if ( mediaRouteMenuItem != null )
				{
		        ActionProvider actionProvider = MenuItemCompat.getActionProvider(mediaRouteMenuItem);

		        if ( actionProvider != null )
		        	{
		        	// Delegates to the media route provider's default action; nothing happens if
		        	// the item or its provider is absent.
		        	actionProvider.onPerformDefaultAction();
		        	}
				}
			}

        }

    // Select a Cast device

    else if ( id == R.id.castdevice1 || id == R.id.castdevice2 || id == R.id.castdevice3  )
        {
		// All three device buttons hand their own id to selectDevice.
		selectDevice( id );
        }
    

    else
    	return super.onClickId( id );
    	
    return true;
    }

/** {@inheritDoc} */
@Override
public boolean onOptionsItemSelected( MenuItem item )
    {
    // The superclass gets the first chance, and only items it leaves unhandled reach onClickId, so
    // each item is processed once.
    boolean result = super.onOptionsItemSelected( item );

    if ( result ) return result;

    return onClickId( item.getItemId() );
    }

//
////
//
// Click on a button by the activity

@Override
public void onClick(View v) 
	{
    // Buttons use the same ids as the menu, so both behave alike.
    onClickId( v.getId() );
	}

/////
//
///
//		onBackPressed
//

@Override
public void onBackPressed()
    {
	Logger.debug(TAG,"onBackPressed");

    // Finishes directly rather than popping the fragment back stack; the Cast service is not
    // stopped here.
    finish();
    }

/////
//
///
//		invalidateOptionsCastMenu
//

@Override
public void invalidateOptionsCastMenu()
	{
    Logger.debug(TAG,"invalidateOptionsCastMenu");

	}

////
//
//    Start the service for casting activity
//
//

@Override
public void startCastService(CastDevice castDevice )
	{
    Logger.debug(TAG,"startCastService Used");

    // Tapping the notification returns to this activity. CLEAR_TOP with SINGLE_TOP reuses an
    // instance already at the top instead of stacking a new one.
    Intent intent = new Intent( this, PanoramaAppCompatActivity.class );

    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );

    PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, intent, 0 );
    
    CastRemoteDisplayLocalService.NotificationSettings settings = new CastRemoteDisplayLocalService.NotificationSettings.Builder().setNotificationPendingIntent( pendingIntent ).build();
    
    // Start the service

    String appid   = getString( R.string.app_id );
    
    appid = Constantes.MEDIA_RECEIVER_APPLICATION_ID;
    
    appid = ApplicationId.APPLICATION_ID;
    
    Logger.debug(TAG,"Application Id :" + appid );

    // This service class is the one the casts in onClickId and onFragmentClick expect from
    // getInstance; the callback receives this activity.
    CastRemoteDisplayLocalService.startService(this, PanoramaCastRemoteDisplayLocalService.class,appid, castDevice,settings,new MCCastRemoteDisplayLocalServiceCallback(this));
    
    TextView tview = (TextView)findViewById( R.id.operation );

	if ( tview != null )
		tview.setText( getString( R.string.showpanorama ) + " - " + getCurrentTime() );
    
    // Create the initial fragment

    replaceFragment("START");
    }

////
//
//    Disconnect the service for casting activity
//
//

@Override
public void disconnectService( boolean force )
	{
    Logger.debug(TAG,"disconnectService");

    try
    	{
    	// With force set, any running service is stopped. Without it, only a service that is not
    	// the panorama subclass is stopped, so the call from onCreate keeps an existing panorama
    	// session running.
    	boolean destroyService = force;
    	
    	CastRemoteDisplayLocalService service = CastRemoteDisplayLocalService.getInstance();

    	if ( service != null )
    		{
    		// If forced or CastRemoteDisplayLocalService different from the right derivated class, stop it

    		if ( destroyService || !(service instanceof PanoramaCastRemoteDisplayLocalService))
	    		{
	    		// If service is an instance of ICastService, dismiss the presentation properly
	    		
	    		if ( (service instanceof ICastService))
	    			{
	    			((ICastService)service).dismissPresentation();
	    			}
	    		
	    		// The presentation is dismissed before stopping whenever the service implements
	    		// ICastService.
	    		CastRemoteDisplayLocalService.stopService();
	    		}
    		}
    	}

    catch (Exception e)
    	{
    	Logger.error( TAG,"disconnectService : " + e );
    	}

    // Release

	hideFragment();

    // Hide and remove are committed as separate transactions, and removal also pops a back stack
    // entry.
    removeFragment();

    // The Cast buttons are hidden entirely when casting is not possible; otherwise they reflect
    // whether a session exists.
    if ( !isCastPossible() )
		getCastButtons().setBothInvisibile();
    
    else
		getCastButtons().setVisibility( getCastSession() );
	}


/////
//
///
//		createFragment
//

public boolean createFragment(String startAction)
	{
	Logger.debug(TAG,"createFragment" );

	// The cast throws if a fragment of another type occupies fragmentSpace.
	FragmentAbstractBaseAX currentFragment = (FragmentAbstractBaseAX)getSupportFragmentManager().findFragmentById(R.id.fragmentSpace);

	// If no fragment has been created yet

	if ( currentFragment == null )
		{
		FragmentPanorama fragmentPanorama = new FragmentPanorama();

		// Pass the argument that will initiate the first action

		Bundle args = new Bundle();

		// The start action travels in the arguments, for example "START" from startCastService or
		// "NOTHING" from the layout listener.
		args.putString(FragmentAbstractBaseAX.QUERY_STRING, startAction );

		fragmentPanorama.setArguments( args );

		// Set the fragment request

		FragmentRequest fragmentRequest = new FragmentRequest( rootGridWidth,rootGridHeight );

		// Carries the last measured size; before the listener has run, it holds whatever
		// rootGridWidth and rootGridHeight held.
		fragmentPanorama.setFragmentRequest(fragmentRequest);

		// Add the fragment

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.fragmentSpace, fragmentPanorama);
        transaction.addToBackStack(null);

		transaction.commit();

		// Running pending transactions makes the add take effect now, so a following
		// findFragmentById, as in refreshFragment, finds it.
		getSupportFragmentManager().executePendingTransactions();

		Logger.debug(TAG,"createFragment created" );

		return true;
		}

	// False means a fragment already existed, which sends replaceFragment to its update path.
	return false;
	}

/////
//
///
//		replaceFragment
//

public boolean replaceFragment( String startAction )
	{
	// Create the fragment at the right size if it's not yet created

	if ( createFragment( startAction ) )
		return true;
	
	// This point is reached only after createFragment found a fragment, so this lookup normally
	// succeeds, and the create-and-replace path further down runs only if it returns null.
	FragmentAbstractBaseAX currentFragment = (FragmentAbstractBaseAX)getSupportFragmentManager().findFragmentById(R.id.fragmentSpace);

	Logger.debug(TAG,"replaceFragment");

	// If a fragment already exists

	if ( currentFragment != null )
		{
		Logger.debug(TAG,"replaceFragment fragment already created");

		// Send the current root size to the fragment

		FragmentRequest fragmentRequest = new FragmentRequest( rootGridWidth,rootGridHeight );

		// The existing fragment receives the new size and is shown again in case hideFragment hid
		// it.
		currentFragment.setFragmentRequest( fragmentRequest );

		// Show the fragment rightaway

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.show( currentFragment );

        // Display the fragment

		currentFragment.displayContent( fragmentRequest );

		// The commit is asynchronous, so displayContent above runs before the show takes effect.
		transaction.commit();
		
		// False signals that an existing fragment was updated; true means a new one was created.
		return false;
		}

	Logger.debug(TAG,"replaceFragment replacing fragment");

	// Create the fragment

	currentFragment = new FragmentPanorama();

	// Pass the argument that will initiate the first action

	Bundle args = new Bundle();

	args.putString(FragmentAbstractBaseAX.QUERY_STRING, startAction );

	currentFragment.setArguments(args);

	// Set the fragment request

	FragmentRequest fragmentRequest = new FragmentRequest( rootGridWidth,rootGridHeight );

	currentFragment.setFragmentRequest(fragmentRequest);

	// Replace it

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    // No executePendingTransactions follows here, unlike createFragment, so the new fragment
    // cannot be found until the transaction runs.
    transaction.replace(R.id.fragmentSpace, currentFragment);
    transaction.addToBackStack(null);

	transaction.commit();

   	return true;
	}

/////
//
///
//		refreshFragment
//

public void refreshFragment()
	{
	Logger.debug(TAG,"refreshFragment" );

	// Only redraws; unlike replaceFragment, it does not store the request through
	// setFragmentRequest.
	FragmentAbstractBaseAX currentFragment = (FragmentAbstractBaseAX)getSupportFragmentManager().findFragmentById(R.id.fragmentSpace);

	if ( currentFragment != null )
		{
		Logger.debug(TAG,"refreshFragment currentFragment : " + currentFragment );

		// Redisplay the fragment content

		FragmentRequest fragmentRequest = new FragmentRequest( rootGridWidth,rootGridHeight );

		currentFragment.displayContent( fragmentRequest );
		}
	}

/////
//
///
//		hideFragment
//

public void hideFragment()
	{
	Logger.debug(TAG,"hideFragment" );

	FragmentAbstractBaseAX currentFragment = (FragmentAbstractBaseAX)getSupportFragmentManager().findFragmentById(R.id.fragmentSpace);

	if ( currentFragment != null )
		{
		Logger.debug(TAG,"hideFragment currentFragment : " + currentFragment );

		// Hide the fragment

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Hiding keeps the fragment and its state in place.
        transaction.hide( currentFragment );

		transaction.commit();
		}
	}

/////
//
///
//		removeFragment
//

public void removeFragment()
	{
	FragmentAbstractBaseAX currentFragment = (FragmentAbstractBaseAX)getSupportFragmentManager().findFragmentById(R.id.fragmentSpace);
	
	Logger.debug(TAG,"removeFragment" );
	
	if ( currentFragment != null )
		{
		Logger.debug(TAG,"removeFragment currentFragment : " + currentFragment );

		// Remove the fragment

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.remove( currentFragment );

		transaction.commit();
		
		// Pops the back stack entry added by createFragment or replaceFragment; like the commit,
		// the pop is asynchronous.
		getSupportFragmentManager().popBackStack();
		}
	}

/////
//
///
//		onFragmentResponse
//

@Override
public void onFragmentResponse( View view,FragmentResponse fragmentResponse )
	{
	// Fragment responses are only logged.
	Logger.debug(TAG,"onFragmentResponse" );
	}

////
//
//		onFragmentClick
//
//		Must be invoked from the fragment

@Override
public void onFragmentClick( View view,int position )
    {
	Logger.debug(TAG,"onFragmentClick : " + position );

 	try
		{
		// The clicked position is passed to showPhoto as the photo to show, and the status line
		// switches to the showphoto label.
		PanoramaCastRemoteDisplayLocalService service = (PanoramaCastRemoteDisplayLocalService)CastRemoteDisplayLocalService.getInstance();

		if ( service != null )
    		{
			service.showPhoto( position );

			TextView tview = (TextView) findViewById( R.id.operation );

			if ( tview != null )
				tview.setText( getString( R.string.showphoto ) + " - " + getCurrentTime() );

			refreshFragment();
    		}
		}

	catch (Exception e)
		{
		Logger.error( TAG,"Menu Next Exception : " + e );
		}
    }

/////
//
///
//		onResume
//

@Override
public void onResume()
    {
	Logger.debug(TAG,"onResume");
	
    // The listener is re-armed on every resume. On first start, onCreate and onResume both
    // register one, so each runs once; with a session, the second replaceFragment call takes the
    // update path.
    super.onResume();
    
    // Activate the layout listener

    activateLayoutListener();
    }

////
//
//		startActivity
//

@Override
public boolean startActivity() 
	{
	// Reports success without doing any work.
	return true;
	}

////
//
//		stopActivity
//

@Override
public boolean stopActivity() 
	{
	return true;
	}

////
//
//		onActivityResult
//

@Override
public void onActivityResult( int requestCode,int resultCode,Intent data )
	{
	}

////
//
//		onItemSelected
//
// Called when an item is selected
	
@Override
public void onItemSelected( AdapterView<?> adapter,View view,int pos,long id ) 
	{
	}
	
////
//
//		onNothingSelected
//
// Called when nothing is selected
	
@Override
public void onNothingSelected(AdapterView<?> parent) 
	{
	}

//////
////
//
//	Methods required by View.OnTouchListener
//
//

@Override
public boolean onTouch( View v,MotionEvent event )
	{
	// Returning false leaves the touch to the view's own handling.
	return false;
	}

}
