package org.syrovan.live;

import org.syrovan.utils.Logger;

/**
 * JNI Class wrapper for Native C++ LiveUtilsCurl Class For Curl based Streams
 *
 */
public class LiveUtilsCurl extends LiveUtilsBase implements ILiveUtilsCurl {
	private static final String TAG = LiveUtilsCurl.class.getSimpleName();

	public LiveUtilsCurl() {
		Logger.debug(TAG,"Constructor");
	}

	/**
	 * Create Curl Native Object
	 * @param url - Url path 
	 */
	private long liveCreateCurlObject(String url, String username, String password, int timeout, int async, int pictures) {
		setCppObject(createCurlObject(url,username,password,timeout,async,pictures));
		Logger.debug(TAG,"Create Curl Object Pointer="+getCppObject());
		return getCppObject();
	}
	
	/**
	 * To init LiveUtilsCurl object
	 */
	public int liveCurlInit(String url, String username, String password, int async, int pictures, int timeout) {
		liveCreateCurlObject(url,username,password,timeout,async,pictures);
		if(this.getCppObject()!=0)
			return 0;
		Logger.error(TAG,"liveCurlInit object is null");
		return -1;
	}

	/**
	 * To open connection
	 */
	@Override
	public int liveCurlOpen() {
		if(this.getCppObject()!=0)
			return openCurl(getCppObject());
		Logger.error(TAG,"liveCurlOpen object is null");
		return -1;
	}
	
	/**
	 * To close connection
	 */
	@Override
	public int liveCurlClose() {
		if(this.getCppObject()!=0) {
			int result = closeCurl(getCppObject());
			liveDeleteObject();
			return result;
		}
		Logger.error(TAG,"liveCurlClose object is null");
		return -1;
	}

	/**
	 * To start Http communication
	 */
	@Override
	public int liveCurlStart() {
		if(this.getCppObject()!=0)
			return startCurl(getCppObject());
		Logger.error(TAG,"liveCurlStart object is null");
		return -1;
	}
	
	/**
	 * To stop Http communication
	 */
	@Override
	public int liveCurlStop() {
		if(this.getCppObject()!=0)
			return stopCurl(getCppObject());
		Logger.error(TAG,"liveCurlStop object is null");
		return -1;
	}	
}
