package org.syrovan.config;

import java.io.Serializable;

public class CameraURL implements Serializable {
	private static final String TAG = CameraURL.class.getSimpleName();

	private String initUrl;		// called once before the stream, "" when none
	private String url;
	private Integer width;
	private Integer height;

	public CameraURL(String initUrl, String url, Integer width, Integer height) {
		this.initUrl=initUrl;
		this.url=url;
		this.width=width;
		this.height=height;
	}

	public String getInitUrl() {
		return initUrl;
	}

	public String getUrl() {
		return url;
	}

	public Integer getWidth() {
		return width;
	}

	public Integer getHeight() {
		return height;
	}
}
