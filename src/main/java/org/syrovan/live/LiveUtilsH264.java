package org.syrovan.live;

import java.util.concurrent.TimeUnit;

import org.syrovan.camera.exceptions.CPPObjectNullException;
import org.syrovan.config.Config;
import org.syrovan.utils.Logger;

/**
 * JNI Class wrapper for Native C++ LiveUtilsH264 Class Used for RTSP Streaming
 *
 */
public class LiveUtilsH264 extends LiveUtilsRtsp implements ILiveUtilsH264 {
	private static final String TAG = LiveUtilsH264.class.getSimpleName();

	public LiveUtilsH264() {
		Logger.debug(TAG,"Constructor");
	}
	
	/**
	 * To Decode H264 video frame
	 */
	@Override
	public byte[] liveOpenH264Decode(byte[] h264Frame) {
		if(this.getCppObject()!=0)
			return openH264Decode(h264Frame,getCppObject());
		Logger.error(TAG,"liveOpenH264Decode object is null");
		return new byte[0];
	}

	/**
	 * To Encode raw Frames to H264 video frame
	 */
	@Override
	@Deprecated
	public byte[] liveOpenH264Encode(byte[] frame, int width, int height) {
		if(this.getCppObject()!=0)
			return openH264Encode(frame, width, height, getCppObject());
		Logger.error(TAG,"liveOpenH264Encode object is null");
		return new byte[0];
	}

	@Override
	public int[] liveOpenH264DecodeToRgb(byte[] h264Frame) throws CPPObjectNullException {
		if(this.getCppObject()!=0) {
			return openH264DecodeToRgb(h264Frame,getCppObject());
		}else{
			Logger.error(TAG, "liveOpenH264DecodeToRgb object is null");
			throw new CPPObjectNullException("liveOpenH264DecodeToRgb object is null");
		}
	}

	/**
	 * To init H264 Dec object with out any Config
	 */
	@Override
	public int liveOpenH264DecInit() {
		if(this.getCppObject()!=0)
			return openH264DecInit(getCppObject());
		Logger.error(TAG,"liveOpenH264DecInit object is null");
		return -1;
	}	
	
	@Override
	public int liveOpenH264EncInit(int width, int height, int framerate, int bitrate) {
		liveCreateBaseObject();
		if(this.getCppObject()!=0)
			return openH264EncInit(width,height,framerate,bitrate, getCppObject());
		Logger.error(TAG,"liveOpenH264EncInit object is null");
		return -1;
	}
	
	@Override
	public void liveOpenH264DecClose() {
		if(this.getCppObject()!=0)
			openH264DecClose(getCppObject());
		else
			Logger.debug(TAG,"liveOpenH264DecClose object is null");
	}	

	@Override
	public void liveOpenH264EncClose() {
		if(this.getCppObject()!=0) {
			openH264EncClose(getCppObject());
			liveDeleteObject();
		} else
			Logger.debug(TAG,"liveOpenH264EncClose object is null");
	}	

	/**
	 * Store a picture in the PictureBuffer
	 */
	@Override
	public int storePicture(OpenH264Picture openH264Picture) {
		try {
			if(!getPictureBuffers().offer(openH264Picture, MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS)) {
				if(Config.getInstanceDiscardVideoFrames()){
					// Throw the old frame away and put the new one at the end.
					getPictureBuffers().poll(MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS);
					Logger.debug(TAG,"Video Frame Discarded");
					this.setVideoFramesDiscarded(this.getVideoFramesDiscarded()+1);
					getPictureBuffers().offer(openH264Picture, MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS);
				}
			}
		} catch (InterruptedException e) {
			Logger.debug(TAG,"Video Frame not written :"+e);
			return -1;
		}
	    return 0;
	}

	/**
	 * Read the oldest picture in the PictureBuffer
	 * null will return if no pictures.
	 */
	@Override
	public OpenH264Picture retrievePicture() {
		OpenH264Picture openH264Picture = null;
		try {
	    	openH264Picture = getPictureBuffers().poll(MILLIS_TO_WAIT_ON_READ, TimeUnit.MILLISECONDS);
	    } catch (InterruptedException e) {
			Logger.debug(TAG,"Video Frame not written :"+e);
	    	// Interrupted: return null to the caller.
	    }

	    return openH264Picture;
	}
}
