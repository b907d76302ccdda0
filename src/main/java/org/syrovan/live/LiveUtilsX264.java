/*
 * Wraps a native x264 encoder. Either liveX264EncInit overload creates the base native object and
 * configures it with size, frame rate, bitrate and a start time in milliseconds. Raw frames are
 * then encoded with timestamps, liveX264EncodeFinish returns whatever encoded data remains, and
 * liveX264EncClose closes and deletes the native object. With no native object, the byte-array
 * methods return an empty array and the int methods return -1.
 */
package org.syrovan.live;

import org.syrovan.utils.Logger;

/**
 * JNI Class wrapper for Native C++ LiveUtilsX264 Class Used for Recording purpose
 *
 */
public class LiveUtilsX264 extends LiveUtilsBase implements ILiveUtilsX264 {
	private static final String TAG = LiveUtilsX264.class.getSimpleName();

	public LiveUtilsX264() {
		Logger.debug(TAG,"Constructor");
	}
	
	/**
	 * To Encode raw Frames with timestamp 
	 */
	@Override
	public byte[] liveX264Encode(byte[] frame, int width, int height, long millis) {
		// An empty array, not null, signals a missing native object, so callers cannot tell it
		// apart from an encode that produced no output.
		if(this.getCppObject()!=0)
			return x264Encode(frame,width,height,millis,getCppObject());
		Logger.error(TAG,"liveX264Encode object is null");
		return new byte[0];
	}

	/**
	 * To finish encoding and get the remaining encoded data
	 */
	@Override
	public byte[] liveX264EncodeFinish() {
		if(this.getCppObject()!=0)
			return x264EncodeFinish(getCppObject());
		Logger.error(TAG,"liveX264EncodeFinish object is null");
		return new byte[0];		
	}

	@Override
	public int liveX264EncInit(int width, int height, int framerate, int bitrate, long millis) {
		liveCreateBaseObject();
		if(this.getCppObject()!=0)
			return x264EncInit(width,height,framerate,bitrate, millis, getCppObject());
		Logger.error(TAG,"liveX264EncInit object is null");
		return -1;
	}

	@Override
	public int liveX264EncInit(int width, int height, int framerate, int bitrate) {
		liveCreateBaseObject();
		if(this.getCppObject()!=0)
			return x264EncInit(width,height,framerate,bitrate, System.currentTimeMillis(), getCppObject());
		Logger.error(TAG,"liveX264EncInit object is null");
		return -1;
	}

	@Override
	public int liveX264GetRecordingFrameRate() {
		if(this.getCppObject()!=0)
			return x264GetRecordFrameRate(getCppObject());
		Logger.error(TAG,"liveX264EncClose object is null");
		return -1;
	}
	
	@Override
	public void liveX264EncClose() {
		if(this.getCppObject()!=0) {
			x264EncClose(getCppObject());
			liveDeleteObject();
		} else
			Logger.error(TAG,"liveX264EncClose object is null");
	}
}
