package org.syrovan.camera.javascript;

import java.util.Date;

/**
 * Status and result of a request sent for the javascript page, kept until it expires
 */
public class JavascriptRequestResult {
	private Date date;
	private String status;
	private String result = "";

	public JavascriptRequestResult() {
		date = new Date();
	}

	public Date getDate() {
		return date;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
