/*
 * Adds request sending to the shared bridge for the HEDEN720P tag. sendRequestAsync calls cleanMap
 * to drop expired entries, records the host and port in the shared static fields, and starts and
 * returns a JavaScriptSendRequestThread. sendRequest turns this into a blocking call.
 */
package org.syrovan.camera.javascript;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.syrovan.config.Config;
import org.syrovan.utils.Logger;

public class Heden720Javascript extends CameraJavascript {

	private static final String TAG = Heden720Javascript.class.getSimpleName();
	
	public Heden720Javascript(final Context context) {
		super(context);		
	}
	
	@JavascriptInterface
	public JavaScriptSendRequestThread sendRequestAsync(String cmd, String hostname, String portNumber, String url, String uri, 
			String longRequest, String username, String password, String addResultInfo) { 

		cleanMap();
		Logger.debug(TAG, "sendRequest url :" + url);
		Logger.debug(TAG, "sendRequest uri :" + uri);
		CameraJavascript.hostname = hostname;
		CameraJavascript.portNumber = portNumber;
		JavaScriptSendRequestThread result = new JavaScriptSendRequestThread(context, this, hostname, portNumber, url, uri, 
				 longRequest, username, password, HedenInstarFoscam.HEDEN720P, addResultInfo);
		result.start();
		return result;
		
	}

	@JavascriptInterface
	public String sendRequest(String cmd, String hostname, String portNumber, String url, String uri, 
			String longRequest, String username, String password, String addResultInfo) {
		JavaScriptSendRequestThread jssrt = sendRequestAsync(cmd, hostname, portNumber, url, uri, 
				longRequest, username, password, addResultInfo);
		try {
			// The wait is capped at the configured connect timeout, after which the thread is
			// interrupted either way and its current result is returned.
			jssrt.join(Config.getInstanceConnectTimeOutMillis());
		}
		catch (Exception e) {
			Logger.debug(TAG, "Exception :" + e);
		}
		try {
			jssrt.interrupt();
		}
		catch (Exception e) {
			Logger.debug(TAG, "Exception :" + e);
		}
		String result = jssrt.getResult();
		return result;
	}
	
}
