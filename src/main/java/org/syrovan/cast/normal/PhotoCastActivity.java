package org.syrovan.cast.normal;

import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

import org.syrovan.applicationid.ApplicationId;
import org.syrovan.camera.MCActivityPhoto;
import org.syrovan.camera.R;
import org.syrovan.cast.MCCastMediaRouterCallback;
import org.syrovan.cast.MCCastSessionManagerListener;
import org.syrovan.cast.MCCastStateListener;
import org.syrovan.cast.interfaces.ICastActivity;
import org.syrovan.utils.CastUtils;
import org.syrovan.utils.Logger;

public abstract class PhotoCastActivity extends MCActivityPhoto implements ICastActivity {
	private static final String TAG = PhotoCastActivity.class.getSimpleName();
	
	private CastContext castContext;
	private CastStateListener castStateListener;
	private MCCastSessionManagerListener castSessionManagerListener ;
    
    private MediaRouteSelector mediaRouteSelector;

    private MediaRouter 	mediaRouter;
    private MediaRouter 	router  	= null;
    private MediaRouter.RouteInfo	route   	= null;		
    
    private MCCastMediaRouterCallback mediaRouterCallback;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG,"onCreate");
		
		router  	= null;
        route   	= null;
        
        super.onCreate(savedInstanceState);
       
        castSessionManagerListener = new MCCastSessionManagerListener(this);
        castStateListener = new MCCastStateListener(this);
        
        Logger.debug(TAG,"CastContext.getSharedInstance");
        try {
        	castContext = CastContext.getSharedInstance(this);
        	getString(R.string.app_id);
        	Logger.debug(TAG,"Application Id :"+ApplicationId.APPLICATION_ID);
        
    		 // Create the MediaRouteSelector
            mediaRouteSelector = new MediaRouteSelector.Builder()
                    .addControlCategory(
                            CastMediaControlIntent.categoryForCast(ApplicationId.APPLICATION_ID)
                    ).build();

            mediaRouter = MediaRouter.getInstance(getApplicationContext());
            
            mediaRouterCallback = new MCCastMediaRouterCallback(this);
    		// End Create the MediaRouteSelector
    		
            CastUtils.showCastRoute(mediaRouter);
        } catch (Exception e) {
        	Logger.error(TAG,"Exception :"+e);
		}
    }
    
	@Override
	public void onStart() {
		Logger.debug(TAG,"onStart (addAtTop MediaRouter Callbacks)");
		super.onStart();

		try {
            if (mediaRouter != null && mediaRouteSelector != null && mediaRouterCallback!=null) {
                mediaRouter.addCallback(
                		mediaRouteSelector,
                		mediaRouterCallback,
                        MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
            }
        } catch (Exception e) {
        	Logger.error(TAG,"Exception :"+e);
		}		
	}
	
	@Override
	public void onResume() {
		Logger.debug(TAG,"onResume");
		
		if (castContext != null ) {
			Logger.debug(TAG,"onResume Add Listener");
			castContext.addCastStateListener(castStateListener);
			castContext.getSessionManager().addSessionManagerListener(castSessionManagerListener, CastSession.class);
	    }
		super.onResume();
		
		isCastPossible();
	}   
    
	@Override
	public void onPause() {
		Logger.debug(TAG,"onPause");
		
		if (castContext != null ) {
			Logger.debug(TAG,"onPause Remove Listener");
			castContext.removeCastStateListener(castStateListener);
			castContext.getSessionManager().removeSessionManagerListener(castSessionManagerListener, CastSession.class);
	    }
		
	    super.onPause();
	}

	
	@Override
	public void onStop() {
		Logger.debug(TAG,"onStop (remove MediaRouter Callbacks)");
		
		try {
            if (mediaRouter != null && mediaRouterCallback!=null) {
                mediaRouter.removeCallback(mediaRouterCallback);
            }
        } catch (Exception e) {
        	Logger.error(TAG,"Exception :"+e);
		}
		
        super.onStop();
    }
	
	//----------------- MEDIA ROUTER CALLBACK -----------
	@Override
	public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
		Logger.debug(TAG,"onRouteAdded");
	}
	
	@Override
	public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
		Logger.debug(TAG,"onRouteRemoved");
	}
	
	@Override
	public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
		Logger.debug(TAG,"onRouteSelected");
	}
	
	@Override
	public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
		Logger.debug(TAG,"onRouteUnselected");
	}

	@Override
	public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
		Logger.debug(TAG,"onRouteUnselected");
	}

	@Override
	public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
		Logger.debug(TAG,"onRouteVolumeChanged");
	}
	
	// ---------------------------- Cast Manager Listener ---------------------------------------------	
	@Override
	public void onSessionStarted(CastSession session, String sessionId) {
		Logger.debug(TAG, "onSessionStarted");
	}
	
	@Override
	public void onSessionEnded(CastSession session, int error) {
		Logger.debug(TAG, "onSessionEnded");		
	}
	//---------------------------- Cast State Listener ---------------------------------------------
	@Override
	public void onCastStateChanged(int state) {
		if(state==CastState.NO_DEVICES_AVAILABLE) {
	          Logger.debug(TAG,"No Device Available");
	    } else {
	          Logger.debug(TAG,"Device(s) Available");
	    }
	}
	// ---------------------------- Cast Media Router Callback ----------------------------------------
	@Override
	public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
		Logger.debug(TAG, "onRouteChanged");
		this.router=router;
		this.route=route;
		CastUtils.showCastRoute(router, route);
	}
	// ------------------ isCastPossible ----------------
	public boolean isCastPossible() {
		Logger.debug(TAG, "isCastPossible");
		boolean ret;
		if (router!= null){
			ret = CastUtils.isCastPossible(router);
		} else {
			ret = CastUtils.isCastPossible(mediaRouter);
		}
		if (ret) {
			Logger.debug(TAG, "Cast is Possible");
		} else {
			Logger.debug(TAG, "Cast is Not Possible");
			
		}
		return ret;
	}

	// -------------------- invalidateOptionsCastMenu ------------------------------------
	@Override
	public void invalidateOptionsCastMenu() {
		Logger.debug(TAG, "invalidateOptionsCastMenu");		
	}
}
