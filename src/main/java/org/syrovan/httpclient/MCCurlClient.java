/*
 * Drives a LiveUtilsCurl transfer and turns its header and content callbacks into MCHttpResponse
 * objects placed on a bounded queue. open, sendCommand and sendRequest each register this object
 * as the callback target, initialise the transfer with a URL and credentials, then open and start
 * it. Header callbacks fill curlResponse with its content type and length, and setHttpContent
 * attaches the body and queues the response. A non-2xx status line is saved as httpException.
 * getResponse(String) rethrows a saved error once, otherwise polls the queue up to the socket
 * timeout and checks the content type.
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
import org.syrovan.live.ILiveCallbackHttpContent;
import org.syrovan.live.ILiveCallbackHttpHeader;
import org.syrovan.live.LiveUtilsCurl;
import org.syrovan.queue.FastNonBlockingQueue;
import org.syrovan.queue.IQueue;
import org.syrovan.queue.StandardLinkedBlockingQueue;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StringsUtils;

public class MCCurlClient extends AHttpClient implements Closeable, IHttpClient, ILiveCallbackHttpHeader, ILiveCallbackHttpContent {

	private static final String TAG = MCCurlClient.class.getSimpleName();
	
	/**
	 * Each queue implementation is built to hold this many pending responses.
	 */
	private static final int BUFFER_CAPACITY = 30;

	/**
	 * How long setHttpContent waits for room in the queue before giving up on the offer.
	 */
	private static final int MILLIS_TO_WAIT_ON_WRITE = 1;
	
	private LiveUtilsCurl liveCurlObject;

	/**
	 * Response being assembled by the callbacks. Whichever callback arrives first creates it, and
	 * setHttpContent hands it off and then resets it.
	 */
	private MCHttpResponse curlResponse = null;

	/**
	 * Error recorded on the callback side. The next private getResponse call throws it and clears
	 * it.
	 */
	private MCHttpException httpException;

	private IQueue<MCHttpResponse> httpBuffers;
	
	public MCCurlClient(Context context, Camera camera) {
		super(context, camera);

		// The configuration chooses the queue type; both variants take the same capacity.
		if (Config.getInstanceUseFastQueue()) {
			this.httpBuffers = new FastNonBlockingQueue<MCHttpResponse>(MCHttpResponse.class, BUFFER_CAPACITY);
		}
		else {
			this.httpBuffers = new StandardLinkedBlockingQueue<MCHttpResponse>(BUFFER_CAPACITY);
		}

		liveCurlObject = new LiveUtilsCurl();
	}

	public MCCurlClient(Context context, String hostname, String portNumber, int multiplier) {
		super(context, hostname, portNumber, multiplier);

		if (Config.getInstanceUseFastQueue()) {
			this.httpBuffers = new FastNonBlockingQueue<MCHttpResponse>(MCHttpResponse.class, BUFFER_CAPACITY);
		}
		else {
			this.httpBuffers = new StandardLinkedBlockingQueue<MCHttpResponse>(BUFFER_CAPACITY);
		}

		liveCurlObject = new LiveUtilsCurl();
	}

	@Override
	public boolean open(boolean videoFormat, boolean useInternetAddress, boolean initCommand) throws MCHttpException {

		int videoWidth = 0, videoHeight = 0, photoWidth = 0, photoHeight = 0;

		String videoInitUrlString = null;
		String videoUrlString = null;
		String photoInitUrlString = null;
		String photoUrlString = null;

		int live = 0;
		
		if (videoFormat) {
			videoInitUrlString = camera.getVideoInitUrl(useInternetAddress);
			videoUrlString = camera.getVideoUrl(useInternetAddress);
			videoWidth = camera.getVideoWidth();
			videoHeight = camera.getVideoHeight();

			live = 0;
		}
		else {
			photoInitUrlString = camera.getPhotoInitUrl(useInternetAddress);
			photoUrlString = camera.getPhotoUrl(useInternetAddress);
			photoWidth = camera.getPhotoWidth();
			photoHeight = camera.getPhotoHeight();

			live = 1;
		}

		// initCommand chooses the init URL over the regular one. Only the branch matching
		// videoFormat has any URLs set.
		String urlString = (videoFormat)
				? ((initCommand) ? videoInitUrlString : videoUrlString)
				: ((initCommand) ? photoInitUrlString : photoUrlString);

		Logger.debug(TAG, "Sending http request : " + urlString);

		liveCurlObject.setCallbackHttpHeader(this);
		liveCurlObject.setCallbackHttpContent(this);

		// This must run before liveCurlInit, because the credentials it parses are passed as
		// arguments.
		urlString = rectifyUrl(urlString);

		// The fourth argument is 1 only for a video stream that is not an init command: for
		// example, videoFormat true and initCommand false gives 1. live is 0 for video and 1 for
		// photo.
		liveCurlObject.liveCurlInit(urlString, this.parsedUsername, this.parsedPassword, (videoFormat && !initCommand) ? 1 : 0, live, socketTimeOutMillis);

		liveCurlObject.liveCurlOpen();
		liveCurlObject.liveCurlStart();

		return true;
	}
	
	@Override
	public boolean sendCommand(boolean videoFormat, boolean useInternetAddress, ControlEnum zoom, ControlEnum direction) throws MCHttpException {

		String controlUrlString = camera.getControlUrl(useInternetAddress, zoom, direction);

		// A null or empty control URL returns false without starting any transfer.
		if (controlUrlString  == null || "".equals(controlUrlString)) {
			Logger.debug(TAG, "sendCommand url null or empty");
			return false;
		}
		
		Logger.debug(TAG, "URL Before : '" + controlUrlString + "'");
		controlUrlString = rectifyUrl(controlUrlString);
		Logger.debug(TAG, "URL After : '" + controlUrlString + "'");
		
		liveCurlObject.setCallbackHttpHeader(this);
		liveCurlObject.setCallbackHttpContent(this);
		// Called with the same flags (0 and 1) as a photo open that is not a stream.
		liveCurlObject.liveCurlInit(controlUrlString, this.parsedUsername, this.parsedPassword, 0, 1, socketTimeOutMillis);

		Logger.debug(TAG, "liveCurlOpen");
		liveCurlObject.liveCurlOpen();
		Logger.debug(TAG, "liveCurlStart");
		liveCurlObject.liveCurlStart();

		return true;
	}

	@Override
	public boolean sendRequest(String urlString, String customUsername, String customPassword) throws MCHttpException {

		if (urlString == null || "".equals(urlString)) {
			Logger.debug(TAG, "sendCommand url null or empty");
			return false;
		}

		liveCurlObject.setCallbackHttpHeader(this);
		liveCurlObject.setCallbackHttpContent(this);
		// The URL is passed as given, without rectifyUrl, and the credentials come from the
		// caller.
		liveCurlObject.liveCurlInit(urlString, customUsername, customPassword, 0, 0, socketTimeOutMillis);

		Logger.debug(TAG, "liveCurlOpen");
		liveCurlObject.liveCurlOpen();
		Logger.debug(TAG, "liveCurlStart");
		liveCurlObject.liveCurlStart();
		
		return true;
	}
	
	@Override
	public void close() throws IOException {

		Logger.debug(TAG, "close");
		
		// The callbacks are cleared before the transfer is stopped and closed.
		liveCurlObject.setCallbackHttpHeader(null);
		liveCurlObject.setCallbackHttpContent(null);

		liveCurlObject.liveCurlStop();
		liveCurlObject.liveCurlClose();
	}

	public void setHttpContent(byte[] content) {

		if (content != null) {
			Logger.trace(TAG, "setHttpContent : Content Length is '" + content.length + "'");
		}
		else {
			// A null body is treated as the multipart case. The response is still queued, with a
			// null binary.
			Logger.debug(TAG, "setHttpContent : Content is null (Multipart)");
		}

		// When no header callback ran first, the new response has a null content type, and
		// getResponse(String) rejects it.
		if (curlResponse == null) { 
			curlResponse = new MCHttpResponse();
		}
		Logger.trace(TAG, "setHttpContent : Content Type is '" + curlResponse.getContentType() + "'"); 
		Logger.trace(TAG, "setHttpContent : Content Length is '" + curlResponse.getContentLength() + "'");

		curlResponse.setBinary(content);
		
	    try {
			httpBuffers.offer(curlResponse, MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS);
			curlResponse = null;
		} 
	    catch (InterruptedException e) {
	    	httpException = new MCHttpException(e);
		} 
	    finally {
	    	// The reset runs whatever the outcome of the offer, so the next part starts with a
	    	// fresh object. An interrupt is kept in httpException for the reader.
	    	curlResponse = null;
	    }
	}

	public void setHttpStatus(String status) {
		Logger.debug(TAG, "setHttpStatus : '" + status + "'"); 
		
		// Both prefixes are 9 characters, so one substring length fits both. For example,
		// "HTTP/1.1 404 Not Found" becomes "404 Not Found", which does not start with "2" and so
		// becomes the saved exception's message. Status lines without these prefixes are only
		// logged.
		if (status.startsWith("HTTP/1.0 ") || status.startsWith("HTTP/1.1 ")) {
			status = status.substring("HTTP/1.0 ".length());
			if (!status.startsWith("2")) {
				httpException = new MCHttpException(status);
			}
		}
	}
	
	public void setHttpContentType(String contentType) {
		if (curlResponse == null) { 
			curlResponse = new MCHttpResponse();
		}
		Logger.trace(TAG, "setHttpContentType : '" + contentType + "'");
		curlResponse.setContentType(contentType);
	}

	/**
	 * Other header lines are only logged. Content type and length arrive through their own
	 * callbacks.
	 */
	public void setHttpHeader(String header) {
		Logger.trace(TAG, "setHttpHeader : '" + header + "'");
	}

	public void setHttpContentLength(int contentLength) {
		if (curlResponse == null) { 
			curlResponse = new MCHttpResponse();
		}
		Logger.debug(TAG, "setHttpContentLength : '" + contentLength + "'");
		curlResponse.setContentLength(contentLength);
	}

	private MCHttpResponse getResponse() throws MCHttpException {

		// The saved error is thrown once and then cleared, so the following call polls the queue
		// again.
		if (httpException != null) {
			Logger.debug(TAG, "throw Exception :" + httpException);
			MCHttpException exception = httpException;
			httpException = null;
			throw exception;
		}
		else {
			try {
				// Returns whatever the queue's poll yields within socketTimeOutMillis. An
				// interrupt also yields null.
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
		
		String errMsg = "";
		String globalErrMsg = "";
		// The error suffix combines the per-transfer message and the global message, each prefixed
		// with the camera name. For camera "Door" and message "timeout" the suffix is " : Door -
		// timeout". The suffix is appended to every exception thrown below.
		if (liveCurlObject != null) {
			errMsg = liveCurlObject.getErrorMessage();
			if (errMsg != null && !"".equals(errMsg)) {
				Logger.debug(TAG, "Error Message :" + errMsg);
				errMsg = " : " + cameraName + " - " + errMsg;
			}
			else {
				errMsg = "";
			}
			
			globalErrMsg = LiveUtilsCurl.getGlobalErrorMessage();
			if (globalErrMsg != null && !"".equals(globalErrMsg)) {
				Logger.debug(TAG, "Global Message :" + globalErrMsg);
				globalErrMsg = " : " + cameraName + " - " + globalErrMsg;
				errMsg = errMsg + globalErrMsg;
			}
		}
	
		if (httpResponse == null) {
			throw new MCHttpException(cameraName + " - " + StringsUtils.getString(context, R.string.responseisnull) + errMsg);
		}
		else if (httpResponse.getContentType() == null) {
			throw new MCHttpException(cameraName + " - " + StringsUtils.getString(context, R.string.contenttypeisnull) + errMsg);
		}
		else if (value.toLowerCase().indexOf("multipart") < 0 && httpResponse.getContentType().toLowerCase().indexOf("multipart") >= 0) {
			Logger.debug(TAG, "getResponse : But we have 'multipart'");
			httpResponse = getResponse();
			if (httpResponse == null) {
				throw new MCHttpException(cameraName + " - " + StringsUtils.getString(context, R.string.responseisnull) + errMsg);
			}
		}
		
		// value is matched as given against the lowercased content type, so it only matches if
		// written in lowercase, such as "image/jpeg".
		if (httpResponse.getContentType().toLowerCase().indexOf(value) < 0) {
			Logger.debug(TAG, "getResponse : Content Type is '" + httpResponse.getContentType() + "'"); 
			throw new MCHttpException(cameraName + " - " + StringsUtils.getString(context, R.string.contenttypeisnot) + " " + value + errMsg);
		}

		if (httpResponse.getBinary() != null) {
			Logger.trace(TAG, "getResponse : Content Data is '" + httpResponse.getBinary().length + "'"); 
		}
		Logger.trace(TAG, "getResponse : Content Type is '" + httpResponse.getContentType() + "'"); 
		Logger.trace(TAG, "getResponse : Content Length is '" + httpResponse.getContentLength() + "'");
	
		return httpResponse;
	}
}
