package org.syrovan.httpclient;

/**
 * One HTTP document or one multipart part
 */
public class MCHttpResponse {

	/**
	 * The declared length is kept as given and never checked against binary's length.
	 */
	private int contentLength;
	private String contentType;
	private byte[] binary;

	/**
	 * An empty response: length 0, no type and no body.
	 */
	public MCHttpResponse() {
		this.contentLength = 0;
		this.contentType = null;
		this.binary = null;
	}

	public MCHttpResponse(int contentLength, String contentType, byte[] binary) {
		this.contentLength = contentLength;
		this.contentType = contentType;
		this.binary = binary;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public byte[] getBinary() {
		return binary;
	}

	/**
	 * The array is kept as passed, not copied, and getBinary returns that same array.
	 */
	public void setBinary(byte[] binary) {
		this.binary = binary;
	}
}
