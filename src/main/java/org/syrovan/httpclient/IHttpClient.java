/*
 * Contract for camera HTTP clients: open a video or photo transfer, send a control command or an
 * arbitrary request, then pull responses whose content type must contain a given fragment, and
 * finally close.
 */
package org.syrovan.httpclient;

import java.io.Closeable;
import java.io.IOException;

import org.syrovan.config.ControlEnum;
import org.syrovan.exception.MCHttpException;

public interface IHttpClient extends Closeable {

	boolean open(boolean videoFormat, boolean useInternetAddress, boolean initCommand) throws MCHttpException;
	boolean sendCommand(boolean videoFormat, boolean useInternetAddress, ControlEnum zoom, ControlEnum direction) throws MCHttpException;
	boolean sendRequest(String urlString, String customUsername, String customPassword) throws MCHttpException;

	void close() throws IOException;

	MCHttpResponse getResponse(String value) throws MCHttpException;
}
