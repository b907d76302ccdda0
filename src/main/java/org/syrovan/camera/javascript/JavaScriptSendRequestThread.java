/*
 * Sends one camera request on a background thread through an IHttpClient and records how it went
 * in the CameraJavascript result and queue maps, both keyed by the request url. The status in both
 * maps is "100" once the request is sent, then "200" if a body was read or "400" otherwise. When
 * addResultInfo is "1", the body or error text is rewritten by camera family: Heden models get a
 * JavaScript snippet defining jsErrorCode and jsErrorMessage, and Foscam models get a CGI_Result
 * XML fragment for errors. The final text is also kept on the instance for getResult.
 */
package org.syrovan.camera.javascript;

import android.content.Context;

import org.syrovan.exception.MCHttpException;
import org.syrovan.httpclient.IHttpClient;
import org.syrovan.httpclient.MCHttpResponse;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.CreateHttpUtils;
import org.syrovan.utils.Logger;

public class JavaScriptSendRequestThread extends Thread {
	private static final String TAG = JavaScriptSendRequestThread.class.getSimpleName();
	/**
	 * Status values written to the maps; "400" is the default, so a null response and an exception
	 * both end as "400".
	 */
	private static final String RESPONSE_RECEIVED = "200";
	private static final String REQUEST_SENT = "100";
	private static final String RESPONSE_ERROR = "400";
	private Context context = null;
	private String host = "";
	private String portNumber = "";
	private String url = "";
	private String uri = "";
	private String longRequest = "";
	private String result = "";
	private String username = "";
	private String password = "";
	private CameraJavascript cameraJavascript = null;
	/**
	 * Camera family that picks the output format; run passes this field to sendRequest.
	 */
	private HedenInstarFoscam hif;
	/**
	 * Only the exact string "1" turns on reformatting; any other value, null included, leaves
	 * result as the raw body or as an empty string.
	 */
	private String addResultInfo;


	public JavaScriptSendRequestThread(Context context, CameraJavascript cameraJavascript, String host, String portNumber, String url,
									   String uri, String longRequest, String username, String password, HedenInstarFoscam hif, String addResultInfo) {
		super();

		this.context = context;

		this.cameraJavascript = cameraJavascript;
		this.host = host;
		this.portNumber = portNumber;
		this.url = url;
		this.uri = uri;
		this.longRequest = longRequest;
		this.result = "";
		this.username = username;
		this.password = password;
		this.hif = hif;
		this.addResultInfo = addResultInfo;
	}


	/**
	 * Runs on the calling thread and blocks until the response is read or fails; run calls it on
	 * the new thread. It uses the hif argument, not the field.
	 */
	public void sendRequest(HedenInstarFoscam hif) {
		// longRequest is the timeout, kept between 1 and 10
		int timeout = 1;
		try {
			// Worked values: "30" gives 10, "0" gives 1, and a null or non-numeric value throws,
			// which is swallowed and leaves the timeout at 1.
			timeout = Integer.parseInt(longRequest);
			if (timeout > 10) {
				timeout = 10;
			}
			if (timeout < 1) {
				timeout = 1;
			}
		} catch (Exception ignore) {
		}

		IHttpClient http = CreateHttpUtils.createHttpForRequest(context, host, portNumber, false, timeout);

		String status = RESPONSE_ERROR;
		try {
			http.sendRequest(url, username, password);

			// Both maps get "100" between sending and reading, so a reader polling them can tell
			// that a request is in flight.
			if (cameraJavascript != null)
				cameraJavascript.setStatusToResultMap(url, REQUEST_SENT);

			if (cameraJavascript != null)
				cameraJavascript.setStatusToQueueMap(url, REQUEST_SENT);

			MCHttpResponse res = http.getResponse("text");
			if (res != null) {
				byte[] binaire = res.getBinary();

				if (binaire != null) {
					// The bytes are decoded with the platform default charset.
					result = new String(binaire);
					if ("1".equals(addResultInfo)) {
						if (HedenInstarFoscam.HEDEN720P.equals(hif)) {
							// A body already starting with "var" is kept as script and gets a
							// success code appended. Other text is wrapped as the message, with
							// code '0' if it contains "Success" or "Succeed" and '-1' otherwise;
							// for example "Set Succeed" becomes var jsErrorCode='0'; var
							// jsErrorMessage='Set Succeed';.
							if (!result.startsWith("var")) {
								if (result.contains("Success") || result.contains("Succeed")) {
									result = "var jsErrorCode='0'; var jsErrorMessage='" + escapeJavaScriptString(result) + "';";
								} else {
									result = "var jsErrorCode='-1'; var jsErrorMessage='" + escapeJavaScriptString(result) + "';";
								}
							} else {
								result = result + "; var jsErrorCode='0'; var jsErrorMessage=''; ";
							}
						} else if (HedenInstarFoscam.HEDEN576P.equals(hif)) {
							if (!result.startsWith("var")) {
								if (result.contains("Success") || result.contains("Succeed")) {
									result = "var jsErrorCode='0'; var jsErrorMessage='" + escapeJavaScriptString(result) + "';";
								} else {
									result = "var jsErrorCode='-1'; var jsErrorMessage='" + escapeJavaScriptString(result) + "';";
								}
							} else {
								result = result + "; var jsErrorCode='0'; var jsErrorMessage=''; ";
							}
						}
					}
					// Any non-null body counts as received, even one wrapped with code '-1';
					// Foscam bodies are left unchanged.
					status = RESPONSE_RECEIVED;
				} else {
					if ("1".equals(addResultInfo)) {
						if (HedenInstarFoscam.FOSCAM720P.equals(hif)) {
							result = "<CGI_Result><result>Binary Response Is null</result></CGI_Result>";
						} else if (HedenInstarFoscam.HEDEN720P.equals(hif)) {
							result = "var jsErrorCode='-1'; var jsErrorMessage='" + "Binary Response Is null" + "';";
						} else if (HedenInstarFoscam.HEDEN576P.equals(hif)) {
							result = "var jsErrorCode='-1'; var jsErrorMessage='" + "Binary Response Is null" + "';";
						}
					}
				}
			} else {
				if ("1".equals(addResultInfo)) {
					if (HedenInstarFoscam.FOSCAM720P.equals(hif)) {
						result = "<CGI_Result><result>Response Is null</result></CGI_Result>";
					} else if (HedenInstarFoscam.HEDEN720P.equals(hif)) {
						result = "var jsErrorCode='-1'; var jsErrorMessage='" + "Binary Response Is null" + "';";
					} else if (HedenInstarFoscam.HEDEN576P.equals(hif)) {
						result = "var jsErrorCode='-1'; var jsErrorMessage='" + "Binary Response Is null" + "';";
					}
				}
			}
		} catch (MCHttpException e) {
			Logger.debug(TAG, "Exception :" + e);
			String message = e.getMessage();
			// Quotes and angle brackets are removed so the text can sit inside a single-quoted
			// JavaScript string or an XML element without escaping.
			message = message.replaceAll("'", "");
			message = message.replaceAll("<", "");
			message = message.replaceAll(">", "");
			if ("1".equals(addResultInfo)) {
				if (HedenInstarFoscam.FOSCAM720P.equals(hif)) {
					result = "<CGI_Result><result>" + message + "</result></CGI_Result>";
				} else if (HedenInstarFoscam.HEDEN720P.equals(hif)) {
					result = "var jsErrorCode='-1'; var jsErrorMessage='" + message + "';";
				} else if (HedenInstarFoscam.HEDEN576P.equals(hif)) {
					result = "var jsErrorCode='-1'; var jsErrorMessage='" + message + "';";
				}
			}
		} finally {
			// The client is closed on every path, including after an MCHttpException.
			CloseUtils.close(http);
		}

		// The result is written before the final status, so a map showing "200" or "400" already
		// holds its result.
		if (cameraJavascript != null)
			cameraJavascript.setResultToResultMap(url, result);

		if (cameraJavascript != null)
			cameraJavascript.setStatusToResultMap(url, status);

		if (cameraJavascript != null)
			cameraJavascript.setStatusToQueueMap(url, status);
	}

	private static String escapeJavaScriptString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\':
					sb.append("\\\\");
					break;
				case '\'':
					sb.append("\\'");
					break;
				case '"':
					sb.append("\\\"");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '<':
				case '>':
					sb.append(String.format("\\u%04x", (int) c));
					break;
				default:
					if (c < 0x20 || c == 0x2028 || c == 0x2029)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Callers start the thread and later read getResult or the CameraJavascript maps.
	 */
	@Override
	public void run() {
		sendRequest(hif);
	}

	/**
	 * Empty until sendRequest has assigned it, and stays empty when no body arrives and
	 * addResultInfo is not "1".
	 */
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}


	public CameraJavascript getCameraJavascript() {
		return cameraJavascript;
	}


	public void setCameraJavascript(CameraJavascript cameraJavascript) {
		this.cameraJavascript = cameraJavascript;
	}
}
