/*
 * Contract for a live-stream session object that holds the stream description, the frame queues
 * and the error state, and is fed through the methods prefixed with object. objectRegisterVideo
 * and objectRegisterAudio take parameters matching the codec, size, frequency, payload, profile
 * and config getters and setters. objectReceiveVideo and objectReceiveAudio deliver encoded
 * payloads with their timing values, and the HTTP methods deliver a response piece by piece.
 */
package org.syrovan.live;

import java.util.concurrent.LinkedBlockingQueue;

public interface ILiveUtils
{

	public abstract void setVideoProps(String videoProps);

	public abstract String getVideoProps();

	public abstract String getVersion();

	public abstract ILiveCallbackHttpHeader getCallbackHttpHeader();

	public abstract ILiveCallbackHttpContent getCallbackHttpContent();

	public abstract ILiveCallbackVideoInfo getCallbackVideoInfo();

	public abstract ILiveCallbackAudioInfo getCallbackAudioInfo();

	/**
	 * Video and audio frames travel as LiveFrame items in separate blocking queues, and decoded
	 * pictures in a queue of OpenH264Picture; each queue can be replaced through its setter.
	 */
	public abstract LinkedBlockingQueue<LiveFrame> getVideoBuffers();

	public abstract LinkedBlockingQueue<LiveFrame> getAudioBuffers();

	public abstract LinkedBlockingQueue<OpenH264Picture> getPictureBuffers();

	/**
	 * The enable flags are boxed Boolean, so a caller can receive null.
	 */
	public abstract Boolean getEnableAudio();

	public abstract Boolean getEnableVideo();

	public abstract String getVideoCodecName();

	public abstract void setVideoCodecName(String videoCodecName);

	public abstract String getAudioCodecName();

	public abstract void setAudioCodecName(String audioCodecName);

	public abstract String getAudioConfig();

	public abstract int getAudioFrequency();

	public abstract int getAudioNumChannel();

	public abstract int getAudioPayload();

	public abstract void setAudioConfig(String audioConfig);

	public abstract int getVideoFrequency();

	public abstract int getVideoHeight();

	public abstract int getVideoPayload();

	public abstract int getVideoProfileLevelId();

	public abstract void setVideoHeight(int videoHeight);

	public abstract int getVideoWidth();

	public abstract void setVideoWidth(int videoWidth);

	public abstract void setVideoPayload(int videoPayload);

	public abstract void setVideoProfileLevelId(int videoProfileLevelId);

	public abstract void setVideoFrequency(int videoFrequency);

	public abstract void setAudioFrequency(int audioFrequency);

	public abstract void setAudioNumChannel(int audioNumChannel);

	public abstract void setAudioPayload(int audioPayload);

	/**
	 * Returns a single audio frame, while getAudioBuffers exposes the whole queue.
	 */
	public LiveFrame getAudioFrame();

	public abstract void setErrorMessage(String errorMessage);

	public abstract void setErrorCode(int errorCode);

	public abstract String getErrorMessage();

	public abstract int getErrorCode();

	public abstract void setPictureBuffers(LinkedBlockingQueue<OpenH264Picture> pictureBuffers);

	/**
	 * This takes level then debug, while liveSetDebugTrace takes mask then level; match the order
	 * at each call.
	 */
	public abstract void setDebugTrace(int levelTrace, int debugTrace);

	public abstract void setAudioBuffers( LinkedBlockingQueue<LiveFrame> audioBuffers );

	public abstract void setEnableVideo( Boolean enableVideo );

	public abstract void setEnableAudio( Boolean enableAudio );

	public abstract void setVideoBuffers(LinkedBlockingQueue<LiveFrame> videoBuffers);

	
	
	public abstract long getCppObject();

	public abstract void setCppObject(long cppObject);
	
	public abstract void objectHttpHeader( String httpHeaderString );

	public abstract void objectHttpStatus( String httpStatusString );

	public abstract void objectHttpContentType( String httpContentTypeString );

	public abstract void objectHttpContentLength( int httpContentLengthInt );

	public abstract void objectHttpContent( byte[] httpContentBytes );

	public abstract void objectSignalError( String msgString, int errInt );

	public abstract void objectRegisterVideo( String videoCodecString, int videoWidth, int videoHeight, int videoFrequency, int videoPayload, int videoProfileLevelId, String videoPropsString );

	public abstract void objectRegisterAudio( String audioCodecString, int audioFrequency, int audioNumChannel, int audioPayload, String audioConfigString );

	/**
	 * This overload adds the marker flag and key-frame flag, and the overload below leaves them
	 * out; both return an int.
	 */
	public abstract int objectReceiveVideo( byte[] abDataBuffer, long timestamp, long ptsGlobal, long itemDuration, long itemContinuity, boolean markerVideo, boolean isKeyFrameBoolean );

	public abstract int objectReceiveAudio( byte[] abDataBuffer, long timestamp, long ptsGlobal, long itemDuration, long itemContinuity );

	public abstract int objectReceiveVideo( byte[] abDataBuffer, long timestamp, long ptsGlobal, long itemDuration, long itemContinuity );

	/**
	 * liveLastError and liveLastErrorMessage are declared separately from getErrorCode and
	 * getErrorMessage; nothing here ties the two pairs together.
	 */
	public abstract int liveLastError();

	public abstract String liveLastErrorMessage();

	public abstract void liveSetDebugTrace( int traceMask, int traceLevel );

}
