/*
 * Base for the Java side of a native streaming library: it declares the JNI methods, loads the
 * library once per class load and keeps a native handle in cppObject. Audio and video frames
 * handed to objectReceiveAudio and objectReceiveVideo go into bounded queues, from which consumers
 * poll with short timeouts. When a queue is full and discarding is enabled in Config, the frame at
 * the head may be dropped to make room, but only if it is neither a header nor a full frame.
 * Frames are queued only after objectRegisterAudio or objectRegisterVideo found a registered info
 * callback and set the matching enable flag. Error state is kept both per object and in static
 * fields.
 */
package org.syrovan.live;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.syrovan.config.Config;
import org.syrovan.utils.H264Utils;
import org.syrovan.utils.Logger;

abstract public class LiveUtils implements ILiveUtils, ILiveDiscarded {
	
	/**
	 * The handle returned by createBaseObject is kept in cppObject and passed back to getLastError
	 * and getLastErrorMessage.
	 */
	protected native void nativeInit();
	protected native int deleteObject( long object );
	protected native long createBaseObject();
	protected native long createCurlObject( String url, String username, String password, int connectionTimeOut, int readTimeOut, int flag );
	protected native int setConvertAudio( int convertAudio, long object );
	protected native long createRtspObject( String url );
	protected native int openCurl( long object );
	protected native int closeCurl( long object );
	protected native int startCurl( long object );
	protected native int stopCurl( long object );
	protected native int startRtsp( long object );
	protected native int stopRtsp( long object );
	protected native int getRtspStarted( long object );
	protected native int initLibAVAudio( long object, String audioType, int channels, int samplesPerSec, int bitsPerSample );
	protected native int initLibAVVideo( long object, int bitRate, int width, int height );
	protected native long createLibAVObject( String filename, int withAudio );
	protected native int closeLibAV( long object );
	protected native int openH264EncInit( int width, int heigth, int bitrate, int frameRate, long pointer );
	protected native int openH264EncClose( long object );
	@Deprecated
	protected native byte[] openH264Encode( byte[] data, int width, int height, long pointer);
	protected native int x264EncInit( int width, int heigth, int bitrate, int frameRate, long duration, long pointer);
	protected native int x264EncClose( long pointer );
	protected native byte[] x264Encode( byte[] data, int width, int height, long pointer, long duration );
	protected native byte[] x264EncodeFinish( long pointer );
	protected native int x264GetRecordFrameRate( long pointer );
	protected native int openH264DecInit( long pointer );
	protected native int openH264DecClose( long pointer );
	protected native int[] openH264DecodeToRgb( byte[] data, long duration );
	protected native byte[] openH264Decode( byte[] data, long duration );
	protected native int writeLibAVAudio( long object, byte[] data, int mSec, long sec, long uSec );
	protected native int writeLibAVVideo( long object, byte[] data, int mSec, long sec, long uSec );
	protected native int writeLibAVVideoDirect( long object, byte[] data, int mSec, long sec, long uSec );
	protected native String getVersionApi();
	protected native String getVersionAbi();
	protected native int setVerbosity( int verbose, long object );
	@Override
	public native void setDebugTrace( int debug, int trace );
	protected native int setOverTCP( int overTCP, long object );
	protected native String getLastErrorMessage( long object );
	protected native int getLastError( long object );
    protected native int setBufferSize( int bufferSize, long object );
    /**
     * LiveScript.renderPicture calls these static converters; each fills rgb with one int per
     * pixel of a width by heigh frame.
     */
    public static native int YUV420pToRGBA8888( byte []yuv, int width, int heigh, int []rgb );
	public static native int YUV420pToARGB8888( byte []yuv, int width, int heigh, int []rgb );
	public static native int YUV420spToRGBA8888( byte []yuv, int width, int heigh, int []rgb );
	public static native int YUV420spToARGB8888( byte []yuv, int width, int heigh, int []rgb );
	public static native int YUVNV21ToARGB( byte []yuv, int width, int heigh, int []rgb );
	
    private static final String TAG = "LiveUtils";
    
    public static final boolean EXTRA_DEBUG = false;
	
	private static  String LIB_NAME = "MCRTSPClient";
	private String libAVInitMutex = "libAVInitMutex";
	private String libAVIOMutex = "libAVIOMutex";
	/**
	 * The native handle, 0 when there is none; liveCreateBaseObject sets it and liveDeleteObject
	 * zeroes it.
	 */
	private long cppObject;
	private Boolean enableVideo;
	private Boolean enableAudio;
	private Boolean convertAudio;
	private String errorMessage;
	private int errorCode;
	private LinkedBlockingQueue<LiveFrame> audioBuffers;
	/**
	 * Counts of frames dropped from a full queue; only the receive methods increment them.
	 */
	private int videoFramesDiscarded;
	private int audioFramesDiscarded;
    private LinkedBlockingQueue<LiveFrame> videoBuffers;
    private LinkedBlockingQueue<OpenH264Picture> pictureBuffers;
	/**
	 * Static error state shared by all instances; liveSignalError writes it without taking a lock.
	 */
	private static int globalErrorCode;
	private static String globalErrorMessage = "";
	/**
	 * Each of the three queues holds at most this many frames; further offers wait and then fail.
	 */
	public static final int BUFFER_CAPACITY = 10;
	/**
	 * Producers wait at most 1 ms per offer or poll, so a slow consumer holds up frame delivery
	 * only briefly; readers wait up to 10 ms before returning null.
	 */
	public static final int MILLIS_TO_WAIT_ON_WRITE = 1;
	public static final int MILLIS_TO_WAIT_ON_READ = 10;
	static {

		// The library must be loaded before any native method is called; nativeInit then runs once
		// per class load on a LiveUtilsBase instance.
		System.loadLibrary( LIB_NAME );
		(new LiveUtilsBase()).nativeInit();
		
	} // static
	
	public LiveUtils() {
		
		Logger.debug( TAG, "Constructor" );
		// Queues and flags are created here, so both media start disabled until they are
		// registered.
		init();

	} // LiveUtils
	
	/**
	 * The getters and setGlobalErrorCode lock on whatever string globalErrorMessage holds at that
	 * moment, while setGlobalErrorMessage locks on the class and on the new string.
	 */
	public static String getGlobalErrorMessage() { synchronized( globalErrorMessage ) { return globalErrorMessage; } }
	public static synchronized void setGlobalErrorMessage( String errMsg ) { synchronized( errMsg ) { globalErrorMessage = errMsg; } }
	public static int getGlobalErrorCode() { synchronized( globalErrorMessage ) {return globalErrorCode;} }
	public static void setGlobalErrorCode( int errCode ) { synchronized( globalErrorMessage ) {globalErrorCode = errCode; } }
	
	/**
	 * Sets the static message and code together, without any lock.
	 */
	public static void liveSignalError( String msg, int code) {
		
		globalErrorMessage = msg;
		globalErrorCode = code;
		
	} // liveSignalError
	
	@Override
	public String getVersion() { return LiveUtils.this.getVersionAbi(); }
	@Override
	public void objectSignalError( String msg, int code ) { errorMessage = msg; errorCode = code; }
	private void init() {
		
		// The bound keeps a stalled reader from piling up more than ten frames per queue.
		audioBuffers = new LinkedBlockingQueue<>( BUFFER_CAPACITY );
		videoBuffers = new LinkedBlockingQueue<>( BUFFER_CAPACITY );
		pictureBuffers = new LinkedBlockingQueue<>( BUFFER_CAPACITY );
    	enableVideo = enableAudio = false;
    	// Defaults to true, so A-law and u-law names are reported as PCM unless
    	// setConvertAudio(false) is called before registration.
    	convertAudio = true;
    	errorCode = 0;
    	errorMessage = "";

    	videoFramesDiscarded = audioFramesDiscarded = 0;
		
	} // init

    /**
     * Returns 0 when audio is disabled, when the frame was queued and also when it was dropped; it
     * returns -1 only if the thread is interrupted while waiting.
     */
    @Override
	public int objectReceiveAudio( byte[] data, long size, long frameSize, long seconds, long microSeconds ) {

		if ( enableAudio ) {

		LiveFrame frame = new LiveFrame( data, size, frameSize, seconds, microSeconds );

		try {

    		if ( !audioBuffers.offer( frame, MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS ) ) {

				// The queue stayed full for 1 ms. With discarding on, the head is removed only if
				// it is neither a header nor a full frame; the new frame is then offered once more
				// either way, and if that times out too it is lost and 0 is still returned.
				if( Config.getInstanceDiscardAudioFrames() ) {

					LiveFrame f;
					f = audioBuffers.peek();
					if ( f!= null && !f.isHeader() && !f.isFullFrame() ) {

						f = audioBuffers.poll( MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS );
						Logger.debug( TAG, "Audio Frame Discarded");
						setAudioFramesDiscarded( getAudioFramesDiscarded() + 1 );

					} // if

    				audioBuffers.offer( frame, MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS );

				} // if

    		} // if

    	} catch ( java.lang.InterruptedException err ) {

    		Logger.debug( TAG, "Audio Frame not written :" + err );
    		return -1;

    	} // try
		
		} // if
		  
		  return 0;

	} // objectReceiveAudio
	
    /**
     * Follows the same return contract as the audio path, but the caller supplies header and
     * fullFrame.
     */
    @Override
	public int objectReceiveVideo( byte[] data, long size, long frameSize, long seconds, long microSeconds, boolean header, boolean fullFrame ) {

		if ( enableVideo ) {

			LiveFrame frame = new LiveFrame( data, size, frameSize, seconds, microSeconds, header, fullFrame );
	    	
	    	try {

	    		if ( !videoBuffers.offer( frame, MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS ) ) {

	    			if ( Config.getInstanceDiscardVideoFrames() ) {
	
					LiveFrame f;
					f = videoBuffers.peek();
					// Unlike the audio path, the retry happens only after the head was removed; if
					// the head is a header or a full frame, the new frame is dropped and the
					// queued header or key frame is kept.
					if ( f!= null && !f.isHeader() && !f.isFullFrame() ) {

						f = videoBuffers.poll( MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS );
						Logger.debug( TAG, "Video Frame Discarded");
						setVideoFramesDiscarded( getVideoFramesDiscarded() + 1 );
						videoBuffers.offer( frame, MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS );

					} // if

	    			} // if

				} // if

	    	} catch ( java.lang.InterruptedException err ) {

	    		Logger.debug( TAG, "Video Frame not written :" + err );
	    		return -1;

	    	} // try
			
		} // if

		return 0;

	} // objectReceiveVideo

	/**
	 * Derives the flags from the payload: header from H264Utils.isHeader and fullFrame from
	 * H264Utils.isIDR.
	 */
	@Override
	public int objectReceiveVideo( byte[] data, long size, long frameSize, long seconds, long microSeconds ) { return objectReceiveVideo( data, size, frameSize, seconds, microSeconds, H264Utils.isHeader( data ), H264Utils.isIDR(data) ); }
	@Override
	public LiveFrame getAudioFrame() {

		LiveFrame frame = null;
    	
    	try {

    		frame = audioBuffers.poll( MILLIS_TO_WAIT_ON_READ, TimeUnit.MILLISECONDS );

    	} catch( java.lang.InterruptedException err ) {

    		Logger.debug( TAG, "Frame not read :" + err );

    	} // try
		
    	return frame;

	} // getAudioFrame
	
	@Override
	public Boolean getEnableAudio() { return enableAudio; }
	@Override
	public void setEnableAudio( Boolean enable ) { enableAudio = enable; }
	@Override
	public Boolean getEnableVideo() { return enableVideo; }
	@Override
	public void setEnableVideo( Boolean enable ) { enableVideo = enable; }
	/**
	 * Stores the new native handle in cppObject, which the error queries and liveDeleteObject
	 * read.
	 */
	protected long liveCreateBaseObject() {
		
		cppObject = createBaseObject();
		Logger.debug( TAG, "Create Base Object Pointer=" + cppObject );
		return cppObject;

	} // liveCreateBaseObject
	
	/**
	 * The field is zeroed before the native delete so no later call sees the freed handle; a
	 * second call logs and returns -1.
	 */
	protected int liveDeleteObject() {

		int result = -1;

		if ( cppObject != 0 ) {

			long cppObjectTemp = cppObject;
			cppObject = 0;
			result = deleteObject( cppObjectTemp );

		} else {

			Logger.error( TAG, "liveDeleteObject object is null" );

		} // if
		
		return result;

	} // liveDeleteObject
	
	@Override
	public void liveSetDebugTrace( int debug, int trace ) { setDebugTrace( debug, trace ); }; 
    
	@Override
	public String liveLastErrorMessage() {
		
		String err = "";

		if ( cppObject != 0 ) {

			err = getLastErrorMessage( cppObject );

		} else {

			Logger.error( TAG, "liveLastErrorMessage object is null" );

		} // if
		
		return err;

	} // liveLastErrorMessage
	
	@Override
	public int liveLastError() {
		
		int err = -1;

		if ( cppObject != 0 ) {

			err = getLastError( cppObject );

		} else {

			Logger.error( TAG, "liveLastError object is null" );

		} // if
		
		return err;

	} // liveLastError
	
	@Override
	public String getErrorMessage() {
		
		return errorMessage;

	} // getErrorMessage
	
	@Override
	public void setErrorMessage( String errorMessage ) {
		
		this.errorMessage = errorMessage;

	} // setErrorMessage
	
	@Override
	public int getErrorCode() {
		
		return errorCode;

	} // getErrorCode
	
	@Override
	public void setErrorCode( int errorCode ) {
		
		this.errorCode = errorCode;

	} // setErrorCode

	/**
	 * Each HTTP value is forwarded only when the matching callback object is set, and is ignored
	 * otherwise.
	 */
	@Override
	public void objectHttpHeader( String httpHeader ) { if ( getCallbackHttpHeader() != null ) { getCallbackHttpHeader().setHttpHeader( httpHeader ); }; }
	@Override
	public void objectHttpStatus( String httpStatus ) { if ( getCallbackHttpHeader() != null ) { getCallbackHttpHeader().setHttpStatus( httpStatus ); }; }
	@Override
	public void objectHttpContentType( String httpContentType ) { if ( getCallbackHttpHeader() != null ) { getCallbackHttpHeader().setHttpContentType( httpContentType ); }; }
	@Override
	public void objectHttpContentLength( int httpContentLength ) { if ( getCallbackHttpHeader() != null ) { getCallbackHttpHeader().setHttpContentLength( httpContentLength ); }; }
	@Override
	public void objectHttpContent( byte[] httpContent ) { if ( getCallbackHttpContent() != null ) { getCallbackHttpContent().setHttpContent( httpContent ); }; }
	/**
	 * Stores the stream description and then enables audio queueing only if an audio info callback
	 * exists. The flag is set before the callback runs, so frames are accepted from that point on.
	 * Without a callback audio stays disabled and objectReceiveAudio ignores every frame.
	 */
	@Override
	public void objectRegisterAudio( String codecName, int payload, int numChannel, int frequency, String fmtp ) {
		
		// Names are compared case-insensitively, so "pcmu" or "PCMA" become "PCM", while a name
		// such as "AAC" passes unchanged.
		Logger.debug( TAG, "objectRegisterAudio :" + codecName );
		// A-law / u-law codec names are reported as plain PCM when audio conversion is enabled
		if ( getConvertAudio() ) { if ( codecName.toLowerCase().equals( "PCM_ALAW".toLowerCase() ) || codecName.toLowerCase().equals( "PCMA".toLowerCase() ) || codecName.toLowerCase().equals( "PCM_ULAW".toLowerCase() ) || codecName.toLowerCase().equals( "PCMU".toLowerCase() ) ) { codecName = "PCM"; }; Logger.debug( TAG, "objectRegisterAudio :" + codecName + " after modification" ); }; // if convert audio
		Logger.debug( TAG, "objectRegisterAudio - Payload : " + payload + " - Channels : " + numChannel + " - Frequency : " + frequency + " - Props : " + fmtp );
		setAudioCodecName( codecName );
		setAudioPayload( payload );
		setAudioNumChannel( numChannel );
		setAudioFrequency( frequency );
		setAudioConfig( fmtp );
		setEnableAudio( false );
		ILiveCallbackAudioInfo callbackAudioInfo = getCallbackAudioInfo();
		if ( callbackAudioInfo != null ) {

			Logger.debug( TAG, "objectRegisterAudio Callback :" + codecName );
			setEnableAudio( true );
			callbackAudioInfo.audioInfo( codecName, payload, numChannel, frequency, fmtp );

		} // if

	} // objectRegisterAudio

	/**
	 * Mirrors objectRegisterAudio: video frames are queued only if a video info callback is
	 * registered when this runs, and the codec name is stored as given.
	 */
	@Override
	public void objectRegisterVideo( String codecName, int payload, int width, int height, int frequency, int profile, String sprops ) {
		
		Logger.debug( TAG, "objectRegisterVideo :" + codecName );
		setVideoCodecName( codecName );
		setVideoPayload( payload );
		setVideoWidth( width );
		setVideoHeight( height );
		setVideoFrequency( frequency );
		setVideoProfileLevelId( profile );
		setVideoProps( sprops );
		setEnableVideo( false );
		ILiveCallbackVideoInfo callbackVideoInfo = getCallbackVideoInfo();
		if ( callbackVideoInfo != null ) {

			Logger.debug( TAG, "objectRegisterVideo Callback :" + codecName );
			setEnableVideo( true );
			callbackVideoInfo.videoInfo( codecName, payload, width, height, frequency, profile, sprops );

		} // if

	} // objectRegisterVideo

	@Override
	public long getCppObject() { return cppObject; }
	@Override
	public void setCppObject( long cppObject ) { this.cppObject = cppObject; }
	/**
	 * A replacement queue takes effect on the next receive or read; BUFFER_CAPACITY applies only
	 * to the queues made in init.
	 */
	@Override
	public LinkedBlockingQueue<LiveFrame> getAudioBuffers() { return audioBuffers; }
	@Override
	public void setAudioBuffers( LinkedBlockingQueue<LiveFrame> audioBuffers ) { this.audioBuffers = audioBuffers; }
	@Override
	public LinkedBlockingQueue<LiveFrame> getVideoBuffers() { return videoBuffers; }
	@Override
	public void setVideoBuffers( LinkedBlockingQueue<LiveFrame> videoBuffers ) { this.videoBuffers = videoBuffers; }
	@Override
	public LinkedBlockingQueue<OpenH264Picture> getPictureBuffers() { return pictureBuffers; }
	@Override
	public void setPictureBuffers( LinkedBlockingQueue<OpenH264Picture> pictureBuffers ) { this.pictureBuffers = pictureBuffers; }
	@Override
	public int getVideoFramesDiscarded() { return videoFramesDiscarded; }
	@Override
	public void setVideoFramesDiscarded( int videoFramesDiscarded ) { this.videoFramesDiscarded = videoFramesDiscarded; }
	@Override
	public int getAudioFramesDiscarded() { return audioFramesDiscarded; }
	@Override
	public void setAudioFramesDiscarded( int audioFramesDiscarded ) { this.audioFramesDiscarded = audioFramesDiscarded; }
	/**
	 * Only objectRegisterAudio reads this flag, so a change affects only later registrations.
	 */
	public Boolean getConvertAudio() { return convertAudio; }
	public void setConvertAudio( Boolean convertAudio ) { this.convertAudio = convertAudio; }

}; // LiveUtils
