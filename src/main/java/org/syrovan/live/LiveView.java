/*
 * Shows a live RTSP camera stream on an Android surface and can record it or grab a single picture
 * from it. The surface callbacks drive playback: surfaceCreated starts play unless picture mode is
 * set, and surfaceDestroyed stops it. startPlay and startPhoto store the camera and the shared
 * RTSP object. launchPlay then builds a video codec, an optional audio codec and an optional libAV
 * recorder, and starts the stream. stopPlay tears these down in a fixed order, passes any
 * recording to muxer and deletes the RTSP object. The active flag stops a second start until
 * stopPlay clears it.
 */
package org.syrovan.live;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.utils.FilesUtils;
import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.MoviesUtils;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.SurfaceUtils;
import org.syrovan.utils.Utils;

public class LiveView extends SurfaceView implements SurfaceHolder.Callback {
	private final static String TAG = "LiveView";

	private int textColor;
	private int textBackgroundColor;

	private boolean modePicture;
	
	private String libAVVideoFilename;
	private Context savedContext;
	private SurfaceHolder surfaceHolder;

	private ILiveCodecVideo liveVideoCodec;
	private ILiveCodecAudio liveAudioCodec;
	private TextView textView;
	private Button recordButton;

	/**
	 * Set to true when a stream is launched and cleared only by stopPlay, so a second start
	 * request is ignored while it is true.
	 */
	private Boolean active;
	private Boolean surfaceCreated;

	private LiveUtilsH264 liveRtspObject;
	private LockUtils liveRtspObjectLock;
	
	private LiveUtilsLibAV liveLibAVObject;
	
	private String cameraName;
	private Camera camera;
	
	/**
	 * Holds the last frame that waitPhoto read from the RTSP object.
	 */
	private Bitmap bitmap;
	/**
	 * These default to 640x480. They are read only when a codec is built, so setVideoDimension and
	 * setViewDimension must be called before a start to take effect.
	 */
	private int videoWidth;
	private int videoHeight;
	private int viewWidth;
	private int viewHeight;
	
	/**
	 * The last format and size reported by surfaceChanged.
	 */
	private int format;
	private int surfaceWidth;
	private int surfaceHeight;

	public LiveView(Context context) {
		super(context);
		init(context);
	}

	public LiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LiveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public LiveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * Every constructor calls this. It resets the fields and registers this view as the holder
	 * callback, which makes the surface lifecycle methods below fire.
	 */
	public void init(Context context) {
		textColor = Color.WHITE;
		textBackgroundColor = Color.BLACK;
		
		modePicture = false;
		
		libAVVideoFilename = null;
		
		savedContext = null;
		surfaceHolder = null;

		liveVideoCodec = null;
		liveAudioCodec = null;

		textView = null;
		recordButton = null;

		active = false;
		surfaceCreated = false;
		
		liveRtspObject = null;
		liveRtspObjectLock = new LockUtils("liveRtspObjectLock");

		cameraName = "";
		
		bitmap = null;
		
		videoWidth = 640;
		videoHeight = 480;
		viewWidth = 640;
		viewHeight = 480;
		
		surfaceHolder = getHolder();
		savedContext = context;
		
		surfaceHolder.addCallback(this);
		Logger.debug(TAG, "LiveViewWorker creation");
	}

	/**
	 * Does nothing unless an RTSP object is stored, no stream is active and cam is not null. The
	 * libAV recorder is created first because the codecs take it as an argument, and the stream
	 * starts only after the codecs are built.
	 */
	private void launchPlay(Camera cam) {
		String videoUrl;
		boolean rtspOverTCP;
		boolean rtspOverTCPInternet;
		boolean tcpTransport;

		camera = cam;
		
		Logger.debug(TAG, "launchPlay V-W: " + videoWidth + "/" + videoHeight + " - " + viewWidth + "/" + viewHeight);
		if (liveRtspObject == null) {
			Logger.debug(TAG, "launchPlay liveRtspObject is null");
		} else {
			if (active == false && cam != null) {
				active = true;

				cameraName = cam.getName();

				// A recorder is created only when libAV and recording mode are both on. It writes
				// a .mkv file named after the camera in the movie directory. A negative init
				// result drops the recorder, so the codecs receive null.
				if (Config.getInstanceUseLibAV() && Config.getInstanceRecordingMode()) {
					int audioEnable = 0;
					liveLibAVObject = new LiveUtilsLibAV();
					libAVVideoFilename = MoviesUtils.getMovieDirectory("MCIPCameraViewer") + File.separator + FilesUtils.makeFilename(cameraName, ".mkv");
					audioEnable = cam.getEnableAudio() && liveRtspObject != null ? 1 : 0;
					int ret = liveLibAVObject.liveLibAVInit(libAVVideoFilename, audioEnable);
					if (ret < 0) {
						Logger.error(TAG, "Video Initialisation failed :" + ret);
						liveLibAVObject = null;
					}
				}

				LiveAudioVideo liveAudioVideo = new LiveAudioVideo();
				
				// A camera set to use live view gets LiveCodecVideo, which shares the
				// LiveAudioVideo and the text view with the audio codec. Both other branches build
				// the same OpenH264Codec.
				if (cam.getUseLiveView()) {
					liveVideoCodec = new LiveCodecVideo(savedContext, liveRtspObject, liveLibAVObject, surfaceHolder.getSurface(), cam, liveAudioVideo, videoWidth, videoHeight, viewWidth, viewHeight, textView);
					liveVideoCodec.setRecordingMode(Config.getInstanceRecordingMode());
					
				} else if (cam.getUseVideoConversion()) {
					liveVideoCodec = new OpenH264Codec(savedContext, liveRtspObject, liveLibAVObject, surfaceHolder.getSurface(), cam, videoWidth, videoHeight, viewWidth, viewHeight);
					liveVideoCodec.setRecordingMode(Config.getInstanceRecordingMode());
				} else {
					liveVideoCodec = new OpenH264Codec(savedContext, liveRtspObject, liveLibAVObject, surfaceHolder.getSurface(), cam, videoWidth, videoHeight, viewWidth, viewHeight);
					liveVideoCodec.setRecordingMode(Config.getInstanceRecordingMode());
				}

				
				// The audio codec is built only when the camera enables audio.
				if (cam.getEnableAudio() && liveRtspObject != null) {
					liveAudioCodec = new LiveCodecAudio(savedContext, liveRtspObject, liveLibAVObject, surfaceHolder.getSurface(), cam, liveAudioVideo, textView);
					liveAudioCodec.setRecordingMode(Config.getInstanceRecordingMode());
				}
				
				videoUrl = cam.getVideoUrl(Config.getInstanceInternetMode());

				rtspOverTCP = cam.getRtspOverTCP();
				rtspOverTCPInternet = cam.getRtspOverTCPOnInternet();
				
				// TCP is used on the LAN only if rtspOverTCP is set, and in internet mode if
				// either flag is set. For example, with rtspOverTCP false and the internet flag
				// true, TCP is used in internet mode but not on the LAN.
				tcpTransport = rtspOverTCP;
				if (Config.getInstanceInternetMode()) {
					tcpTransport = tcpTransport | rtspOverTCPInternet;
				}

				Logger.debug(TAG, "url :" + videoUrl);
				// Play passes false as the last argument, while startPhoto passes true.
				liveRtspObject.liveStartRtsp(videoUrl, tcpTransport, 1, Config.getInstance().getRtspBufferSize(), false);
				Logger.debug(TAG, "launchPlay : liveStartRtsp");
		
			} else {
				Logger.debug(TAG, "launchPlay already active or no camera");
			}	
		}		
	}

	/**
	 * Adopts liveRtspObj only when no RTSP object is stored yet, but checks the parameter itself.
	 * It does not wait for surfaceCreated, needs a non-null holder, builds only an OpenH264Codec
	 * with no audio, and passes whatever liveLibAVObject holds at that moment.
	 */
	public void startPhoto(Camera cam, LiveUtilsH264 liveRtspObj) {
		String videoUrl;
		String photoUrl;
		boolean rtspOverTCP;
		boolean rtspOverTCPInternet;
		boolean tcpTransport;
		
		camera = cam;
		
		if (liveRtspObject == null) {
			liveRtspObject = liveRtspObj;
		}		
		
		Logger.debug(TAG, "startPhoto V-W: " + videoWidth + "/" + videoHeight + " - " + viewWidth + "/" + viewHeight);
		if (liveRtspObj == null) {
			Logger.debug(TAG, "startPhoto liveRtspObject is null");
		} else if (surfaceHolder == null) {
			Logger.debug(TAG, "startPhoto surfaceHolder is null");
		} else {
			if (active == false && cam != null) {
				active = true;
				
				cameraName = cam.getName();			
				
				photoUrl = cam.getPhotoUrl(Config.getInstanceInternetMode());
				
				// Uses the photo URL, or the video URL when the photo URL is empty. For example,
				// an empty photo URL in internet mode selects the internet video URL.
				videoUrl = StringsUtils.isEmpty(photoUrl) ? cam.getVideoUrl(Config.getInstanceInternetMode()) : photoUrl;
					
				liveVideoCodec = new OpenH264Codec(savedContext, liveRtspObj, liveLibAVObject, surfaceHolder.getSurface(), cam, videoWidth, videoHeight, viewWidth, viewHeight);
				liveVideoCodec.setRecordingMode(Config.getInstanceRecordingMode());

				rtspOverTCP = cam.getRtspOverTCP();
				rtspOverTCPInternet = cam.getRtspOverTCPOnInternet();
				
				tcpTransport = rtspOverTCP;
				if (Config.getInstanceInternetMode()) {
					tcpTransport = tcpTransport | rtspOverTCPInternet;
				}

				Logger.debug(TAG, "url :" + videoUrl);
				try {
					// A failure to start is only logged, so the caller learns of it when waitPhoto
					// returns false.
					liveRtspObj.liveStartRtsp(videoUrl, tcpTransport, 1, Config.getInstance().getRtspBufferSize(), true);
				} catch (Exception e) {
					Logger.debug(TAG, "Exception :" + e);
				}
				Logger.debug(TAG, "startPhoto : liveStartRtsp");
		
			} else {
				Logger.debug(TAG, "startPhoto already active or no camera");
			}	
		}		
	}	
	
	/**
	 * Polls 5000 / 10 = 500 times with a 10 ms sleep, about five seconds. It returns true at the
	 * first non-null bitmap. It returns false if the RTSP object is missing, on timeout or on any
	 * exception. A progress line is logged when (i+1)*10 is a multiple of 1000, that is at i = 99,
	 * 199 and so on.
	 */
	public boolean waitPhoto() {
		int waitTime = 5000;
		int sleep = 10;
		try {
			for (int i = 0; i < waitTime / sleep; i++) {
					if (liveRtspObject == null) {
						return false;
					}

					bitmap = liveRtspObject.getBitmap();
					if (bitmap != null) {
						return true;
					}
					
					Utils.sleep(sleep);
					if ((((i + 1) * sleep) % 1000) == 0) {
						Logger.info(TAG, "waitPhoto Waiting since :" + ((i + 1) * sleep));
					}
			}			
		} catch (Exception e) { // catches ANY exception
			Logger.debug(TAG, "Exception :" + e);
		}
		
		return false;
	}
	
	/**
	 * In picture mode the stream is left to startPhoto. Otherwise this plays the camera stored by
	 * startPlay or setCamera, and launchPlay logs and does nothing if that camera is null.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.debug(TAG, "surfaceCreated");
		surfaceHolder = holder;
		surfaceCreated = true;
		
		if (modePicture == false) {		
			launchPlay(camera);
		}
	}

	/**
	 * Draws the RTSP error message and code over a rectangle the size of the view, and only when
	 * the error code is negative. It uses the view size, not the surface size, and logs any
	 * exception instead of throwing it.
	 */
	public void displayError(SurfaceHolder holder) {
		String errorMessage;
		Rect rect;
		
		try {
			if (liveRtspObject != null) {
				if (liveRtspObject.getErrorCode() < 0) {
					errorMessage = liveRtspObject.getErrorMessage() + " (" + liveRtspObject.getErrorCode() + ")";
					
					if (viewWidth > 0 && viewHeight > 0) {
						rect = new Rect(0, 0, viewWidth, viewHeight);
						
						SurfaceUtils.displayText(holder, rect, errorMessage, false, true);						
					} else {
						Logger.error(TAG, "width or heigh below zero");
					}			
				}
			}
		} catch (Exception e) { // catches ANY exception
			Logger.debug(TAG, "Exception :" + e);
		}
	}

	/**
	 * Passes the new size to a running codec and redraws any pending error text on this holder.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format1, int width, int height) {
		Logger.debug(TAG, "surfaceChanged :" + width + "/" + height);
		
		format = format1;
		surfaceWidth = width;
		surfaceHeight= height;
		
		if (liveVideoCodec != null) {
			liveVideoCodec.setViewDimension(width, height);
		}
		
		displayError(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.debug(TAG, "surfaceDestroyed");
		// The flag is cleared first so that startPlay cannot launch on a surface that is going
		// away. stopPlay runs while the holder is still stored.
		surfaceCreated = false;

		stopPlay();

		surfaceHolder = null;
	}

	/**
	 * Only the next launch uses these values. A running codec learns of size changes through
	 * surfaceChanged.
	 */
	public void setVideoDimension(int width, int height) {
		Logger.debug(TAG, "setVideoDimension :" + width + "/" + height);
		
		videoWidth = width;
		videoHeight = height;
	}
	
	public void setViewDimension(int width, int height) {
		Logger.debug(TAG, "setViewDimension :" + width + "/" + height);
		
		viewWidth = width;
		viewHeight = height;
	}

	public LiveUtilsH264 getLiveRtspObject() {
		return liveRtspObject;
	}

	/**
	 * Replaces the object without condition, whereas startPlay and startPhoto adopt theirs only
	 * when none is stored.
	 */
	public void setLiveRtspObject(LiveUtilsH264 liveRtspObject) {
		this.liveRtspObject = liveRtspObject;
	}
	
	/**
	 * Returns false when no video codec exists.
	 */
	public boolean setSnapshot(boolean onOff) {
		Logger.debug(TAG, "setSnapshot :" + onOff);
		if (liveVideoCodec != null) {
			return liveVideoCodec.setSnapshot(onOff);
		} else {
			return false;
		}		
	}

	/**
	 * If the surface does not exist yet, only the camera is stored, and surfaceCreated launches it
	 * later. This also clears picture mode.
	 */
	public void startPlay(Camera cam, LiveUtilsH264 liveRtspObj) {
		camera = cam;
		modePicture = false;
		
		if (liveRtspObject == null) {
			liveRtspObject = liveRtspObj;
		}		
		
		Logger.debug(TAG, "startPlay");
		if (surfaceCreated == true && active == false) {
			launchPlay(cam);
		} else {
			Logger.debug(TAG, "startPlay surface not created or already active");
		}
	}

	/**
	 * Runs after forceStopPlay, so the libAV file is already closed when it is inserted into the
	 * MediaStore video collection with its MIME type and path. Without libAV, it starts a
	 * LiveRecordThread with the codecs' recorder filenames, and either filename may be null.
	 */
	private void muxer() {
		String audioFile;
		String videoFile;
		
		if (Config.getInstanceUseLibAV()) {
			if (libAVVideoFilename != null) {			
				ContentValues values = new ContentValues(2);
				values.put(MediaStore.Video.Media.MIME_TYPE, LiveCodecVideo.VIDEO_MKV);
				values.put(MediaStore.Video.Media.DATA, libAVVideoFilename);
				
				Uri uritest = savedContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);			
				Logger.debug(TAG, "gallery done : " + uritest.toString());
			}
		} else {
			audioFile = null;
			if (liveAudioCodec != null) {
				audioFile = liveAudioCodec.getRecorderFilename();
			}
			
			videoFile = null;
			if (liveVideoCodec != null) {
				videoFile = liveVideoCodec.getRecorderFilename();
			}
			
			(new LiveRecordThread(savedContext, cameraName, audioFile, videoFile)).start();
		}
	}

	/**
	 * Stops the RTSP stream first, then the audio codec, then the video codec, and last closes and
	 * drops the libAV recorder. Each step is skipped with a log line when its object is null.
	 */
	private void forceStopPlay() {
		Logger.debug(TAG, "forceStopPlay");
		if (liveRtspObject != null) {
			liveRtspObject.liveStopRtsp();
		} else {
			Logger.debug(TAG, "liveRtspObject is null");
		}
		
		if (liveAudioCodec != null) {
			Logger.debug(TAG, "stopPlay liveAudioCodec");
			liveAudioCodec.stopPlay();
		} else {
			Logger.debug(TAG, "liveAudioCodec is null");
		}

		if (liveVideoCodec != null) {
			Logger.debug(TAG, "stopPlay liveVideoCodec");
			liveVideoCodec.stopPlay();
		} else {
			Logger.debug(TAG, "liveVideoCodec is null");
		}
		
		if (liveLibAVObject != null) {
			Logger.debug(TAG, "stopPlay liveLibAVClose");
			liveLibAVObject.liveLibAVClose();
			liveLibAVObject = null;
		} else {
			Logger.debug(TAG, "stopPlay liveLibAVObject is null");
		}
	}
	
	public void stopPlay() {
		Logger.debug(TAG, "stopPlay");
		
		try{
			// The codecs are cleared only after muxer, because muxer reads their recorder
			// filenames.
			if (active == true) {
				Logger.debug(TAG, "stopPlay active");
				active = false;
				
				forceStopPlay();
				
				muxer();
				liveAudioCodec = null;
				liveVideoCodec = null;
			}
			
			// The RTSP object is deleted even when no stream was active, but the field keeps
			// referencing it.
			if (liveRtspObject != null) {
				Logger.debug(TAG, "stopPlay delete Object");
				liveRtspObject.liveDeleteObject();
			}
		} catch (Exception e) { // catches ANY exception
			Logger.error(TAG, "stopPlay Exception :" + e);
		}
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}
	
	public void setRecordButton(Button recordButton) {
		this.recordButton = recordButton;
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * Also passes the camera to a running video codec. A null camera is stored without updating
	 * cameraName.
	 */
	public void setCamera(Camera camera) {
		this.camera = camera;
		
		if (camera != null) {
			Logger.debug(TAG, "setCamera :" + camera.getName());
			cameraName = camera.getName();
	
			if (liveVideoCodec != null) {
				liveVideoCodec.setCamera(camera);			
			}
		}
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextBackgroundColor() {
		return textBackgroundColor;
	}

	public void setTextBackgroundColor(int textBackgroundColor) {
		this.textBackgroundColor = textBackgroundColor;
	}
	
	public boolean isModePicture() {
		return modePicture;
	}

	/**
	 * Must be set to true before the surface is created to stop surfaceCreated from starting play.
	 * startPlay sets it back to false.
	 */
	public void setModePicture(boolean modePicture) {
		this.modePicture = modePicture;
	}
	
}
