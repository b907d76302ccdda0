package org.syrovan.notification;

import android.graphics.Bitmap;

import org.syrovan.utils.IntegerUtils;

/*
 * One entry of the notification history
 */
public class NotificationItem {
	private static final String TAG = NotificationItem.class.getSimpleName();

	private String title;
	private String contentSummary;
	private String contentText;
	private String dateString;	// yyyy.MM.dd HH:mm:ss
	private int originalId;		// the notification category
	private String url;
	private Bitmap bitmap;

	public NotificationItem() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentSummary() {
		return contentSummary;
	}

	public void setContentSummary(String contentSummary) {
		this.contentSummary = contentSummary;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public int getOriginalId() {
		return originalId;
	}

	public void setOriginalId(int originalId) {
		this.originalId = originalId;
	}

	public void setOriginalId(String originalId) {
		this.originalId = IntegerUtils.parse(originalId);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
