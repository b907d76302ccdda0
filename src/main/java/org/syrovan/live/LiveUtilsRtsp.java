package org.syrovan.live;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.syrovan.utils.Logger;
import org.syrovan.utils.Utils;

/**
 * JNI Class wrapper for Native C++ LiveUtilsRtsp Class WITHOUT H264 Support, For development
 *
 */
public class LiveUtilsRtsp extends LiveUtilsBase implements ILiveUtilsRtsp {
	private static final String TAG = LiveUtilsRtsp.class.getSimpleName();

	public LiveUtilsRtsp() {
		Logger.debug(TAG,"Constructor");
	}

	/**
	 * Create Rtsp Native Object
	 * @param urlRtsp - Url path 
	 */
	private long liveCreateRtspObject(String urlRtsp) {
		setCppObject(createRtspObject(urlRtsp));
		Logger.debug(TAG,"Create Rtsp Object Pointer="+getCppObject());
		return getCppObject();
	}
	
	/**
	 * Private Set OverTCP for Native Object
	 * @param overTCP - Set OverTCP
	 *  TRUE(1) or 0(FALSE)
	 */
	private void setObjectOverTCP(int overTCP) {
		if(this.getCppObject()!=0) {
			setOverTCP(overTCP, getCppObject());
		} else
			Logger.error(TAG,"setObjectOverTCP object is null");
	}
	
	/**
	 * Private Set Audio Conversion for Native Object
	 * @param convertAudio - Set Audio Conversion
	 *  TRUE or FALSE
	 */
	private void setObjectConvertAudio(int convertAudio) {
		if(this.getCppObject()!=0) {
			setConvertAudio(convertAudio, getCppObject());
		} else
			Logger.error(TAG,"setObjectConvertAudio object is null");
	}

	/**
	 * Private Set Verbosity for Native Object
	 * @param verbosity - Value 0: Least Detail
	 *                  - Value size: High Detail
	 */
	private void setObjectVerbosity(int verbosity) {
		if(this.getCppObject()!=0) {
			setVerbosity(verbosity, getCppObject());
		} else
			Logger.error(TAG,"setObjectVerbosity object is null");
	}

	/**
	 * Private Set Buffer Size for Native Object
	 * @param bufferSize - Buffer size
	 */
	private void setObjectBufferSize(int bufferSize) {
		if(this.getCppObject()!=0) {
			setBufferSize(bufferSize, getCppObject());
		} else
			Logger.error(TAG,"setObjectBufferSize object is null");
	}

	/**
	 * To Start RTSP Object
	 */
	@Override
	public int liveStartRtsp(String url, Boolean overTCP, int verbosity, int bufferSize, boolean modePicture) {
		Logger.debug(TAG,"liveStartRtsp :"+url);
		this.setModePicture(modePicture);
		this.liveCreateRtspObject(url);
		this.setConvertAudio(true);
		this.setObjectConvertAudio(1);
		if(overTCP) {
			Logger.debug(TAG,"liveStartRtsp overTCP :"+overTCP);
			this.setObjectOverTCP(1);
		} else {
			Logger.debug(TAG,"liveStartRtsp overTCP :"+overTCP);
			this.setObjectOverTCP(0);
		}
		this.setObjectVerbosity(verbosity);
		this.setObjectBufferSize(bufferSize);

		this.setAudioBuffers(new LinkedBlockingQueue<LiveFrame>(BUFFER_CAPACITY));
		this.setVideoBuffers(new LinkedBlockingQueue<LiveFrame>(BUFFER_CAPACITY));
		this.setPictureBuffers(new LinkedBlockingQueue<OpenH264Picture>(BUFFER_CAPACITY));

		if(this.getCppObject()!=0) {
			return startRtsp(getCppObject());
		} else {
			Logger.error(TAG,"liveStartRtsp object is null");
			return -1;
		}
	}

	@Override
	public int liveStopRtsp() {
		Logger.debug(TAG,"liveStopRtsp");
		int rtsp_started;
		int i = 0;
		int result = -1;

		try {
			if(this.getCppObject()!=0)
				result = stopRtsp(getCppObject());
			else
				Logger.error(TAG,"liveStopRtsp object is null");

			this.getAudioBuffers().clear();
			this.getVideoBuffers().clear();
			this.getPictureBuffers().clear();

			// Wait up to 5 seconds for the native side to report it has stopped
			for(int j = 0; j < 50; ++j) {
				if(this.getCppObject()!=0){
					rtsp_started = getRtspStarted(getCppObject());
					if (rtsp_started < 0) {
						Logger.error(TAG,"liveStopRtsp getRtspStarted error :"+rtsp_started);
						break;
					}
					if (rtsp_started==0) {
						Logger.info(TAG,"liveStopRtsp getRtspStarted false (not started)");
						break;
					}
				}else{
					Logger.error(TAG,"liveStopRtsp object is null");
					break;
				}

				Utils.sleep(100);
				i += 100;
				if(i%1000 == 0) {
					Logger.info(TAG,"liveStopRtsp Waiting since :"+i);
				}
			}

			this.getAudioBuffers().clear();
			this.getVideoBuffers().clear();
			this.getPictureBuffers().clear();

			Logger.debug(TAG,"liveStopRtsp Stopped");		
		} catch(Exception e) {
			// proceed
			Logger.debug(TAG,"Exception :"+e);
		}

		return result;
	}

	@Override
	public void registerVideoInfoCallback(ILiveCallbackVideoInfo liveVideo) {
		setCallbackVideoInfo(liveVideo);
	}
	
	@Override
	public void registerAudioInfoCallback(ILiveCallbackAudioInfo liveAudio) {
		setCallbackAudioInfo(liveAudio);
	}

	@Override
	public LiveFrame getVideoFrame() {
		LiveFrame frame = null;
		try {
	    	frame = getVideoBuffers().poll(MILLIS_TO_WAIT_ON_READ, TimeUnit.MILLISECONDS);
	    } catch (InterruptedException e) {
			Logger.debug(TAG,"Frame not read :"+e);
	    }
		return frame;		
	}
}
