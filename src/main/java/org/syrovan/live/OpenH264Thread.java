/*
 * Decodes the incoming H.264 frames of one session on its own thread, taking frames from the RTSP
 * object and handing pictures back to it. Each frame is prefixed and written to the LibAV output
 * or the raw recorder under frameLock. It is then decoded to int pixels and stored as an
 * OpenH264Picture for the display loop in OpenH264Codec to retrieve. The loop ends when stopPlay
 * clears active, when the decoder reports its native object missing, or when no frame arrives for
 * longer than the configured seconds.
 */
package org.syrovan.live;

import org.syrovan.camera.exceptions.CPPObjectNullException;
import org.syrovan.config.Config;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.ThreadUtils;
import org.syrovan.utils.Utils;

public class OpenH264Thread extends Thread implements ILiveCodec {

	private static final String TAG = OpenH264Thread.class.getSimpleName();

	// Convert To Bitmap
	public static final Boolean CONVERT_TO_BITMAP = true;

	// Max Time to wait on stop, in milliseconds
	public static final int SLEEP_ON_STOP = 20;

	private LiveUtilsH264 liveRtspObject = null;
	private LiveUtilsLibAV liveLibAVObject = null;
	/**
	 * Volatile so that a clear from stopPlay on another thread is seen by the loop.
	 */
	private volatile Boolean active = true;

	/**
	 * Serialises frame writes with the closing of the outputs in stopPlay, so a write in progress
	 * finishes before its stream is closed.
	 */
	private final Object frameLock = new Object();

	private long lastActiveTime = 0;
	
	private int videoWidth = 0;
	private int videoHeight = 0;
	private int viewWidth = 0;
	private int viewHeight = 0;
	
	private LiveRecorderStream liveRecorderStream = null;

	public OpenH264Thread(LiveUtilsH264 liveRtspObject, LiveUtilsLibAV liveLibAVObject,
			int videoWidth, int videoHeight, int viewWidth, int viewHeight,
			LiveRecorderStream liveRecorderStream) {
		
		Logger.debug(TAG, "OpenH264Thread V-W : "+videoWidth+"/"+videoHeight+" - "+viewWidth+"/"+viewHeight);

		this.liveRtspObject = liveRtspObject;
		this.liveLibAVObject = liveLibAVObject;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.liveRecorderStream = liveRecorderStream;
		
		active = true;

		lastActiveTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
		Logger.debug(TAG, "Thread Start");

		lastActiveTime = System.currentTimeMillis();

		do {

			// Unblocking call :
			LiveFrame frame = liveRtspObject.getVideoFrame();

			if (frame != null) {
				// Update of last Time, i.e : connection has been established :
				lastActiveTime = System.currentTimeMillis();

				// Prefixed like the headers in OpenH264Codec.sendHeader before being recorded and
				// decoded.
				byte[] byteBuffer = Utils.addPrefix(frame.getBytes());
				
				synchronized (frameLock) {
				if ( Config.getInstanceUseLibAV() ) {
					
					if ( liveLibAVObject != null ) {
						// Microseconds; the long literal keeps the product from overflowing int.
						// For example, 3 s and 250000 us give 3250000.
						long presentationTimeUs = frame.getTv_sec() * 1000000L + frame.getTv_usec();
						Logger.debug(TAG, "presentationTimeUs : " + presentationTimeUs);
						liveLibAVObject.liveWriteLibAVVideo(byteBuffer, byteBuffer.length, presentationTimeUs, 0);
					}
					
				} else {
				
					if ( liveRecorderStream != null ) {
						try {
							liveRecorderStream.write(byteBuffer);
						} catch (Exception e) {
						}
					}
				}
					
				}
				if (CONVERT_TO_BITMAP) {
					
					// Stays empty if the decoder reports its native object null, so no picture is
					// stored and the loop stops.
					int[] intBuffer = new int[]{};
					try {
						intBuffer = liveRtspObject.liveOpenH264DecodeToRgb(byteBuffer);
					} catch (CPPObjectNullException e) {
						active = false;
					}
					
					// A null or empty result means no picture was ready for this frame.
					if ( intBuffer != null && intBuffer.length > 0 ) {
						OpenH264Picture openH264Picture = new OpenH264Picture(intBuffer);
						liveRtspObject.storePicture(openH264Picture);
					}
					
				} else {
					
					byte[] outputByteBuffer = liveRtspObject.liveOpenH264Decode(byteBuffer);
					
					if ( outputByteBuffer != null && outputByteBuffer.length > 0 ) {
						OpenH264Picture openH264Picture = new OpenH264Picture(outputByteBuffer);
						liveRtspObject.storePicture(openH264Picture);
					}
				}
					
			} else {
				// Same whole-second timeout as the display loop, measured from the last frame
				// received.
				long secondsFromActive = (System.currentTimeMillis() - lastActiveTime)/1000;
				if (secondsFromActive > Config.getInstanceRtspNothingMaxSeconds()) {
					Logger.debug(TAG, "Nothing received - Consider changing TCP/UDP Mode : "+secondsFromActive + "s");
					active = false; 
				} 
			}

		} while (active);

		Logger.debug(TAG, "Thread End");
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}
	
	/* (non-Javadoc)
	 * @see org.syrovan.live.ILiveCodec#stopPlay()
	 */
	@Override
	public int stopPlay() {
		// Returns 0 when there is no LibAV output, the LibAV close result otherwise, or -1 if
		// closing threw. The join waits only SLEEP_ON_STOP milliseconds, and the lock then keeps a
		// write in progress from overlapping the close.
		int ret = 0;

		active = false;

		try {
			Logger.debug(TAG, "stopPlay OpenH264Thread Join");
			ThreadUtils.join(this, SLEEP_ON_STOP);
			Logger.debug(TAG, "stopPlay OpenH264Thread Done");
		} catch (Exception e) {
			Logger.error(TAG, "stopPlay OpenH264Thread Join Exception :" + e);
		}

		synchronized (frameLock) {

     	try { 
     		if ( liveRecorderStream != null ) {
     			CloseUtils.close(liveRecorderStream);
     			liveRecorderStream = null;
     		}
     	} catch (Exception f) {
     		Logger.error(TAG, "stopPlay Close liveRecorderStream Exception :" + f);
     	}
     	
      	try {
      		if (liveLibAVObject != null) {
      			ret = liveLibAVObject.liveLibAVClose();
      			liveLibAVObject = null;
      		}
      	} catch (Exception h) {
      		Logger.error(TAG, "stopPlay Close liveLibAVObject Exception :" + h);
      		ret = -1;
      	}

		}

		return ret;
	}


}
