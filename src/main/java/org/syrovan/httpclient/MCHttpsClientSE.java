/*
 * Opens an HTTPS GET to a camera or given URL through HttpsURLConnection and reads the body in one
 * of three ways: as a single document sized by Content-Length, as a stream of multipart parts that
 * each carry their own header block, or, for commands and plain requests, as everything up to end
 * of stream. open, sendCommand and sendRequest share one connection field and one buffered stream,
 * and record Content-Type, Content-Length and the multipart flag in currentHttpResponse, which
 * getResponse reads afterwards. Header lines are cut out of a 4096-byte buffer that is filled from
 * the stream and shifted down as bytes are consumed, and readBinary takes whatever is left in it
 * before reading the stream directly. Each finished response is copied into a two-slot queue by
 * offer and taken back by poll under the socket read timeout, so getResponse is only meaningful
 * after a successful open. close drops the connection but leaves the buffer and the multipart
 * flags as they are.
 */
package org.syrovan.httpclient;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.syrovan.camera.R;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.config.ControlEnum;
import org.syrovan.exception.MCHttpException;
import org.syrovan.queue.FastNonBlockingQueue;
import org.syrovan.queue.IQueue;
import org.syrovan.queue.StandardLinkedBlockingQueue;
import org.syrovan.utils.ArrayUtils;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.GarbageUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StringsUtils;

/**
 * 
 * Class used to wrap http stand client. <br/>
 * 
 * 
 */
public class MCHttpsClientSE extends AHttpClient implements Closeable, IHttpClient {

	////////////////////////////////////////////////////////////////////////////
	// Tag
	////////////////////////////////////////////////////////////////////////////

	private static final String TAG = MCHttpsClientSE.class.getSimpleName();

	////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////

	private static final int BUFFER_CAPACITY = 2;
	private static final int FRAME_MAX_LENGTH = 200 * 1000;

	/**
	 * Capacity of bufferBlock, which readInBuffer or readBinary allocate on first use; a header
	 * line has to end within this many bytes, otherwise readOneLine gives up and returns null.
	 */
	private static final int LEN_BUFFER = 4096;
	private static final int LEN_LINE = 1024;

	/**
	 * offer waits at most this long for a free queue slot before returning false.
	 */
	private static final int MILLIS_TO_WAIT_ON_WRITE = 1;
	private static final int MAX_CONNEXIONS = 4;

	////////////////////////////////////////////////////////////////////////////
	// Members
	////////////////////////////////////////////////////////////////////////////

	private HttpsURLConnection httpsURLConnection;

	/**
	 * Wraps httpInputStream; set by open, sendCommand and sendRequest, and readInBuffer and
	 * readBinary throw MCHttpException while it is still null.
	 */
	private BufferedInputStream httpBufferedStream;
	private InputStream httpInputStream;

	/**
	 * Holds finished responses between offer and poll, with room for BUFFER_CAPACITY entries; the
	 * implementation is chosen from Config in the constructors.
	 */
	private IQueue<MCHttpResponse> httpBuffers;

	// Buffer Management
	private byte[] bufferBlock;
	/**
	 * Allocated size of bufferBlock; it stays 0 until the buffer is first allocated.
	 */
	private int bufferLength;
	/**
	 * Count of valid bytes in bufferBlock; they always start at index 0 because consumed bytes are
	 * shifted out, so 0 <= bufferUsed <= bufferLength.
	 */
	private int bufferUsed;

	// Result for Http Query
	private MCHttpResponse currentHttpResponse;

	// Header Management
	private ArrayList<String> headers;

	// Multipart Management
	private boolean multiPart;
	/**
	 * In multipart mode the first getResponse only queues the header state recorded by open, and
	 * every later call reads one part header block and its body.
	 */
	private boolean firstResponse;

	////////////////////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor for HttpClient <br/>
	 * 
	 * @param context
	 * @param hostname
	 * @param port
	 * @param multiplier
	 */
	public MCHttpsClientSE(Context context, String hostname, String port, int multiplier) {
		super(context, hostname, port, multiplier);

		httpsURLConnection = null;

		httpInputStream = null;
		httpBufferedStream = null;

		bufferBlock = null;
		bufferLength = 0;
		bufferUsed = 0;

		headers = null;

		multiPart = false;
		firstResponse = true;

		// Both queue types get the same capacity, so the rest of the class does not depend on
		// which one Config selects.
		if (Config.getInstanceUseFastQueue() == true) {
			httpBuffers = new FastNonBlockingQueue<MCHttpResponse>(MCHttpResponse.class, BUFFER_CAPACITY);
		} else {
			httpBuffers = new StandardLinkedBlockingQueue<MCHttpResponse>(BUFFER_CAPACITY);
		}

		// A fresh response has no type, zero length and no body, which is what the first multipart
		// getResponse queues if open has only set type and length.
		currentHttpResponse = new MCHttpResponse();
		currentHttpResponse.setContentType(null);
		currentHttpResponse.setContentLength(0);
		currentHttpResponse.setBinary(null);
	}

	/**
	 * Constructor for HttpClient <br/>
	 * 
	 * @param context
	 * @param camera
	 */
	public MCHttpsClientSE(Context context, Camera camera) {
		// Sets the same initial state as the hostname and port constructor; only the superclass
		// setup differs.
		super(context, camera);

		httpsURLConnection = null;

		httpInputStream = null;
		httpBufferedStream = null;

		bufferBlock = null;
		bufferLength = 0;
		bufferUsed = 0;

		headers = null;

		multiPart = false;
		firstResponse = true;


		if (Config.getInstanceUseFastQueue() == true) {
			httpBuffers = new FastNonBlockingQueue<MCHttpResponse>(MCHttpResponse.class, BUFFER_CAPACITY);
		} else {
			httpBuffers = new StandardLinkedBlockingQueue<MCHttpResponse>(BUFFER_CAPACITY);
		}

		currentHttpResponse = new MCHttpResponse();
		currentHttpResponse.setContentType(null);
		currentHttpResponse.setContentLength(0);
		currentHttpResponse.setBinary(null);
	}

	/**
	 * Returns a verifier that first asks the platform default verifier and, only when that
	 * rejects, accepts the hostname if it equals the intranet or internet host of any camera in
	 * CameraList; it also rebuilds the default SSL socket factory on every call.
	 */
	private HostnameVerifier allowCameraHosts() {
		
		Logger.debug(TAG, "allowCameraHosts");
		
		// Accept hosts of known cameras when the default verification fails
		HostnameVerifier hostnameVerifier = new HostnameVerifier() {
			
			@Override
			public boolean verify(String hostname, SSLSession session) {
				
				Logger.debug(TAG, "HostnameVerifier Hostname :" + hostname);
				
				boolean verify = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				
				if ( ! verify) {
					Logger.warn(TAG, "HostnameVerifier Hostname :" + hostname + " not verified");
					List<Camera> cameras = CameraList.getInstanceCameraList();
					if (cameras != null) {
						for (Camera camera : cameras) {
							// Once one camera has matched, the remaining cameras are still
							// iterated but no longer compared.
							if ( ! verify) {
								if (camera.getIntranetHost().equals(hostname) ||
									camera.getInternetHost().equals(hostname)) {
									verify = true;
									Logger.warn(TAG, "HostnameVerifier Hostname :" + hostname + " ByPass");
								}
							}
						}
					}
				}
				
				return verify;
			}
		};

		X509TrustManager[] trustAllCerts = 
			new X509TrustManager[] {
				new X509TrustManager() {
			
					@Override
					public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						Logger.debug(TAG, "checkClientTrusted");
					}

					@Override
					public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						Logger.debug(TAG, "checkServerTrusted");
					}

					@Override
					public X509Certificate[] getAcceptedIssuers() {
						Logger.debug(TAG, "getAcceptedIssuers");
						return new X509Certificate[0];
					}
			
				}
				
		};
		
		// Context HttpsURLConnection
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
			// setDefaultSSLSocketFactory is static, so the factory applies to every
			// HttpsURLConnection created afterwards in the process, not only to this client; if
			// building it fails, the exception is only logged and the previous default stays in
			// place.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			Logger.debug(TAG, "allowCameraHosts Exception :" + e);
		}
		
		return hostnameVerifier;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Threads Methods - Request and Response
	////////////////////////////////////////////////////////////////////////////


	/**
	 * private method to put the current response in the output queue <br/>
	 * 
	 * @return
	 * @throws MCHttpException
	 */
	private boolean offer() throws MCHttpException {

		// A new response object is queued so that later setter calls on currentHttpResponse, made
		// while reading the next part, do not reach the queued entry.
		boolean result = false;

		MCHttpResponse response = new MCHttpResponse(currentHttpResponse.getContentLength(), currentHttpResponse.getContentType(), currentHttpResponse.getBinary());
		
		try {
			// Returns false on timeout or interrupt; an interrupt is logged only, and getResponse
			// does not look at the result.
			result = httpBuffers.offer(response, MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Logger.debug(TAG, "InterruptedException :" + e);
		}

		return result;
	}

	/**
	 * private method to take out of the output queue <br/>
	 * 
	 * @return
	 * @throws MCHttpException
	 */
	private MCHttpResponse poll() throws MCHttpException {

		MCHttpResponse response = null;
		
		String cameraName = "";
		if (camera != null) {
			cameraName = camera.getName();
		}
		
		try {
			// Waits up to socketTimeOutMillis; a timeout or interrupt both leave response null and
			// end in the noresponse MCHttpException.
			response = httpBuffers.poll(socketTimeOutMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Logger.debug(TAG, "InterruptedException :" + e);
		}

		if (response == null) {
			throw new MCHttpException(cameraName + " - " + 
				StringsUtils.getString(context, R.string.noresponse));
		}

		return response;
	}

	////////////////////////////////////////////////////////////////////////////
	// Http initalization method Methods
	////////////////////////////////////////////////////////////////////////////

	public void installAuthenticator(final String username, final String password) {

		// Does nothing when either credential is null or empty; otherwise it installs a
		// process-wide default Authenticator that the platform consults on an authentication
		// challenge.
		if ((username == null || "".equals(username)) ||
			(password == null || "".equals(password))) {
			return;
		}

		Logger.debug(TAG, "installAuthenticator");

		HttpAuthenticator httpAuthenticator = new HttpAuthenticator(username, password);
		Authenticator.setDefault(httpAuthenticator);
	}

	/**
	 * Precondition: httpsURLConnection must already be created and not yet connected, because
	 * request properties can only be set before connect; callers invoke it right after
	 * openConnection.
	 */
	public void setBasicAuthenticationHeader(String username, String password) {

		if ((username == null || "".equals(username)) ||
			(password == null || "".equals(password))) {
			return;
		}

		String tag = TAG;
		Logger.debug(tag, "setBasicAuthenticationHeader on httpsURLConnection");

		// Example: user "user" and password "pass" give "user:pass", encoded as "dXNlcjpwYXNz" and
		// sent as "Basic dXNlcjpwYXNz"; NO_WRAP keeps the value on one header line, and getBytes
		// uses the platform default charset.
		String basicAuthenticationHeader = username + ":" + password;

		String encoding = Base64.encodeToString(basicAuthenticationHeader.getBytes(), Base64.NO_WRAP);
		httpsURLConnection.setRequestProperty("Authorization", "Basic " + encoding);

		Logger.debug(tag, "Authorization header set");
	}

	/**
	 * Has no side effect on the connection; it only logs the configured timeouts, and only while
	 * no connection is held.
	 */
	private void initConnexion() {

		if (httpsURLConnection == null) {
			Logger.debug(TAG, "initConnexion : SocketTimeout=" + Config.getInstanceSocketTimeOutMillis() + "/" + socketTimeOutMillis + 
				" - ConnectTimeout=" + Config.getInstanceConnectTimeOutMillis() + 
				" - ConnectionRequestTimeout=" + Config.getInstanceConnexionRequestTimeOutMillis());
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// Http methods
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public boolean open(boolean video, boolean internet, boolean initialization) throws MCHttpException {

		
		String url = "";
		URL javaUrl;

		String cameraName = "";
		if (camera != null) {
			cameraName = camera.getName();
		}
		
		String tag = TAG;
		Logger.debug(tag, "start");

		initConnexion();

		String initUrl;
		String streamUrl;

		int width;
		int height;

		// video selects the video URLs and sizes, otherwise the photo ones; internet picks which
		// of the camera's URL variants is returned.
		if (video == true) {

			initUrl = camera.getVideoInitUrl(internet);
			streamUrl = camera.getVideoUrl(internet);

			width = camera.getVideoWidth();
			height = camera.getVideoHeight();
		} else {

			initUrl = camera.getPhotoInitUrl(internet);
			streamUrl = camera.getPhotoUrl(internet);

			width = camera.getPhotoWidth();
			height = camera.getPhotoHeight();
		}

		// An initialization call goes to the init URL, any other call to the streaming or snapshot
		// URL.
		if (initialization) {
			url = initUrl;
		} else {
			url = streamUrl;
		}

		String adaptiveUrl = rectifyUrl(url);

		try {
			javaUrl = new URL(adaptiveUrl);
		} catch (MalformedURLException e) {
			Logger.debug(TAG, "MalformedURLException :" + e);
			closeAnyway();
			throw new MCHttpException(cameraName + " - " +
					StringsUtils.getString(context, R.string.error) + " : " + e.getMessage());
		}

		try {
			Logger.debug(tag, "openConnection");
			// allowCameraHosts must run before openConnection, because a new HttpsURLConnection
			// takes the default socket factory that is current when it is created.
			HostnameVerifier verifier = allowCameraHosts();
			// The cast requires an https URL; any other scheme produces a ClassCastException,
			// which this catch does not handle.
			httpsURLConnection = (HttpsURLConnection) javaUrl.openConnection();
			httpsURLConnection.setHostnameVerifier(verifier);
		} catch (IOException e) {
			Logger.debug(TAG, "IOException :" + e);
			closeAnyway();
			throw new MCHttpException(cameraName + " - " +
					StringsUtils.getString(context, R.string.error) + " : " + e.getMessage());
		}

		// Check before running queries
		if (parsedUsername != null && parsedPassword != null) {
			Logger.debug(tag, "Setting Authentication :" + parsedUsername);
			setBasicAuthenticationHeader(parsedUsername, parsedPassword);
		}

		// Both timeouts must be set before connect; the read timeout also bounds each blocking
		// read in readInBuffer and readBinary.
		httpsURLConnection.setConnectTimeout(Config.getInstanceConnectTimeOutMillis());
		httpsURLConnection.setReadTimeout(socketTimeOutMillis);

		Logger.debug(tag, "Sending http request : " + adaptiveUrl);

		try {
			httpsURLConnection.setRequestMethod("GET");

			httpsURLConnection.setDoInput(true);
			httpsURLConnection.connect();

			// Any status other than 200, including other 2xx codes, ends the call with an
			// MCHttpException that carries the code.
			if (httpsURLConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				Logger.debug(TAG, "Response Code is not correct :" + httpsURLConnection.getResponseCode());
				throw new MCHttpException(cameraName + " - " + StringsUtils.getString(context, R.string.error)
						+ " : " + httpsURLConnection.getResponseCode());
			}

			httpInputStream = httpsURLConnection.getInputStream();
		} catch (IOException e) {
			Logger.debug(TAG, "IOException :" + e);
			closeAnyway();
			throw new MCHttpException(cameraName + " - " +
					StringsUtils.getString(context, R.string.error) + " : " + e.getMessage());
		}

		// All later reads, including header parsing in readHeaders, go through this buffered
		// wrapper.
		httpBufferedStream = new BufferedInputStream(httpInputStream);

		String contentType = httpsURLConnection.getHeaderField("Content-Type");

		// A missing Content-Type becomes an empty string so the lowercase multipart test cannot
		// hit a null.
		if (contentType == null) {
			contentType = "";
		}

		currentHttpResponse.setContentType(contentType);

		Logger.debug(tag, "Content-Type : " + contentType);

		// A type such as "multipart/x-mixed-replace; boundary=frame" switches getResponse to
		// reading per-part headers.
		if (currentHttpResponse.getContentType().toLowerCase().indexOf("multipart") >= 0) {
			multiPart = true;
		}

		// A missing Content-Length becomes 0, which getResponse rejects for a single document; a
		// non-numeric value makes parseInt throw NumberFormatException.
		String strContentLength = httpsURLConnection.getHeaderField("Content-Length");

		if (strContentLength == null) {
			strContentLength = "0";
		}

		currentHttpResponse.setContentLength(Integer.parseInt(strContentLength));

		return true;
	}

	/**
	 * Send a command to an http that respond success or failure
	 * 
	 * @param video
	 * @param internet
	 * @param control
	 * @param startStop
	 * @return
	 * @throws MCHttpException
	 */
	@Override
	public boolean sendCommand(boolean video, boolean internet, ControlEnum control, ControlEnum startStop) throws MCHttpException {

		// ////////////////////////////////
		// Create URL
		// ////////////////////////////////

		URL javaUrl;
		
		String cameraName = "";
		if (camera != null) {
			cameraName = camera.getName();
		}

		// Returns false before opening anything when the camera has no URL for this control and
		// start/stop pair.
		String url = camera.getControlUrl(internet, control, startStop);
		
		if (url == null || "".equals(url)) {
			Logger.debug(TAG, "sendCommand url null or empty");
			return false;
		}
		
		String tag = TAG;
		
		Logger.trace(tag, "URL Before : '" + url + "'");

		String adaptiveUrl = rectifyUrl(url);
		
		Logger.trace(tag, "URL After : '" + adaptiveUrl + "'");

		try {
			javaUrl = new URL(adaptiveUrl);
		} catch (MalformedURLException e) {
			Logger.debug(TAG, "MalformedURLException :" + e);
			closeAnyway();
			throw new MCHttpException(cameraName + " - " +
					StringsUtils.getString(context, R.string.error) + " : " + e.getMessage());
		}

		// Unlike open, the URL is parsed before initConnexion, so a malformed control URL fails
		// before any logging of timeouts.
		initConnexion();

		try {
			Logger.debug(tag, "openConnection");
			HostnameVerifier verifier = allowCameraHosts();
			httpsURLConnection = (HttpsURLConnection) javaUrl.openConnection();
			httpsURLConnection.setHostnameVerifier(verifier);
		} catch (IOException e) {
			Logger.debug(TAG, "IOException :" + e);
			closeAnyway();
			throw new MCHttpException(cameraName + " - " +
					StringsUtils.getString(context, R.string.error) + " : " + e.getMessage());
		}

		// Check before running queries
		if (parsedUsername != null && parsedPassword != null) {
			Logger.debug(tag, "Setting Authentication :" + parsedUsername);
			setBasicAuthenticationHeader(parsedUsername, parsedPassword);
		}

		httpsURLConnection.setConnectTimeout(Config.getInstanceConnectTimeOutMillis());
		httpsURLConnection.setReadTimeout(socketTimeOutMillis);

		// Disables cached responses so every command actually reaches the camera.
		httpsURLConnection.setUseCaches(false);

		Logger.debug(tag, "Sending http request : " + javaUrl);

		try {
			httpsURLConnection.setRequestMethod("GET");
			
			httpsURLConnection.setDoInput(true);
			httpsURLConnection.connect();
			
            // Logs every response header; the status line appears under a null key in this map.
            Map< String, List< String >> map = httpsURLConnection.getHeaderFields();
            for(String key : map.keySet()) {
                List< String > list = map.get(key);
                Logger.debug(TAG, "Key : " + key);
                for( String value : list ) {
                    Logger.debug(TAG, "Value : " + value);
                }
            }

			// check for success
			
			if (httpsURLConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				Logger.debug(TAG, "Response Code is not correct :" + httpsURLConnection.getResponseCode());
				throw new MCHttpException(cameraName + " - " + StringsUtils.getString(context, R.string.error)
						+ " : " + httpsURLConnection.getResponseCode());
			}

			httpInputStream = httpsURLConnection.getInputStream();
		} catch (IOException e) {
			Logger.debug(TAG, "IOException :" + e);
			closeAnyway();
			throw new MCHttpException(cameraName + " - " + StringsUtils.getString(context, R.string.error) + " : "
					+ e.getMessage());
		}

		httpBufferedStream = new BufferedInputStream(httpInputStream);

		String contentType = httpsURLConnection.getHeaderField("Content-Type");

		if (contentType == null) {
			contentType = "";
		}

		currentHttpResponse.setContentType(contentType);
		
		if (currentHttpResponse.getContentType().toLowerCase().indexOf("multipart") >= 0) {
			multiPart = true;
		}

		String strContentLength = httpsURLConnection.getHeaderField("Content-Length");

		if (strContentLength == null) {
			strContentLength = "0";
		}

		currentHttpResponse.setContentLength(Integer.parseInt(strContentLength));

		// Read the result
		
		httpBufferedStream = new BufferedInputStream(httpInputStream);

		// useLength false reads to end of stream whatever Content-Length says, after first
		// draining bytes still held in bufferBlock.
		byte[] bytes = readBinary(false);

		// The body is decoded with the platform default charset and is only logged; the method
		// returns true whenever the status was 200.
		String result = new String(bytes);

		// Clean up result
		result = result.replaceAll("\r", "");
		result = result.replaceAll("\n", "\n");

		Logger.debug(TAG, "Result : '" + result + "'");

		// Closes after reading, so a command leaves no connection behind for getResponse.
		closeAnyway();

		// Return success
		
		return true;
	}

	/**
	 * Runs the same sequence as sendCommand but with a caller-given URL and credentials, and with
	 * no camera name in the error messages.
	 */
	@Override
	public boolean sendRequest(String urlString, String username, String password) throws MCHttpException {
		
		// ////////////////////////////////
		// Create URL
		// ////////////////////////////////

		URL javaUrl;
		
		try {
			javaUrl = new URL(urlString);
		} catch (MalformedURLException e) {
			Logger.debug(TAG, "MalformedURLException :" + e);
			closeAnyway();
			throw new MCHttpException(" - " +
					StringsUtils.getString(context, R.string.error) + " : " + e.getMessage());
		}

		initConnexion();

		String tag = "";
		
		try {
			tag = TAG;
			Logger.debug(tag, "openConnection");
			HostnameVerifier verifier = allowCameraHosts();
			httpsURLConnection = (HttpsURLConnection) javaUrl.openConnection();
			httpsURLConnection.setHostnameVerifier(verifier);
		} catch (IOException e) {
			Logger.debug(TAG, "IOException :" + e);
			closeAnyway();
			throw new MCHttpException(" - " +
					StringsUtils.getString(context, R.string.error) + " : " + e.getMessage());
		}

		// Check before running queries
		if (username != null && password != null) {
			Logger.debug(tag, "Setting Authentication :" + username);
			setBasicAuthenticationHeader(username, password);
		}

		httpsURLConnection.setConnectTimeout(Config.getInstanceConnectTimeOutMillis());
		httpsURLConnection.setReadTimeout(socketTimeOutMillis);

		httpsURLConnection.setUseCaches(false);

		Logger.debug(tag, "Sending http request : " + javaUrl);

		try {
			httpsURLConnection.setRequestMethod("GET");
			
			httpsURLConnection.setDoInput(true);
			httpsURLConnection.connect();
			
            Map< String, List< String >> map = httpsURLConnection.getHeaderFields();
            for(String key : map.keySet()) {
                List< String > list = map.get(key);
                Logger.debug(TAG, "Key : " + key);
                for( String value : list ) {
                    Logger.debug(TAG, "Value : " + value);
                }
            }

			// check for success
			
			if (httpsURLConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				Logger.debug(TAG, "Response Code is not correct :" + httpsURLConnection.getResponseCode());
				throw new MCHttpException(" - " + StringsUtils.getString(context, R.string.error)
						+ " : " + httpsURLConnection.getResponseCode());
			}

			httpInputStream = httpsURLConnection.getInputStream();
		} catch (IOException e) {
			Logger.debug(TAG, "IOException :" + e);
			closeAnyway();
			throw new MCHttpException(" - " + StringsUtils.getString(context, R.string.error) + " : "
					+ e.getMessage());
		}

		httpBufferedStream = new BufferedInputStream(httpInputStream);

		String contentType = httpsURLConnection.getHeaderField("Content-Type");

		if (contentType == null) {
			contentType = "";
		}

		currentHttpResponse.setContentType(contentType);
		
		if (currentHttpResponse.getContentType().toLowerCase().indexOf("multipart") >= 0) {
			multiPart = true;
		}

		String strContentLength = httpsURLConnection.getHeaderField("Content-Length");

		if (strContentLength == null) {
			strContentLength = "0";
		}

		currentHttpResponse.setContentLength(Integer.parseInt(strContentLength));

		// Read the result
		
		httpBufferedStream = new BufferedInputStream(httpInputStream);

		byte[] bytes = readBinary(false);

		String result = new String(bytes);

		// Clean up result
		result = result.replaceAll("\r", "");
		result = result.replaceAll("\n", "\n");

		Logger.debug(TAG, "Result : '" + result + "'");

		closeAnyway();

		// Return success
		
		return true;
	}
	
	/**
	 * Swallows any exception from close so error paths can release the connection and still throw
	 * their own MCHttpException.
	 */
	private void closeAnyway() {
		try {
			Logger.debug(TAG, "Close Request : closeAnyway");
			close();
		} catch (Exception e) {
			Logger.debug(TAG, "Close Request failed Exception :", e);
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// Buffer management
	// //////////////////////////////////////////////////////////////////////////

	private void removeByteInBuffer(int n) {
		
		String cameraName = "";
		if (this.camera != null) {
			cameraName = this.camera.getName();
		}
		
		// n of zero or less, an empty buffer or an unallocated buffer are ignored; n larger than
		// bufferUsed throws a RuntimeException.
		if (n > 0 && this.bufferUsed > 0 && this.bufferBlock != null) {

			if (bufferUsed > n) {

				for (int i = 0; i < (bufferUsed - n); i++) {
					bufferBlock[i] = bufferBlock[i + n];
				}

				this.bufferUsed -= n;
			} else if (bufferUsed == n) {
				this.bufferUsed = 0;
			} else {
				throw new RuntimeException(cameraName + " - Error: Try to Remove to much bytes");
			}
		}
	}

	/**
	 * Moves min(destination length, bufferUsed) bytes from the front of the buffer into the
	 * destination and removes them; example: a 3-byte destination with 10 bytes buffered takes 3
	 * and leaves 7.
	 */
	private void copyFromBuffer(byte[] destinationData) {

		int nbDataToCopy = Math.min(destinationData.length, bufferUsed);

		for (int i = 0; i < destinationData.length && i < bufferUsed; i++) {
			
			// Extra guard so a count larger than the array can never index past bufferBlock.
			if (i >= bufferBlock.length) {
				break;
			}
			
			destinationData[i] = bufferBlock[i];
		}

		removeByteInBuffer(nbDataToCopy);
	}

	/**
	 * Appends stream bytes after the used part; returns the count read, -1 at end of stream, or 0
	 * without reading when the buffer is already full.
	 */
	private int readInBuffer() throws MCHttpException {
		
		String cameraName = "";
		if (this.camera != null) {
			cameraName = this.camera.getName();
		}
		
		int result = 0;

		if (httpBufferedStream == null) {
			throw new MCHttpException(cameraName + " - " + 
					StringsUtils.getString(context, R.string.httpbufferedstreamisnull));
		}

		if (bufferBlock == null) {
			bufferBlock = new byte[LEN_BUFFER];
			bufferLength = LEN_BUFFER;
			bufferUsed = 0;
		}

		// Reads go to the end of the valid bytes so data not yet consumed is kept in front.
		final int currentOffset = bufferUsed;

		if (bufferUsed < bufferLength) {

			try {
				// Blocks until at least one byte arrives; a read timeout surfaces as an
				// IOException and becomes an MCHttpException.
				result = httpBufferedStream.read(bufferBlock, currentOffset, bufferLength - currentOffset);

				if (result > 0) {
					bufferUsed += result;
				}

			} catch (IOException e) {
				Logger.debug(TAG, "IOException :" + e);

				throw new MCHttpException(cameraName + " - " + 
						StringsUtils.getString(context, R.string.ioexception), e);
			}
		}

		return result;
	}

	/**
	 * Returns the index of the first CR or LF among the used bytes, or -1 when neither is present.
	 */
	private int searchCRLF() {
		int index = -1;

		for (int i = 0; i < bufferUsed; i++) {
			if (bufferBlock[i] == '\r' || bufferBlock[i] == '\n') {
				return i;
			}
		}

		return index;
	}

	/**
	 * Decodes with the platform default charset and strips every CR and LF anywhere in the bytes,
	 * not only at the end.
	 */
	private String removeCRLF(byte[] bytes) {

		String line = new String(bytes);

		line = line.replaceAll("\r", "");
		line = line.replaceAll("\n", "");

		return line;
	}

	/**
	 * Returns one line including its terminator, or null when the stream ends before the first
	 * read or no terminator appears within LEN_BUFFER bytes.
	 */
	public byte[] readOneLine() throws MCHttpException {
		byte[] line = null;

		int result = readInBuffer();

		// Only end of stream is negative here; a full buffer gives 0 and still goes on to the
		// search.
		if (result < 0) {
			Logger.debug(TAG, "readOneLine nothing in buffer :" + result);
			return line;
		}

		int endIndex = searchCRLF();

		// Keeps reading while there is no terminator yet, or a CR is the very last buffered byte,
		// so its LF can arrive and be consumed with it; stops once the buffer is full or the
		// stream ends.
		while ((endIndex < 0 || (bufferBlock[endIndex] == '\r' && endIndex + 1 == bufferUsed)) && bufferUsed < bufferLength) {
			if (readInBuffer() < 0) {
				break;
			}
			endIndex = searchCRLF();
		}

		if (endIndex < 0) {
			Logger.debug(TAG, "readOneLine no STRING_CR/STRING_LF:" + endIndex + "/" + bufferUsed);
			return line;
		}

		// A CR directly followed by LF ends the line after the LF; example: "Content-Length:
		// 5\r\n" gives a 19-byte line, while a lone CR or LF ends the line on itself.
		if (bufferBlock[endIndex] == '\r') {
			if ((endIndex + 1) < bufferUsed) {
				if (bufferBlock[endIndex + 1] == '\n') {
					endIndex++;
				}
			}
		}

		line = new byte[endIndex + 1];

		// The line bytes are removed from the buffer here, so the next call starts right after the
		// terminator.
		copyFromBuffer(line);

		return line;
	}

	/**
	 * Reads header lines until an empty one that is not the very first line and returns how many
	 * lines were read, the closing blank included, or -1 if the stream ends first.
	 */
	public int readHeaders() throws MCHttpException {

		int headNumber = 0;
		boolean haveHeaders = true;
		// Type and length are reset so values from the previous part cannot leak into this one.
		currentHttpResponse.setContentType("");
		currentHttpResponse.setContentLength(0);

		headers = new ArrayList<String>();

		do {

			byte[] bytes = readOneLine();

			if (bytes == null) {
				return -1;
			}

			String line = removeCRLF(bytes);

			traceLine("Header", line);

			if (line != null) {

				// The limit of 2 keeps colons inside the value, e.g. a value with a time or URL,
				// in one piece.
				String[] tabLine = line.split(":", 2);

				if (tabLine != null) {

					if (tabLine.length == 1) {

						String key = tabLine[0];

						if (key != null) {
							key = key.trim();
						}
					} else if (tabLine.length == 2) {

						String key = tabLine[0];
						String value = tabLine[1];

						if (key != null && value != null) {

							key = key.trim();
							value = value.trim();

							// Info
							if ("Content-Type".toLowerCase().equals(key.toLowerCase())) {
								currentHttpResponse.setContentType(value);
							} else if ("Content-Length".toLowerCase().equals(key.toLowerCase())) {
								currentHttpResponse.setContentLength(Integer.parseInt(value));
							}
						}
					}
				}
			}

			headers.add(line);
			headNumber++;

			// The headNumber test lets a leading blank line, such as the CRLF after the previous
			// part's body, be counted and skipped; example: "", "--frame", "Content-Type:
			// image/jpeg", "Content-Length: 5120", "" returns 5 with length 5120.
			if (line.length() == 0 && headNumber > 1) {
				haveHeaders = false;
			}

		} while (haveHeaders);

		return headNumber;
	}

	/**
	 * With useLength true and a positive Content-Length it fills exactly that many bytes;
	 * otherwise it reads to end of stream; either way the buffered bytes are taken first.
	 */
	public byte[] readBinary(boolean useLength) throws MCHttpException {

		String cameraName = "";
		if (camera != null) {
			cameraName = camera.getName();
		}
		
		if (httpBufferedStream == null) {
			throw new MCHttpException(cameraName + " - " + 
					StringsUtils.getString(context, R.string.httpbufferedstreamisnull));
		}

		if (bufferBlock == null) {
			bufferBlock = new byte[LEN_BUFFER];
			bufferLength = LEN_BUFFER;
			bufferUsed = 0;
		}

		// Example of the unsized path: 100 buffered bytes, then reads of 4096 and 500, then -1,
		// give a 4696-byte body whose length is also stored as the content length.
		if (useLength == false || currentHttpResponse.getContentLength() <= 0) {

			// ////////////////////////////////
			// Read http stream until close
			// We don't have the content length information
			// ////////////////////////////////

			int result = 0;
			int chunk = 4096;
			byte[] chunkBlock;

			Logger.debug(TAG, "readBinary without a length");

			chunkBlock = new byte[chunk];

			Logger.debug(TAG, "readBinary without a length - from buffer :" + bufferUsed);

			byte[] allBlock = new byte[bufferUsed];
			copyFromBuffer(allBlock);

			do {
				try {
					result = httpBufferedStream.read(chunkBlock, 0, chunk);

					Logger.debug(TAG, "readBinary without a length - chunk : " + result);

					if (result > 0) {
						// Only the first result bytes of the chunk are appended, since a read may
						// fill the chunk partly.
						allBlock = ArrayUtils.arrayConcatenate(allBlock, chunkBlock, result);
					}

				} catch (Exception e) {

					Logger.debug(TAG, "Exception :" + e);

					// Any exception ends the loop like end of stream, keeping what was read so
					// far.
					result = -1;
				}

			} while (result > 0);

			currentHttpResponse.setBinary(allBlock);
			currentHttpResponse.setContentLength(allBlock.length);

			return currentHttpResponse.getBinary();
		} else {

			// ////////////////////////////////
			// Read http stream
			// ////////////////////////////////

			currentHttpResponse.setBinary(new byte[currentHttpResponse.getContentLength()]);

			int done = bufferUsed;
			int todo = (currentHttpResponse.getContentLength() - bufferUsed);

			copyFromBuffer(currentHttpResponse.getBinary());

			if (todo > 0) {

				int result;
				boolean haveData;

				haveData = true;

				try {
					do {

						result = httpBufferedStream.read(currentHttpResponse.getBinary(), done, todo);

						// End of stream or an empty read stops the loop and leaves the unread tail
						// of the array as zeros.
						if (result <= 0) {
							Logger.error(TAG, "Result negative :" + result);
							haveData = false;
						}

						if (result == todo) {
							haveData = false;
						}

						if (result > 0) {
							done += result;
							todo -= result;
						}

					} while (haveData);
				} catch (IOException e) {
					// Config decides whether an I/O failure aborts the read or only gets logged,
					// in which case the partly filled array is returned.
					if (Config.getInstanceThrowExceptionOnIO()) {
						String tag = TAG;
						Logger.debug(tag, "IOException :" + e);
						Logger.debug(tag, "remaining :0 - bufferUsed: " + bufferUsed);
						throw new MCHttpException(cameraName + " - " + 
								StringsUtils.getString(context, R.string.ioexception), e);
					} else {
						String tag = TAG;
						Logger.error(tag, "IOException :" + e);
						Logger.error(tag, "remaining :0 - bufferUsed: " + bufferUsed);
					}
				}
			}
		}

		return currentHttpResponse.getBinary();
	}

	/**
	 * readHeaders passes every header line here; the empty body records nothing.
	 */
	public void traceLine(String type, String line) {
		// Line tracing is disabled
	}

	/**
	 * Clears the connection field so the next open or request creates a new one; streams,
	 * bufferBlock and the multipart flags are left untouched, so bytes buffered from an earlier
	 * response remain.
	 */
	@Override
	public void close() throws IOException {

		Logger.debug(TAG, "Close");

		CloseUtils.close(httpsURLConnection);
		httpsURLConnection = null;
		
		GarbageUtils.invokeGarbageCollector();
	}

	private MCHttpResponse getResponse() throws MCHttpException {

		String cameraName = "";
		if (camera != null) {
			cameraName = camera.getName();
		}
		
		// multiPart was set from the Content-Type recorded by open, sendCommand or sendRequest.
		if (multiPart == true) {

			if (firstResponse == true) {
				Logger.debug(TAG, "Multipart : First Time");
				// No body is read on this first pass; the queued entry carries the multipart type
				// and whatever binary currentHttpResponse holds.
				offer();
				firstResponse = false;
			} else {
				Logger.trace(TAG, "Multipart : After the First Time");

				// Each later call consumes one part: its header block, then exactly Content-Length
				// bytes of body.
				int nbHeader = readHeaders();

				if (nbHeader < 1) {
					throw new MCHttpException(cameraName + " - " + 
							StringsUtils.getString(context, R.string.noheaders));
				}

				if (currentHttpResponse.getContentLength() > 0) {

					byte[] bytes = readBinary(true);
					
					currentHttpResponse.setBinary(bytes);
					
					offer();
				} else {
					throw new MCHttpException(cameraName + " - " + 
							StringsUtils.getString(context, R.string.contentlengthiszero));
				}
			}
		} else {

			Logger.debug(TAG, "For document just read binary");

			// A single document needs a positive Content-Length; a response without one is
			// rejected instead of being read to end of stream.
			if (currentHttpResponse.getContentLength() > 0) {

				byte[] bytes = readBinary(true);
				
				currentHttpResponse.setBinary(bytes);
				
				offer();
			} else {
				throw new MCHttpException(cameraName + " - " + 
						StringsUtils.getString(context, R.string.contentlengthiszero));
			}
		}
		
		// The returned value comes from the queue, and with a full queue it may differ from the
		// one just read.
		MCHttpResponse mcHttpResponse = poll();
		
		return mcHttpResponse;
	}

	@Override
	public MCHttpResponse getResponse(String responseType) throws MCHttpException {
		
		// The first response of a multipart stream carries only the stream's type, which the check
		// below handles.
		MCHttpResponse mcHttpResponse = getResponse();

		String cameraName = "";
		if (camera != null) {
			cameraName = camera.getName();
		}
		
		if (mcHttpResponse == null) {
			throw new MCHttpException(cameraName + " - " + 
					StringsUtils.getString(context, R.string.responseisnull));
		} else {
			if (mcHttpResponse.getContentType() == null) {
				throw new MCHttpException(cameraName + " - " + 
						StringsUtils.getString(context, R.string.contenttypeisnull));
			} else {
				
				// If the caller did not ask for multipart but got the stream-level entry, one more
				// part is read; example: a "multipart/x-mixed-replace" stream asked for
				// "image/jpeg" first yields the stream entry, and the retry returns the first
				// image part.
				if (responseType.toLowerCase().indexOf("multipart") < 0 &&
					mcHttpResponse.getContentType().toLowerCase().indexOf("multipart") >= 0) {					
					Logger.debug(TAG, "getResponse : But we have 'multipart'");
					mcHttpResponse = getResponse();
				}

				// Only the content type is lowercased, so responseType must already be lower case;
				// "image/JPEG" never matches.
				if (mcHttpResponse.getContentType().toLowerCase().indexOf(responseType) < 0) {
					throw new MCHttpException(cameraName + " - " + 
							StringsUtils.getString(context, R.string.contenttypeisnot) + " " + responseType);
				}
			}
		}

		return mcHttpResponse;
	}

	/**
	 * Hands its stored credentials to the platform when a server challenges; installAuthenticator
	 * only creates it with non-empty values, so password is never null here.
	 */
	private class HttpAuthenticator extends Authenticator {

		private String username;
		private String password;

		public HttpAuthenticator(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			Logger.debug(TAG, "HttpAuthenticator getPasswordAuthentication");
			// Uninstall the authenticator after its first use
			Authenticator.setDefault(null);
			return new PasswordAuthentication(username, password.toCharArray());
		}
	}
}
