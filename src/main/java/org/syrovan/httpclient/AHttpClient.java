/*
 * Holds the state that camera HTTP clients share: the context, the target (a camera, or a host and
 * port), the socket timeout, and credentials taken from a URL. The camera constructor uses the
 * configured timeout unchanged. The host constructor scales the timeout by a multiplier that is
 * clamped to at least 1. rectifyUrl strips a user:pass@ part from an http or https URL and stores
 * the two halves in parsedUsername and parsedPassword. Subclasses read those fields right after
 * calling it, and each call overwrites the previous credentials.
 */
package org.syrovan.httpclient;

import android.content.Context;

import org.syrovan.camera.R;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.exception.MCHttpException;
import org.syrovan.exception.MCRuntimeException;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StringsUtils;

public abstract class AHttpClient {

	private static final String TAG = AHttpClient.class.getSimpleName();
	
	protected Context context;

	protected Camera camera;
	protected String hostname;
	protected String portNumber;
	/**
	 * Scale factor for socketTimeOutMillis. After construction it is at least 1.
	 */
	protected int multiplier;
	
	protected int socketTimeOutMillis;

	/**
	 * Written only by rectifyUrl. It is null when the last URL had no credentials, was not http or
	 * https, or was null or empty.
	 */
	protected String parsedUsername;
	protected String parsedPassword;
		
	public AHttpClient(Context context, Camera camera) {
		this.context = context;
		this.camera = camera;
		
		this.parsedUsername = null;
		this.parsedPassword = null;
		
		this.multiplier = 1;

		this.socketTimeOutMillis = Config.getInstanceSocketTimeOutMillis();
	}
	
	public AHttpClient(Context context, String hostname, String portNumber, int multiplier) {
		this.context = context;
		this.hostname = hostname;
		this.portNumber = portNumber;
		
		this.multiplier = multiplier;

		// Clamping example: a multiplier of 0 or -3 becomes 1, so the timeout equals the
		// configured value. A multiplier of 3 with a configured 5000 gives 15000.
		if (this.multiplier <= 0) {
			this.multiplier = 1;
		}
		
		this.socketTimeOutMillis = Config.getInstanceSocketTimeOutMillis() * this.multiplier;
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
	
	/**
	 * 
	 * Take a URL of the form http(s)://user:pass@hostname/request and return :
	 * http(s)://hostname/request with stored 'user' and 'pass'
	 * 
	 */
	public String rectifyUrl(String urlString) {
		// Cleared first so that a URL without credentials cannot leave the previous URL's user and
		// password in place.
		this.parsedUsername = null;
		this.parsedPassword = null;

		if (urlString != null && !"".equals(urlString)) {

			int indexColon, indexAt, indexSlash;

			String protocol = null;
			if (urlString.startsWith("http://")) {
				protocol = "http://";
			}
			else if (urlString.startsWith("https://")) {
				protocol = "https://";
			}
			
			String hostPart;
			if (protocol != null) {
				hostPart = urlString.substring(protocol.length());
			}
			else {
				Logger.debug(TAG, "rectifyUrl protocol is neither http nor https");
				// Any other scheme is returned unchanged, and the credentials stay null.
				return urlString;
			}
			
			indexColon = hostPart.indexOf(':');
			indexAt = hostPart.indexOf('@');
			indexSlash = hostPart.indexOf('/');
			
			if (indexColon >= 0 && indexAt > indexColon && (indexSlash > indexAt || indexSlash < 0)) {
				
				// split drops trailing empty strings, so "user:" yields one element and takes the
				// branch that sets an empty password.
				String[] parsedUrl = hostPart.substring(0, indexAt).split(":");
				if (parsedUrl.length >= 2) {
					this.parsedUsername = parsedUrl[0];
					this.parsedPassword = parsedUrl[1];
				}
				else if (parsedUrl.length >= 1) {
					this.parsedUsername = parsedUrl[0];
					this.parsedPassword = "";
				}
				
				urlString = protocol + hostPart.substring(indexAt+1);
				
				Logger.debug(TAG, "rectifyUrl : '" + urlString + "' - '" + this.parsedUsername + "'/'" + this.parsedPassword + "'");
			}
			else {
				Logger.debug(TAG, "rectifyUrl : '" + urlString + "'");
			}
		}
		else {
			Logger.debug(TAG, "rectifyUrl url null or empty");
		}
		
		return urlString;
	}
}
