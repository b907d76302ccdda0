/*
 * Plays one RTSP H.264 video session on an Android Surface, and is started by the videoInfo
 * callback that the constructor registers on the RTSP object. videoInfo decodes the SPS and PPS
 * from the stream properties and takes the video size from the SPS. It then initialises the
 * decoder and, when recording mode was set beforehand, either the LibAV video output or a raw
 * .h264 file, and finally feeds the headers in and starts two threads. OpenH264Thread decodes
 * incoming frames and stores pictures on the RTSP object, while run on this thread retrieves them,
 * turns them into bitmaps and draws them with the time and frame counts. stopPlay ends both
 * threads and closes the decoder; snapshot, view size and camera can be changed while playing.
 */
package org.syrovan.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.util.Base64;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.syrovan.camera.R;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.utils.BitmapUtils;
import org.syrovan.utils.FilesUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.MoviesUtils;
import org.syrovan.utils.NotificationUtils;
import org.syrovan.utils.PhotosUtils;
import org.syrovan.utils.SurfaceUtils;
import org.syrovan.utils.ThreadUtils;
import org.syrovan.utils.Utils;

public class OpenH264Codec extends Thread implements ILiveCallbackVideoInfo,
		ILiveCodecVideo, ILiveCallbackVideo {

	private static final String TAG = OpenH264Codec.class.getSimpleName();

	/**
	 * Constant true, so the constructor builds a LiveScript and stopPlay destroys it; run uses it
	 * only on its byte-buffer path, which is taken only when OpenH264Thread.CONVERT_TO_BITMAP is
	 * false.
	 */
	private static final Boolean USE_RENDER_SCRIPT = true;

	/**
	 * Upper bound in milliseconds for each of the two joins in stopPlay, so stopping can wait
	 * about two seconds before the decoder is closed.
	 */
	private static final int SLEEP_ON_STOP = 1000;

	private static final int PICTURES_CAPACITY = 10;
	private static final int PICTURE_TIMEOUT = 50;

	// Properties of RTSP Connection :
	private LiveUtilsH264 liveRtspObject = null;
	
	/**
	 * LibAV writer handed to the decode thread; set to null when its video initialisation fails so
	 * the thread skips writing to it.
	 */
	private LiveUtilsLibAV liveLibAVObject = null;

	private OpenH264Thread openH264Thread = null;

	/**
	 * Target that run draws every bitmap and status text onto.
	 */
	private Surface surface = null;

	private Context context = null;
	
	/**
	 * Size of decoded pictures; replaced in videoInfo by the size read from the SPS when both
	 * dimensions parse as positive, and used to size each bitmap in run.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;

	// Set When Calling setViewDimension
	private int viewWidth = 0;
	private int viewHeight = 0;

	/**
	 * One-shot request: run saves the next drawn bitmap as a photo and clears it.
	 */
	private boolean snapshot = false;

	/**
	 * False until run gets its first picture; while it is false and nothing arrives, run shows an
	 * elapsed-time counter instead of video.
	 */
	private boolean videoStarted = false;
	
	// Set When Calling setCamera
	private Camera camera = null;
	private String cameraName = null;
	private LiveScript liveScript = null;

	// SPS / PPS headers taken from the stream properties
	private byte[] headerSPS = new byte[0];
	private byte[] headerPPS = new byte[0];

	// For computing the number of frames/seconds :
	private int frameCounter = 0;
	/**
	 * Start of the frame-rate window passed to the overlay together with frameCounter; reset when
	 * videoInfo starts the threads.
	 */
	private long startMillis = System.currentTimeMillis();
	
	private String recorderFilename = null;
	/**
	 * Recording is set up only inside videoInfo, so setRecordingMode has to be called before the
	 * stream's video info arrives to take effect.
	 */
	private boolean recordingMode = false;
	private LiveRecorderStream liveRecorderStream = null;

	/**
	 * Stores the session parts and resets the counters; camera must be non-null because its name
	 * is read here. Registering as the video info callback comes last, and nothing plays until the
	 * RTSP object calls videoInfo.
	 */
	public OpenH264Codec(Context context, LiveUtilsH264 liveRtspObject, LiveUtilsLibAV liveLibAVObject, Surface surface,
			Camera camera, int videoWidth, int videoHeight, int viewWidth, int viewHeight) {
		Logger.debug(TAG, "OpenH264Codec V-W : "+videoWidth+"/"+videoHeight+" - "+viewWidth+"/"+viewHeight);

		this.liveRtspObject = liveRtspObject;
		this.liveLibAVObject = liveLibAVObject;
		this.surface = surface;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		this.context = context;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.snapshot = false;

		this.camera = camera;
		this.cameraName = camera.getName();
		this.liveScript = null;
		
		startMillis = System.currentTimeMillis();
		frameCounter = 0;

		headerSPS = new byte[] {};
		headerPPS = new byte[] {};

		// Clears the discarded-frame counts shown on the overlay so they count only this session.
		if ( liveRtspObject != null ) {
			liveRtspObject.setAudioFramesDiscarded(0);
			liveRtspObject.setVideoFramesDiscarded(0);
		}
		
		recorderFilename = null;
		recordingMode = false;
		liveRecorderStream = null;

		if (USE_RENDER_SCRIPT) {
			this.liveScript = new LiveScript(context, videoWidth, videoHeight);
		}

		liveRtspObject.registerVideoInfoCallback(this);
	}
	
	/**
	 * Passes one parameter set to the decoder, with the same prefix that OpenH264Thread gives
	 * every frame. It is also written to the raw recorder when one is open, and write failures are
	 * ignored so that a recorder problem does not stop playback.
	 */
	private void sendHeader(byte[] header) {
		
		final byte[] buffer = Utils.addPrefix(header);
		liveRtspObject.liveOpenH264Decode(buffer);
		
		if ( liveRecorderStream != null ) {
			try {
				liveRecorderStream.write(buffer);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Must run at most once per instance: it ends with Thread.start on this object, and a second
	 * start throws IllegalThreadStateException.
	 */
	@Override
	public void videoInfo(String mediumName, 
			int rtpPayloadFormat, int width, int height, int rtpTimestampFrequency,
			int profileLevelId, String videoSpropParameterSets) {
		
		Logger.debug(TAG, "videoInfo V-W : "+videoWidth+"/"+videoHeight+" - "+viewWidth+"/"+viewHeight);

		// The parameter sets arrive as two comma-separated Base64 strings, SPS first and PPS
		// second; any other count leaves both headers empty and skips sending them.
		final String[] videoSpropParameterSetsValues = videoSpropParameterSets
				.split(",");
		
		headerSPS = new byte[] {};
		headerPPS = new byte[] {};

		if (videoSpropParameterSetsValues.length == 2) {
			Logger.debug(TAG, "videoInfo : '"+videoSpropParameterSetsValues[0]+"' -'"+videoSpropParameterSetsValues[1]+"'");
			
			headerSPS = Base64.decode(videoSpropParameterSetsValues[0], Base64.DEFAULT);
			headerPPS = Base64.decode(videoSpropParameterSetsValues[1], Base64.DEFAULT);
			
	        // Read the video size from the SPS :
	        
	        final H264HeaderParser h264HeaderParser = new H264HeaderParser();
	        h264HeaderParser.parseBytes(headerSPS);
	        
	        // A parse yielding zero or a negative value keeps the size given to the constructor.
	        if ( h264HeaderParser.getWidth() > 0 && h264HeaderParser.getHeight() > 0 ) {
	            videoWidth = h264HeaderParser.getWidth();
	            videoHeight = h264HeaderParser.getHeight();
	        }
		}
		
		// The decoder is initialised before any header or frame is sent to it.
		liveRtspObject.liveOpenH264DecInit();
		
       	if ( Config.getInstanceUseLibAV() ) {
       		if ( recordingMode ) {
       			if ( liveLibAVObject != null ) {
       				Logger.debug(TAG, "liveLibAVInitVideo :" + rtpTimestampFrequency + " / " + videoWidth + " / " + videoHeight);
       				// The RTP clock rate and the resolved video size set up the LibAV video
       				// output; a negative result drops the LibAV object so the decode thread never
       				// writes to it.
       				int retLibAV = liveLibAVObject.liveLibAVInitVideo(rtpTimestampFrequency, videoWidth, videoHeight);
       				if ( retLibAV >= 0 ) {
       				} else {
       					Logger.error(TAG, "Video Initialisation failed :" + retLibAV);
       					liveLibAVObject = null;
       				}
       			} 
       		}
       	} else {
       		
       		// Raw recording path: a .h264 file named after the camera in the movies directory. If
       		// it cannot be created, recorderFilename goes back to null so callers see no
       		// recording.
       		liveRecorderStream = null;
       		if ( recordingMode ) {
    			String directory = MoviesUtils.getMovieDirectory("MCIPCameraViewer");
    			recorderFilename = directory + File.separator + FilesUtils.makeFilename(cameraName, ".h264");
    			File actualFile = new File(recorderFilename);
   				try {
   					liveRecorderStream = new LiveRecorderStream(actualFile);
    			} catch (FileNotFoundException e) {
    				Logger.debug(TAG, "FileNotFoundException : " + e);
    				recorderFilename = null;
    			}
       		}
       	}

		// Headers are sent after the recorder is opened so the raw file starts with SPS and PPS
		// before any frame.
		if (videoSpropParameterSetsValues.length == 2) {
			sendHeader(headerSPS);
			sendHeader(headerPPS);
		}

		// The loop condition in run unboxes this flag, so it must be set before the thread starts.
		active = true;
		lastActiveTime = System.currentTimeMillis();
		// The decode thread gets the size resolved above; later setVideoDimension calls do not
		// reach it.
		openH264Thread = new OpenH264Thread(liveRtspObject, liveLibAVObject, 
				videoWidth, videoHeight, viewWidth, viewHeight, liveRecorderStream);
		openH264Thread.start();
		
		startMillis = System.currentTimeMillis();
		
		Logger.debug(TAG, "videoInfo : Start Thread");

		this.start(); // Calling the Run Method ....
		
		Logger.debug(TAG, "videoInfo : Thread Started");
	}

	/**
	 * Returns the decode thread's stopPlay result, or -1 when there is no decode thread or its
	 * stop threw. Each step has its own try block so a failure in one does not skip the cleanup
	 * after it.
	 */
	@Override
	public int stopPlay() {
		Logger.debug(TAG, "stopPlay");

		// Clearing active ends run after its current pass.
		active = false;
		int ret = -1 ;
		
		try { 
			// The decode thread is stopped first; its stopPlay also closes the recorder and the
			// LibAV output.
			if ( openH264Thread != null ) {
				Logger.debug(TAG, "stopPlay openH264Thread");
				ret = openH264Thread.stopPlay();
				Logger.debug(TAG, "stopPlay openH264Thread Done");
			}
		} catch (Exception e) {
			Logger.error(TAG, "stopPlay openH264Thread Exception :" + e);
		}
		
		try { 
			if ( openH264Thread != null ) {
				Logger.debug(TAG, "stopPlay openH264Thread Join");
				ThreadUtils.join(openH264Thread, SLEEP_ON_STOP);
				Logger.debug(TAG, "stopPlay openH264Thread Join Done");
			}
		} catch (Exception e) {
			Logger.error(TAG, "stopPlay openH264Thread Join Exception :" + e);
		}
		
		try {
			Logger.debug(TAG, "stopPlay OpenH264Codec Join");
			// Both threads are waited for before the decoder and RenderScript are released, so
			// neither is released mid-frame as long as each join finishes within SLEEP_ON_STOP.
			join(SLEEP_ON_STOP);
			Logger.debug(TAG, "stopPlay OpenH264Codec Done");
		} catch (Exception e) {
			Logger.error(TAG, "stopPlay OpenH264Codec Join Exception :" + e);
		}

		try { 
			liveRtspObject.liveOpenH264DecClose();
			if ( liveScript != null ) {
				liveScript.destroy();
				liveScript = null;
			}
		} catch (Exception e) {
			Logger.error(TAG, "stopPlay liveOpenH264DecClose Exception :" + e);
		}
		
		return ret;
	}
	
	public void displayDateAndFrameNotUsed(final Canvas canvas, final Rect rectDraw) {

		int videoFramesDiscarded = 0;
		if (liveRtspObject != null) {
			videoFramesDiscarded = liveRtspObject.getVideoFramesDiscarded();
		}

		final Date currentDate = new Date();
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String text = sdf.format(currentDate);

		long fps = 0;
		if ((System.currentTimeMillis() - startMillis) > 1000) {
			final long duration = (System.currentTimeMillis() - startMillis);
            if ((duration / 1000) > 0) {
                fps = frameCounter / (duration / 1000);
            }
		}

		if (videoFramesDiscarded > 0) {
			text += String.format("/%02d/%d", fps, videoFramesDiscarded % 1000);
		} else {
			text += String.format("/%02d", fps);
		}

		final Paint paint = new Paint();
		final float textSize = Config.getInstanceTextSize();
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextAlign(Align.LEFT);

		// determine the width
		final Rect boundsRect = new Rect();
		paint.getTextBounds(text, 0, text.length(), boundsRect);
		int width = boundsRect.right - boundsRect.left;
		float xPos = (rectDraw.left)
				+ ((rectDraw.right - rectDraw.left) / 2 - width / 2);
		float yPos = rectDraw.top + textSize;

		paint.setColor(Color.WHITE);
		float shadowRadius = textSize / 2;
		float shadowDx = -(textSize / 6);
		float shadowDy = -(textSize / 6);
		paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.BLACK);

		canvas.drawText(text, xPos, yPos, paint);
	}

	@Deprecated
	public void displayTextNotUsed(final Canvas canvas, final Rect rectDraw,
			String text) {

		final Paint paint = new Paint();
		final float textSize = Config.getInstanceTextSize();
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextAlign(Align.LEFT);

		// determine the width
		final Rect boundsRect = new Rect();
		paint.getTextBounds(text, 0, text.length(), boundsRect);
		int width = boundsRect.right - boundsRect.left;
		float xPos = (rectDraw.left)
				+ ((rectDraw.right - rectDraw.left) / 2 - width / 2);
		float yPos = rectDraw.top + textSize;

		paint.setColor(Color.WHITE);
		float shadowRadius = textSize / 2;
		float shadowDx = -(textSize / 6);
		float shadowDy = -(textSize / 6);
		paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.BLACK);

		canvas.drawText(text, xPos, yPos, paint);
	}
	
 	/**
 	 * Time of the last picture, or of the thread start; going without a picture for longer than
 	 * the configured limit ends run.
 	 */
 	private long lastActiveTime = 0;
	/**
	 * Loop flag for run: set true by videoInfo, and cleared by stopPlay, by the no-data timeout,
	 * or after one picture in picture mode.
	 */
	private Boolean active;

	/**
	 * Display loop: each pass takes at most one picture from the RTSP object and draws it, or,
	 * when none is ready, checks the timeout and shows a waiting counter.
	 */
	@Override
	public void run() {

		Logger.debug(TAG, "Internal Thread Start");

		lastActiveTime = System.currentTimeMillis();
		
		videoStarted = false;

		Bitmap bitmap = null;

		Rect rectDraw = new Rect(0, 0, viewWidth, viewHeight);
		
		do {

			OpenH264Picture picture = liveRtspObject.retrievePicture();
			
			int videoFramesDiscarded = liveRtspObject.getVideoFramesDiscarded();
			
			if ( picture != null ) {
				
				if ( videoStarted == false ) {
					videoStarted = true;
					
					Logger.debug(TAG, "Video is Now Started");
				}
				
				// Update of last Time, i.e : connection has been established :
				lastActiveTime = System.currentTimeMillis();
				
				// With CONVERT_TO_BITMAP true, the picture holds decoded pixels as ints, which are
				// copied straight into a bitmap of the current video size.
				if (OpenH264Thread.CONVERT_TO_BITMAP) {
					int[] rgbValues = picture.getIntBuffer();
					
					bitmap = BitmapUtils.createBitmap(videoWidth, videoHeight);
					bitmap.copyPixelsFromBuffer(IntBuffer.wrap(rgbValues));
					
					// Required for the UI :
					if ( liveRtspObject.isModePicture() ) {
						// In picture mode the first bitmap goes to the RTSP object and the camera,
						// and the loop ends after drawing it once.
						liveRtspObject.setBitmap(bitmap);
						if ( camera != null ) {
							camera.setBitmap(bitmap, false);
						}
						active = false; 
					}
					
				} else {
					
					byte[] data = picture.getByteBuffer();

					if (USE_RENDER_SCRIPT && liveScript != null) {
						bitmap = liveScript.renderVideo(data);
					} else {
						// Path without RenderScript: the YUV bytes are compressed to a JPEG at
						// quality 100 and decoded again; a decode failure leaves bitmap null and
						// nothing is drawn.
						final YuvImage yuvImage = new YuvImage(data, 17, videoWidth, videoHeight, null);
						final ByteArrayOutputStream out = new ByteArrayOutputStream();
						yuvImage.compressToJpeg(new Rect(0, 0, videoWidth, videoHeight), 100, out);
						final byte[] imageBytes = out.toByteArray();
						try {
							bitmap = BitmapUtils.loadBitmap(imageBytes, imageBytes.length);
						} catch (Exception e) {
							Logger.debug(TAG, "Internal Thread : " + e);
							bitmap = null;
						}
					}
					
				}
				
				if ( bitmap != null ) {
					try {
						frameCounter++;
						// Rebuilt on every frame so that setViewDimension changes apply at once.
						rectDraw = new Rect(0, 0, viewWidth, viewHeight);
						// The calls differ only in one flag: true for live video, false for a
						// single picture.
						if ( liveRtspObject.isModePicture() ) {
							SurfaceUtils.displayBitmapAndTime(surface, rectDraw, bitmap, frameCounter, videoFramesDiscarded, startMillis, false, false);											
						} else {
							SurfaceUtils.displayBitmapAndTime(surface, rectDraw, bitmap, frameCounter, videoFramesDiscarded, startMillis, true, false);
						}
					} catch (Exception e) {
						Logger.debug(TAG, "Internal Thread : " + e);
					}

					// Saves the bitmap just drawn and clears the flag, so one request produces one
					// photo.
					if (snapshot) {
						Logger.debug(TAG, "PhotosUtils.savePicture");
						PhotosUtils.savePicture(context, cameraName, bitmap);
						NotificationUtils.sendSnapshotNotification(context, null,
								R.string.app_name, R.string.phototaken, 6, bitmap);
						snapshot = false;
					}
				}
			} else {
				
				// Check the last activation time :
				long secondsFromActive = (System.currentTimeMillis() - lastActiveTime)/1000;
				// Whole seconds by integer division: with a limit of 10, 10999 ms gives 10 and
				// keeps waiting, while 11000 ms gives 11 and ends the loop.
				if (secondsFromActive > Config.getInstanceRtspNothingMaxSeconds()) {
					String text = "Nothing received - Consider changing TCP/UDP Mode :"+secondsFromActive + "s";
					rectDraw = new Rect(0, 0, viewWidth, viewHeight);
					SurfaceUtils.displayText(surface, rectDraw, text, false, false);

					Logger.debug(TAG, text);
					active = false; 
				} else if ( ! videoStarted ) {
					// Waiting for the first picture : display the elapsed time
					rectDraw = new Rect(0, 0, viewWidth, viewHeight);
					// For 12345 ms, secondsDuration is 12 and suffixSeconds is 123 % 10 = 3,
					// giving 00000012.3; with 1234 discarded frames, /234 is appended.
					long videoStartMillis = System.currentTimeMillis() - lastActiveTime;
					long secondsDuration = videoStartMillis / 1000;
					long suffixSeconds = (videoStartMillis / 100) % 10;
					String text = "00000000";
					if (videoFramesDiscarded > 0) {
						text = String.format("%08d", secondsDuration) + "." + suffixSeconds  + "/" + videoFramesDiscarded % 1000;
					} else {
						text = String.format("%08d", secondsDuration) + "." + suffixSeconds;
					}
					SurfaceUtils.displayText(surface, rectDraw, text, false, true);
				}
			}
		
		} while (active);

		Logger.debug(TAG, "Internal Thread End");
	}

	/**
	 * Stored only; run reads it when it builds each draw rectangle.
	 */
	@Override
	public void setViewDimension(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}

	/**
	 * Changes the bitmap size used in run but not the decode thread, which keeps the size it
	 * received in videoInfo.
	 */
	@Override
	public void setVideoDimension(int videoWidth, int videoHeight) {
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
	}

	/**
	 * Returns the value passed; run consumes a true flag on the next frame it draws.
	 */
	@Override
	public boolean setSnapshot(boolean snapshot) {
		Logger.debug(TAG, "setSnapshot : " + snapshot);
		this.snapshot = snapshot;
		return snapshot;
	}

	/**
	 * A null camera keeps the previous name, which is used for recording file names and saved
	 * photos.
	 */
	@Override
	public void setCamera(Camera camera) {
		this.camera = camera;
		if ( camera != null ) {
			Logger.debug(TAG, "setCamera : " + camera.getName());
			this.cameraName = camera.getName();
		}
	}

	/**
	 * Read only in videoInfo, so it has to be set before playback starts.
	 */
	@Override
	public void setRecordingMode(boolean recordingMode) {
		this.recordingMode = recordingMode;
	}
	
	/**
	 * Null unless the raw .h264 recorder was opened in videoInfo; the LibAV path never sets it.
	 */
	@Override
	public String getRecorderFilename() {
		return recorderFilename;
	}

}
