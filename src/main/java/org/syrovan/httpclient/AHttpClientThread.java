/*
 * Base for HTTP clients that read responses on their own thread. It holds the context, the camera
 * and the configured socket timeout for subclasses.
 */
package org.syrovan.httpclient;

import android.content.Context;

import org.syrovan.camera.R;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.exception.MCHttpException;
import org.syrovan.exception.MCRuntimeException;
import org.syrovan.utils.StringsUtils;

public abstract class AHttpClientThread extends Thread {

	protected Context context;
	
	protected Camera camera;

	/**
	 * Used by subclasses as the wait when polling their response queue. Unlike AHttpClient's host
	 * constructor, no multiplier is applied here.
	 */
	protected int socketTimeOutMillis;

	public AHttpClientThread(Context context, Camera camera) {
		this.context = context;
		this.camera = camera;

		this.socketTimeOutMillis = Config.getInstanceSocketTimeOutMillis();
	}
	
	private IHttpClient getHttpClient() {
		throw new MCRuntimeException(StringsUtils.getString(context, R.string.notimplemented));
	}

	private MCHttpResponse getResponse() throws MCHttpException {
		throw new MCRuntimeException(StringsUtils.getString(context, R.string.notimplemented));
	}

	private int readHeaders() throws MCHttpException {
		throw new MCHttpException(StringsUtils.getString(context, R.string.notimplemented));
	}
	
	private byte[] readBinary(boolean search) throws MCHttpException {
		throw new MCHttpException(StringsUtils.getString(context, R.string.notimplemented));
	}
}
