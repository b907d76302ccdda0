/*
 * Holds the per-stream state that the native wrapper subclasses in this document share: audio and
 * video format details, four callback references, a picture-mode flag and a bitmap. Each value has
 * a plain getter and setter with no validation. The RTSP wrapper, for example, sets the
 * picture-mode flag when it starts a stream and keeps the callbacks passed to its register methods
 * here.
 */
package org.syrovan.live;

import android.graphics.Bitmap;

/**
 * Base native Class to access JNI 
 *
 */
public class LiveUtilsBase extends LiveUtils implements ILiveUtilsBase {
	private static final String TAG = "LiveUtilsBase";
	
	/**
	 * Callbacks start as null and stay null until their setter is called, so a getter can return
	 * null and callers must check before invoking one.
	 */
	private ILiveCallbackAudioInfo callbackAudioInfo = null;
	private ILiveCallbackVideoInfo callbackVideoInfo = null;
	private ILiveCallbackHttpHeader callbackHttpHeader = null;
	private ILiveCallbackHttpContent callbackHttpContent = null;

	/**
	 * Audio format values start as empty strings and zeros, so a reader sees those until a setter
	 * stores real data.
	 */
	private String audioCodecName = "";
	private int audioPayload = 0;
	private int audioNumChannel = 0;
	private int audioFrequency = 0;
	private String audioConfig = "";
	
	/**
	 * Video format values also start as empty strings and zeros until a setter stores real data.
	 */
	private String videoCodecName = "";
	private int videoPayload = 0;
	private int videoWidth = 0;
	private int videoHeight = 0;
	private int videoFrequency = 0;
	private String videoProps = "";

	/**
	 * Unlike the fields around it, this has no explicit initializer, but Java's default still
	 * makes it 0.
	 */
	private int videoProfileLevelId;

	/**
	 * This stays null until setBitmap runs, and the setter keeps the reference it is given without
	 * making a copy.
	 */
	private Bitmap bitmap = null;

	/**
	 * LiveUtilsRtsp.liveStartRtsp sets this from its modePicture argument before it creates the
	 * native RTSP object.
	 */
	private boolean modePicture = false;

	// ############## Constructors
	public LiveUtilsBase() {
		 // Resets the inherited discarded-frame counters to zero. LiveUtilsH264.storePicture adds
		 // one to the video counter each time a full picture buffer forces it to drop the oldest
		 // picture.
		 setVideoFramesDiscarded(0);
		 setAudioFramesDiscarded(0);
	}

	
	@Override
	public ILiveCallbackVideoInfo getCallbackVideoInfo() {
		return callbackVideoInfo;
	}

	@Override
	public void setCallbackVideoInfo(ILiveCallbackVideoInfo callbackVideoInfo) {
		this.callbackVideoInfo = callbackVideoInfo;
	}

	@Override
	public ILiveCallbackAudioInfo getCallbackAudioInfo() {
		return callbackAudioInfo;
	}

	@Override
	public void setCallbackAudioInfo(ILiveCallbackAudioInfo callbackAudioInfo) {
		this.callbackAudioInfo = callbackAudioInfo;
	}

	@Override
	public String getAudioCodecName() {
		return audioCodecName;
	}

	@Override
	public void setAudioCodecName(String audioCodecName) {
		this.audioCodecName = audioCodecName;
	}

	@Override
	public int getAudioPayload() {
		return audioPayload;
	}

	@Override
	public void setAudioPayload(int audioPayload) {
		this.audioPayload = audioPayload;
	}

	@Override
	public int getAudioNumChannel() {
		return audioNumChannel;
	}

	@Override
	public void setAudioNumChannel(int audioNumChannel) {
		this.audioNumChannel = audioNumChannel;
	}

	@Override
	public int getAudioFrequency() {
		return audioFrequency;
	}

	@Override
	public void setAudioFrequency(int audioFrequency) {
		this.audioFrequency = audioFrequency;
	}

	@Override
	public String getAudioConfig() {
		return audioConfig;
	}

	@Override
	public void setAudioConfig(String audioConfig) {
		this.audioConfig = audioConfig;
	}

	@Override
	public String getVideoCodecName() {
		return videoCodecName;
	}

	@Override
	public void setVideoCodecName(String videoCodecName) {
		this.videoCodecName = videoCodecName;
	}

	@Override
	public int getVideoPayload() {
		return videoPayload;
	}

	@Override
	public void setVideoPayload(int videoPayload) {
		this.videoPayload = videoPayload;
	}

	@Override
	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	@Override
	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	@Override
	public int getVideoFrequency() {
		return videoFrequency;
	}

	@Override
	public void setVideoFrequency(int videoFrequency) {
		this.videoFrequency = videoFrequency;
	}

	@Override
	public String getVideoProps() {
		return videoProps;
	}

	@Override
	public void setVideoProps(String videoProps) {
		this.videoProps = videoProps;
	}

	@Override
	public int getVideoProfileLevelId() {
		return videoProfileLevelId;
	}

	@Override
	public void setVideoProfileLevelId(int videoProfileLevelId) {
		this.videoProfileLevelId = videoProfileLevelId;
	}


	@Override
	public ILiveCallbackHttpHeader getCallbackHttpHeader() {
		return callbackHttpHeader;
	}

	@Override
	public void setCallbackHttpHeader(ILiveCallbackHttpHeader callbackHttpHeader) {
		this.callbackHttpHeader = callbackHttpHeader;
	}

	@Override
	public ILiveCallbackHttpContent getCallbackHttpContent() {
		return callbackHttpContent;
	}

	@Override
	public void setCallbackHttpContent(ILiveCallbackHttpContent callbackHttpContent) {
		this.callbackHttpContent = callbackHttpContent;
	}

	public boolean isModePicture() {
		return modePicture;
	}

	public void setModePicture(boolean modePicture) {
		this.modePicture = modePicture;
	}


	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
