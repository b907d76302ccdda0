/*
 * Wraps an IHttpClient made by CreateHttpUtils and pumps its responses into a bounded queue that
 * getResponse(String) reads. open opens the inner client. For a video stream that is not an init
 * command it starts this thread; otherwise run executes inline on the caller's thread. run reads a
 * multipart response and then image/jpeg frames while active, or a single image/jpeg response for
 * photos. Any failure clears active and is stored for the reader. close only clears active; run
 * closes and drops the inner client when it exits.
 */
package org.syrovan.httpclient;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.syrovan.camera.R;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.config.ControlEnum;
import org.syrovan.exception.MCHttpException;
import org.syrovan.queue.FastNonBlockingQueue;
import org.syrovan.queue.IQueue;
import org.syrovan.queue.StandardLinkedBlockingQueue;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.CreateHttpUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StringsUtils;

public class MCHttpThread extends AHttpClientThread implements Runnable, Closeable, IHttpClient {

	private static final String TAG = MCHttpThread.class.getSimpleName();

	private static final int BUFFER_CAPACITY = 30;

	private static final int MILLIS_TO_WAIT_ON_WRITE = 1;

	private Context context;

	/**
	 * Loop flag for run. open sets it, and close or a read failure clears it.
	 */
	private Boolean active;

	private IHttpClient httpClient;

	private IQueue<MCHttpResponse> httpBuffers;

	/**
	 * Set by open and read by run. run needs open to have set it first, because unboxing a null
	 * Boolean throws.
	 */
	private Boolean videoMode;

	/**
	 * Set by run on failure. getResponse() rethrows it on every call and never clears it.
	 */
	private MCHttpException httpException;

	public MCHttpThread(Context context, Camera camera, boolean useUrlConnection) {
		super(context, camera);

		Logger.debug(TAG, "MCHttpThread");

		this.context = context;

		// useUrlConnection decides which inner client implementation is created.
		httpClient = CreateHttpUtils.createHttpForThread(context, camera, useUrlConnection);

		if (Config.getInstanceUseFastQueue()) {
			this.httpBuffers = new FastNonBlockingQueue<MCHttpResponse>(MCHttpResponse.class, BUFFER_CAPACITY);
		}
		else {
			this.httpBuffers = new StandardLinkedBlockingQueue<MCHttpResponse>(BUFFER_CAPACITY);
		}

		active = false;
		httpException = null;
	}
	
	@Override
	public boolean open(boolean videoFormat, boolean useInternetAddress, boolean initCommand) throws MCHttpException {

		Logger.debug(TAG, "MCHttpThread open");

		// Stored before start or run below, because run branches on it.
		this.videoMode = videoFormat;

		httpClient.open(videoFormat, useInternetAddress, initCommand);

		active = true;

		// Video with initCommand false starts the background thread. A photo or an init command
		// runs inline, so its single response is already queued, or its error stored, when open
		// returns.
		boolean threadedMode = (videoFormat && !initCommand);

		if (threadedMode) {
			this.start();
		}
		else {
			run();
		}

		return true;
	}

	@Override
	public boolean sendCommand(boolean videoFormat, boolean useInternetAddress, ControlEnum zoom, ControlEnum direction) throws MCHttpException {
		
		// Each command uses its own short-lived client, separate from the streaming one, and it is
		// released in finally.
		IHttpClient httpClient = CreateHttpUtils.createHttpForControl(context, camera);
		
		try {
			httpClient.sendCommand(videoFormat, useInternetAddress, zoom, direction);
			httpClient.close();
		}
		catch (IOException e) {
			Logger.debug(TAG, "IOException :" + e);
		}
		finally {
			CloseUtils.close(httpClient);
		}
		
		return true;
	}
	
	@Override
	public boolean sendRequest(String urlString, String customUsername, String customPassword) throws MCHttpException {
		// Not supported here. It logs and returns false.
		Logger.warn(TAG, "sendRequest do nothing");
		return false;
	}
	
	@Override
	public void close() throws IOException {

		Logger.debug(TAG, "close");

		// Only stops the loop. run notices at its next check, then closes the inner client itself.
		active = false;
	}

	@Override
	public void run() {

		if (videoMode) {
			try {
				// The first read expects the stream's multipart response. If it fails, active is
				// already false and the frame loop is skipped.
				MCHttpResponse httpResponse = httpClient.getResponse("multipart");
				httpBuffers.offer(httpResponse, MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS);
			} 
			catch (InterruptedException e) {
				active = false;
				httpException = new MCHttpException(e);
			} 
			catch (MCHttpException httpException) {
				active = false;
				this.httpException = new MCHttpException(httpException);
			}

			while (active) {
				try {
					// Each iteration queues one JPEG frame. Any exception ends the loop and is
					// kept for the reader.
					MCHttpResponse httpResponse = httpClient.getResponse("image/jpeg");
					httpBuffers.offer(httpResponse, MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS);
				} 
				catch (MCHttpException httpException) {
					active = false;
					this.httpException = httpException;
				} 
				catch (InterruptedException e) {
					active = false;
					httpException = new MCHttpException(e);
				}
			}
		}
		else {
			try {
				MCHttpResponse httpResponse = httpClient.getResponse("image/jpeg");
				httpBuffers.offer(httpResponse, MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS);
			} 
			catch (MCHttpException httpException) {
				active = false;
				this.httpException = httpException;
			} 
			catch (InterruptedException e) {
				active = false;
				httpException = new MCHttpException(e);
			}             

			// A photo read is a single response, so active ends false whether or not the read
			// succeeded.
			active = false;
		}

		// Every path through run reaches this, so the inner client is released once the work is
		// done.
		CloseUtils.close(httpClient);
		httpClient = null;
	}

	private MCHttpResponse getResponse() throws MCHttpException {

		if (httpException != null) {
			Logger.debug(TAG, "throw Exception :" + httpException);
			throw httpException;
		}
		else {
			try {
				return httpBuffers.poll(socketTimeOutMillis, TimeUnit.MILLISECONDS);
			} 
			catch (InterruptedException e) {
				Logger.debug(TAG, "InterruptedException :" + e);
			}
			return null; 
		}
	}

	@Override
	public MCHttpResponse getResponse(String value) throws MCHttpException {

		MCHttpResponse httpResponse = getResponse();

		String cameraName = "";
		if (camera != null) {
			cameraName = this.camera.getName();
		}
		
		if (httpResponse == null) {
			throw new MCHttpException(cameraName + " - " + StringsUtils.getString(context, R.string.responseisnull));
		}
		else if (httpResponse.getContentType() == null) {
			throw new MCHttpException(cameraName + " - " + StringsUtils.getString(context, R.string.contenttypeisnull));
		}
		else if (value.toLowerCase().indexOf("multipart") < 0 && httpResponse.getContentType().toLowerCase().indexOf("multipart") >= 0) {
			Logger.debug(TAG, "getResponse : But we have 'multipart'");
			// Same skip as in MCCurlClient: a multipart entry is discarded when a non-multipart
			// type was asked for, and the next entry is taken.
			httpResponse = getResponse();
			if (httpResponse == null) {
				throw new MCHttpException(cameraName + " - " + StringsUtils.getString(context, R.string.responseisnull));
			}
		}
		
		if (httpResponse.getContentType().toLowerCase().indexOf(value) < 0) {
			throw new MCHttpException(cameraName + " - " + StringsUtils.getString(context, R.string.contenttypeisnot) + " " + value);
		}
		
		return httpResponse;
	}
}
