/*
 * Wraps a native LibAV object used to write a media file. liveLibAVInit creates the native object
 * from a file name and must run first, because every other method checks the stored native pointer
 * and returns -1 with an error log while it is 0. After init, the video and audio streams are
 * configured, then buffers are written with start and end times, and liveLibAVClose closes the
 * native side and deletes the object.
 */
package org.syrovan.live;

import org.syrovan.utils.Logger;

/**
 * JNI Class wrapper for Native C++ LiveUtilsLibAV Class
 */
public class LiveUtilsLibAV extends LiveUtilsBase implements ILiveUtilsLibAV {
	private static final String TAG = LiveUtilsLibAV.class.getSimpleName();

	public LiveUtilsLibAV() {
		Logger.debug(TAG,"Constructor");
	}

	/**
	 * Create LibAV Native Object
	 */
	private long liveCreateLibAVObject(String filename, int withAudio) {
		// The pointer from the native call becomes this object's stored handle; 0 means creation
		// failed, which liveLibAVInit turns into -1.
		setCppObject(createLibAVObject(filename, withAudio));
		Logger.debug(TAG,"Create LibAV Object Pointer="+getCppObject());
		return getCppObject();
	}

	/**
	 * To init LiveUtilsLibAV object
	 */
	@Override
	public int liveLibAVInit(String filename, int withAudio) {
		liveCreateLibAVObject(filename,withAudio);
		if(this.getCppObject()!=0)
			return 0;
		Logger.error(TAG,"liveCurlInit object is null");
		return -1;
	}

	@Override
	public int liveLibAVInitVideo(int bitRate, int width, int height) {
		if(this.getCppObject()!=0)
			return initLibAVVideo(getCppObject(), bitRate, width, height);
		Logger.error(TAG,"liveCurlInit object is null");
		return -1;
	}
	
	@Override
	public int liveLibAVInitAudio(String audioType, int channels, int samplesPerSec, int bitsPerSample) {
		if(this.getCppObject()!=0)
			return initLibAVAudio(getCppObject(), audioType, channels, samplesPerSec, bitsPerSample);
		Logger.error(TAG,"liveCurlInit object is null");
		return -1;
	}

	@Override
	public int liveLibAVClose() {	
		Logger.debug(TAG,"liveLibAVClose");
		if(this.getCppObject()!=0) {
			closeLibAV(getCppObject());
			// The return value comes from liveDeleteObject, not from closeLibAV, whose result is
			// discarded.
			return liveDeleteObject();
		}
		Logger.error(TAG,"liveCurlClose object is null");
		return -1;
	}

	@Override
	public int liveWriteLibAVVideo(byte[] buffer, int len, long startTime, long endTime) {
		if(this.getCppObject()!=0)
			return writeLibAVVideo(getCppObject(), buffer, len, startTime, endTime);
		Logger.error(TAG,"liveWriteLibAVVideo object is null");
		return -1;
	}
	
	@Override
	public int liveWriteLibAVVideoDirect(byte[] buffer, int len, long startTime, long endTime) {
		if(this.getCppObject()!=0)
			return writeLibAVVideoDirect(getCppObject(), buffer, len, startTime, endTime);
		Logger.error(TAG,"liveWriteLibAVVideoDirect object is null");
		return -1;
	}

	@Override
	public int liveWriteLibAVAudio(byte[] buffer, int len, long startTime, long endTime) {
		if(this.getCppObject()!=0)
			return writeLibAVAudio(getCppObject(), buffer, len, startTime, endTime);
		Logger.error(TAG,"liveWriteLibAVAudio object is null");
		return -1;
	}
}
