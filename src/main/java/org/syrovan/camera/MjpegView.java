/*
 * Shows a camera's MJPEG or single-JPEG stream on a SurfaceView and can record the shown video to
 * a file. startShow and startPlay set up the stream and the inner MjpegViewThread, whose run loop
 * reads frames and draws them into this view's tile of the display grid. The loop also feeds
 * frames to the encoder thread when recording. The view and the thread share fields such as
 * loopInThread, surfaceReady, the display size and the recording objects, so the thread stops when
 * loopInThread is cleared. stopPlay joins the thread, closes the stream and finishes any
 * recording, in that order.
 */
package org.syrovan.camera;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.syrovan.asynctask.IActivityErrorHandling;
import org.syrovan.camera.interfaces.IMjpegInputStream;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.exception.MCHttpException;
import org.syrovan.live.LiveCodecVideo;
import org.syrovan.live.LiveEncoderThread;
import org.syrovan.live.LiveRecordThread;
import org.syrovan.live.LiveUtilsLibAV;
import org.syrovan.live.LiveUtilsX264;
import org.syrovan.utils.BitmapUtils;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.FilesUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.MoviesUtils;
import org.syrovan.utils.NotificationUtils;
import org.syrovan.utils.PhotosUtils;
import org.syrovan.utils.SurfaceUtils;
import org.syrovan.utils.ThreadUtils;
import org.syrovan.utils.Utils;
import org.syrovan.utils.VideoUtils;

/**
 * Each instance owns at most one MjpegViewThread at a time. A Java Thread can be started only
 * once, so the field is nulled after a stop or failure and a new thread is built on the next
 * start.
 */
public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Display modes tested in computeDisplayRect; any other value makes it return a null
     * rectangle.
     */
    public static final int SIZE_STANDARD = 1;
    public static final int SIZE_BEST_FIT = 4;
    public static final int SIZE_FULLSCREEN = 8;
    /**
     * Poll interval while stopRecording waits for the encoder thread to report it is no longer
     * active.
     */
    private static final int SLEEP_ON_RECORDING = 100; // in ms
    private static final int WAIT_ON_PICTURE = 3 * 1000; // in ms

    /**
     * Pause taken by stopPlay after joining the thread and before closing the input stream.
     */
    private static final int SLEEP_ON_STOP = 10; // in ms
    /**
     * The frame loop ends once more than this many successive reads return no bitmap.
     */
    private static final int MAX_ERROR = 10;

    /**
     * Size used when the loop has to allocate pictureBitmap, and the area filled by
     * displayTextOnBlack; setPictureDimension overwrites it.
     */
    public int imageWidth = 640;
    public int imageHeight = 480;

    /**
     * Used as the log tag for every message, so setMjpegViewName lets callers tell several views
     * apart in the log.
     */
    private String mjpegViewName = MjpegView.class.getSimpleName();
    private SurfaceHolder surfaceHolder;

    private MjpegViewThread mjpegViewThread = null;
    /**
     * Shared with the thread; the thread's closeStream and stopPlay each null it after a close.
     */
    private IMjpegInputStream mjpegInputStream = null;
    /**
     * Run flag read by MjpegViewThread.run on each pass. The view sets it to start or stop the
     * loop, and the thread clears it itself after one picture, on errors, or after too many empty
     * frames.
     */
    private boolean loopInThread = false;
    /**
     * Set by the surface callbacks; the run loop reads frames only while it is true.
     */
    private boolean surfaceReady = false;
    private boolean active;
    /**
     * Position of this view's tile in a rowCount by columnCount grid, used in SIZE_STANDARD mode.
     */
    private int row = 0;
    private int column = 0;
    private int rowCount = 1;
    private int columnCount = 1;
    /**
     * The recording objects below are non-null only between startRecording and stopRecording. The
     * run loop encodes frames only when the x264 object, an output (file stream or libAV) and the
     * encoder thread all exist.
     */
    private LiveUtilsX264 liveX264Object;
    private LiveUtilsLibAV liveLibAVObject;
    private String libAVVideoFilename;
    private String recorderFilename;
    private FileOutputStream recorderStream;
    private LiveEncoderThread liveEncoderThread;
    private Bitmap pictureBitmap = null;
    private int displayMode;
    private int displayWidth;
    private int displayHeight;

    private Camera camera;

    private Context context;

    /**
     * Recording width from the configuration, and the divisor applied to the camera's video size
     * to get the encoded frame size.
     */
    private int recordingWidth;
    private int recordingScale;

    /**
     * Both constructors share init, so a view built from code and one inflated from layout start
     * in the same state.
     */
    public MjpegView(Context context) {
        super(context);
        init(context);
        Logger.debug(mjpegViewName, "MjpegView Contructor 1");
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        Logger.debug(mjpegViewName, "MjpegView Contructor 2");
    }

    /**
     * Zero-based tile position; computeDisplayRect multiplies it by the tile size.
     */
    public void setRowColumn(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * Divides the surface into equal tiles; counts of zero would make computeDisplayRect divide by
     * zero.
     */
    public void setRowColumnCount(int rowCount, int columnCount) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }

    /**
     * Registers this view for surface callbacks and builds an idle thread in neither video nor
     * picture mode; startShow and startPlay reconfigure it before starting it.
     */
    private void init(Context context) {
        surfaceHolder = getHolder();
        this.context = context;
        surfaceHolder.addCallback(this);

        Logger.debug(mjpegViewName, "PhotoViewThread creation");
        mjpegViewThread = new MjpegViewThread(surfaceHolder, context, false, false);

        setFocusable(true);
        displayMode = MjpegView.SIZE_STANDARD;

        // Read before layout, so these may be zero. surfaceChanged later sets the real size
        // through setSurfaceSize.
        displayWidth = getWidth();
        displayHeight = getHeight();
        liveX264Object = null;
        liveLibAVObject = null;
        libAVVideoFilename = null;
        recorderFilename = null;
        recorderStream = null;
        liveEncoderThread = null;
        Logger.debug(mjpegViewName, "init Width/Height : " + displayWidth + "/" + displayHeight);
    }

    /**
     * Paints the area from the origin to the current display size black through SurfaceUtils.
     */
    private void clearBackground(SurfaceHolder holder) {
        if (holder != null && holder.getSurfaceFrame() != null) {

            Rect rec = new Rect(0, 0, displayWidth, displayHeight);
            SurfaceUtils.fillWithColor(holder.getSurface(), rec, Color.BLACK);
        }
    }

    /**
     * Interrupts the thread and always drops the reference, even if interrupt throws, so the next
     * start creates a fresh thread.
     */
    private void killThread() {
        if (mjpegViewThread != null) {
            try {
                mjpegViewThread.interrupt();
            } catch (Exception e) {
                Logger.debug(mjpegViewName, "Exception (interrupt):", e);
            }
        }
        mjpegViewThread = null;
    }

    /**
     * Reads one still picture. snapshotMode also saves it to the gallery and posts a notification.
     * The call blocks the caller up to the configured connect timeout while the thread runs. A
     * null stream only marks the view inactive.
     */
    public void startShow(IMjpegInputStream mis, Camera camera, boolean snapshotMode) {
        Logger.debug(mjpegViewName, "startShow");

        this.camera = camera;

        active = true;
        clearBackground(surfaceHolder);
        mjpegInputStream = mis;
        if (mjpegInputStream != null) {

            // Must be set before start so the thread's while loop runs at least once.
            loopInThread = true;

            if (mjpegViewThread == null) {
                Logger.debug(mjpegViewName, "PhotoViewThread creation");
                mjpegViewThread = new MjpegViewThread(surfaceHolder, context, false, true);
            }
            try {
                // The thread is put in picture mode, so it stops after the first frame it draws;
                // non-video mode also stops it right after the JPEG read.
                mjpegViewThread.setVideoMode(false);
                mjpegViewThread.setSnapshot(snapshotMode);
                mjpegViewThread.setCameraName(camera.getName());
                mjpegViewThread.setPictureMode(true);
                mjpegViewThread.start();
                // Waits for the single-frame thread so the picture is normally ready when
                // startShow returns, bounded by the connect timeout.
                ThreadUtils.join(mjpegViewThread, Config.getInstanceConnectTimeOutMillis());
                Logger.debug(mjpegViewName, "startShow After Join");
            } catch (Exception e) {
                Logger.debug(mjpegViewName, "Exception :", e);

                // Errors are reported to the hosting activity only when it implements
                // IActivityErrorHandling; otherwise they are just logged.
                if (context instanceof IActivityErrorHandling) {
                    Logger.debug(mjpegViewName, "Set Error Message : " + Utils.getStacktrace(e));

                    ((IActivityErrorHandling) context).setErrorMessage(Utils.getStacktrace(e));
                }
                active = false;
                killThread();

            }
        } else {
            active = false;
        }
    }

    /**
     * Sets up the x264 encoder and either a libAV Matroska file or a raw .h264 file stream, then
     * starts the encoder thread. It needs camera to have been set by startPlay.
     */
    public void startRecording() {


        liveX264Object = new LiveUtilsX264();

        // A width of zero or less in the configuration is replaced by 640 and written back, so
        // later calls read the stored value.
        recordingWidth = Config.getInstanceRecordingWidth();
        if (recordingWidth <= 0) {
            Config.setInstanceRecordingWidth(640);
            recordingWidth = Config.getInstanceRecordingWidth();
        }
        // First estimate by integer division: a 1280-wide camera and 640 recording width give 2,
        // and a 1000-wide camera gives 1. The 1 lower bound keeps the later divisions defined when
        // the camera is narrower than the recording width.
        recordingScale = camera.getVideoWidth() / recordingWidth;
        if (recordingScale < 1) {
            recordingScale = 1;
        }

        // The estimate only picks the target size. The value returned by calculateInSampleSize
        // replaces recordingScale and is the divisor used everywhere else, including frame
        // decoding in the run loop.
        recordingScale = VideoUtils.calculateInSampleSize(new BitmapFactory.Options(), camera.getVideoWidth(), camera.getVideoHeight(), camera.getVideoWidth() / recordingScale, camera.getVideoHeight() / recordingScale);


        Logger.debug(mjpegViewName, "Final Scale :" + recordingScale);

        Logger.debug(mjpegViewName, "startPlay Width/Height : (" + camera.getVideoWidth() + "," + camera.getVideoHeight() + ")");
        int frameRate = Config.getInstanceRecordingFrameRate();
        // Half of the full camera area, not the scaled one: a 640 by 480 camera gives 153600. The
        // same value goes to both the x264 and libAV initialisers.
        int imageSize = camera.getVideoWidth() * camera.getVideoHeight() / 2;
        long startMillis = System.currentTimeMillis();
        // The encoder is sized to the camera frame divided by recordingScale, matching the bitmaps
        // the run loop decodes for recording.
        int ret = liveX264Object.liveX264EncInit(camera.getVideoWidth() / recordingScale, camera.getVideoHeight() / recordingScale, frameRate, imageSize, startMillis);

        Logger.debug(mjpegViewName, "startPlay liveX264EncInit result : " + ret);
        // With libAV, output is a .mkv in the movie directory. A failure in either init step
        // leaves liveLibAVObject null, so no encoder thread is started.
        if (Config.getInstanceUseLibAV()) {
            liveLibAVObject = new LiveUtilsLibAV();

            libAVVideoFilename = MoviesUtils.getMovieDirectory("MCIPCameraViewer") + File.separator + FilesUtils.makeFilename(camera.getName(), ".mkv");

            int ret1 = liveLibAVObject.liveLibAVInit(libAVVideoFilename, 0);
            if (ret1 < 0) {
                Logger.error(mjpegViewName, "Video Initialisation failed :" + ret1);
                liveLibAVObject = null;
            } else {
                ret1 = liveLibAVObject.liveLibAVInitVideo(imageSize, camera.getVideoWidth() / recordingScale, camera.getVideoHeight() / recordingScale);
                if (ret1 < 0) {
                    Logger.error(mjpegViewName, "Video Initialisation failed :" + ret1);
                    liveLibAVObject = null;
                }
            }
        } else {
            // Without libAV, encoded data goes to a raw .h264 file. If the file cannot be opened,
            // both fields are reset so stopRecording registers nothing.
            recorderFilename = MoviesUtils.getMovieDirectory("MCIPCameraViewer") + File.separator + FilesUtils.makeFilename(camera.getName(), ".h264");
            try {
                recorderStream = new FileOutputStream(new File(recorderFilename));
            } catch (FileNotFoundException e) {
                Logger.debug(mjpegViewName, "startPlay  FileNotFoundException : " + e);
                recorderStream = null;
                recorderFilename = null;
            }

        }
        // The encoder thread starts only when an output exists. If none does, liveX264Object stays
        // allocated and the run loop just displays frames.
        if (liveX264Object != null && (liveLibAVObject != null || recorderStream != null)) {

            // Receives the same x264 object, outputs and scaled size, so the frames passed to
            // putVideoFrame must be of that size.
            liveEncoderThread = new LiveEncoderThread(liveX264Object, liveLibAVObject, recorderStream, camera.getVideoWidth() / recordingScale, camera.getVideoHeight() / recordingScale, Config.getInstanceRecordingFrameRate());
            liveEncoderThread.start();

        }
    }

    /**
     * Streams MJPEG video into the view. takePicture makes the thread stop after the first drawn
     * frame. When the configuration enables recording, recording starts before the thread so the
     * first frames can be encoded.
     */
    public void startPlay(IMjpegInputStream mis, Camera camera, boolean takePicture) {
        Logger.debug(mjpegViewName, "startPlay");

        this.camera = camera;

        active = true;
        clearBackground(surfaceHolder);
        mjpegInputStream = mis;
        if (mjpegInputStream != null) {

            // Set before start for the same reason as in startShow; stopPlay clears it to end the
            // loop.
            loopInThread = true;

            if (mjpegViewThread == null) {
                Logger.debug(mjpegViewName, "MjpegViewThread creation");
                // Unlike startShow, this call does not wait for the thread; frames keep arriving
                // until stopPlay or an error.
                mjpegViewThread = new MjpegViewThread(surfaceHolder, context, true, takePicture);
            }
            try {
                mjpegViewThread.setVideoMode(true);
                mjpegViewThread.setPictureMode(takePicture);
                mjpegViewThread.setCameraName(camera.getName());

                if (Config.getInstanceRecordingMode()) {
                    Logger.debug(mjpegViewName, "startPlay RecordingMode On : Opening file");

                    startRecording();
                }

                mjpegViewThread.start();
            } catch (Exception e) {
                Logger.debug(mjpegViewName, "Exception :", e);
                // On failure the thread is dropped, and any recording opened just before is closed
                // so no output file is left open.
                active = false;
                killThread();
                if (context instanceof IActivityErrorHandling) {
                    Logger.debug(mjpegViewName, "Set Error Message : " + Utils.getStacktrace(e));

                    ((IActivityErrorHandling) context).setErrorMessage(Utils.getStacktrace(e));
                }
                if (Config.getInstanceRecordingMode()) {
                    stopRecording();
                }
            }
        } else {
            active = false;
        }
    }

    /**
     * Shuts recording down in dependency order: the encoder thread, then the x264 encoder it uses,
     * then the outputs, then the gallery work. It can be called when nothing was recorded; each
     * step checks for null.
     */
    public void stopRecording() {
        Logger.debug(mjpegViewName, "stopRecording");

        if (liveX264Object != null) {
            if (liveEncoderThread != null) {
                // Asks the encoder thread to stop and polls until it is no longer active, so no
                // frame is being encoded when the x264 encoder is closed.
                liveEncoderThread.setShutdown(true);
                while (liveEncoderThread.getActive()) {
                    Utils.sleep(SLEEP_ON_RECORDING);
                }
            }
            liveX264Object.liveX264EncClose();
            liveX264Object = null;
        }
        // The raw stream is closed before LiveRecordThread is given the filename, so that thread
        // sees the finished file.
        if (recorderStream != null) {
            CloseUtils.close(recorderStream);
            recorderStream = null;
        }
        if (liveLibAVObject != null) {
            liveLibAVObject.liveLibAVClose();
            liveLibAVObject = null;
        }
        // Chooses the registration by the current configuration flag, not by which output was
        // opened.
        if (Config.getInstanceUseLibAV()) {
            if (libAVVideoFilename != null) {
                ContentValues values = new ContentValues(2);
                values.put(MediaStore.Video.VideoColumns.MIME_TYPE, LiveCodecVideo.VIDEO_MKV);
                values.put(MediaStore.Video.VideoColumns.DATA, libAVVideoFilename);
                // Adds the .mkv to the external video collection with its MIME type and file path;
                // the returned URI is only logged.
                Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                Logger.debug(mjpegViewName, "gallery done : " + uri.toString());
            }
        } else {
            if (recorderFilename != null) {
                // Hands the raw .h264 file to LiveRecordThread with the camera name; clearing the
                // name keeps a later call from handing it over again.
                LiveRecordThread recordthread = new LiveRecordThread(context, camera.getName(), null, recorderFilename);
                recordthread.start();
                recorderFilename = null;
            }
        }
    }

    /**
     * Stops streaming. Clearing loopInThread lets run leave its loop, the join waits for that up
     * to the connect timeout, and only then is the stream closed and recording finished. Any
     * exception is logged and not rethrown.
     */
    public void stopPlay() {
        Logger.debug(mjpegViewName, "stopPlay");

        try {
            loopInThread = false;
            if (mjpegViewThread != null) {
                // The counter starts at 1, so the join is done once.
                for (int i = 1; i > 0; i--) {
                    Logger.debug(mjpegViewName, "Waiting thread");
                    ThreadUtils.join(mjpegViewThread, Config.getInstanceConnectTimeOutMillis());
                    Logger.debug(mjpegViewName, "Waiting thread : End");
                }
                // Dropped even if the join timed out, so the next start builds a new thread.
                mjpegViewThread = null;
            }
            // Short pause after the join before closing the stream.
            Utils.sleep(SLEEP_ON_STOP);
            if (mjpegInputStream != null) {
                try {
                    mjpegInputStream.close();
                } catch (IOException e) {
                    Logger.debug(mjpegViewName, "IOException :" + e);
                }
                mjpegInputStream = null;
            }

            // Cleared before recording is stopped, so isActive reports false while the encoder is
            // still draining.
            active = false;

            if (Config.getInstanceRecordingMode()) {
                Logger.debug(mjpegViewName, "stopPlay RecordingMode On : Close file");

                stopRecording();
            }
        } catch (Exception e) {
            Logger.error(mjpegViewName, "Stop Play Exception :" + e);
        }
    }

    /**
     * Builds an idle thread if none exists so the new size is always stored; the size goes into
     * the view's displayWidth and displayHeight fields.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int f, int w, int h) {
        if (mjpegViewThread == null) {
            mjpegViewThread = new MjpegViewThread(holder, context, false, false);
        }
        if (mjpegViewThread != null) {
            Logger.debug(mjpegViewName, "surfaceChanged : " + w + "/" + h);
            mjpegViewThread.setSurfaceSize(w, h);
        } else {
            Logger.debug(mjpegViewName, "surfaceChanged not done: " + w + "/" + h);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.debug(mjpegViewName, "surfaceDestroyed");
        // Frame reads pause first; stopPlay then ends the thread and any recording.
        surfaceReady = false;
        stopPlay();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug(mjpegViewName, "surfaceCreated");
        surfaceReady = true;
    }

    /**
     * Takes one of the SIZE_ constants; it is read on every drawn frame, so a change applies from
     * the next frame.
     */
    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * Only updates the fields; an existing pictureBitmap keeps its size until resetBitmap clears
     * it.
     */
    public void setPictureDimension(int w, int h) {

        Logger.debug(mjpegViewName, "setPictureDimension");

        if (w != imageWidth || h != imageHeight) {
            Logger.debug(mjpegViewName, "setPictureDimension changed : " + w + "/" + h);
        }
        imageWidth = w;
        imageHeight = h;

    }

    /**
     * True from a start until the loop ends by stopPlay, a single picture, an error or repeated
     * empty frames.
     */
    public boolean isStreaming() {
        return loopInThread;
    }

    /**
     * The run loop allocates a new bitmap of imageWidth by imageHeight when it next finds this
     * field null.
     */
    public void resetBitmap() {

        Logger.debug(mjpegViewName, "resetBitmap");
        pictureBitmap = null;
    }

    /**
     * Reads and draws frames in its own thread, using the outer view's fields for the stream,
     * display size, grid position and recording objects.
     */
    public class MjpegViewThread extends Thread {
        private SurfaceHolder threadSurfaceHolder;
        private boolean threadVideoMode;
        /**
         * Start time of run. It is the zero point for the frame-rate throttling and is passed to
         * the drawing code with each frame.
         */
        private long startMillis;
        /**
         * Counts drawn frames; frames skipped by the throttle are not counted.
         */
        private int frameCounter = 0;
        private boolean threadSnapshot;
        /**
         * Counts frames handed to the encoder thread, compared against the allowed rate in the
         * MJPEG path.
         */
        private int submittedFrames;
        private boolean pictureMode;
        private String cameraName;

        /**
         * The context parameter is not kept; the thread uses the outer view's context.
         */
        public MjpegViewThread(SurfaceHolder surfaceHolder, Context context, boolean videoMode, boolean pictureMode) {
            threadSurfaceHolder = surfaceHolder;
            threadVideoMode = videoMode;
            threadSnapshot = false;
            this.pictureMode = pictureMode;

            this.cameraName = "noname";
        }

        public boolean isPictureMode() {
            return pictureMode;
        }

        public void setPictureMode(boolean pictureMode) {
            this.pictureMode = pictureMode;
        }

        /**
         * Locks on the holder while writing the outer display size.
         */
        public void setSurfaceSize(int w, int h) {
            Logger.debug(mjpegViewName, "setSurfaceSize : " + w + "/" + h);

            synchronized (threadSurfaceHolder) {
                displayWidth = w;
                displayHeight = h;
            }
        }

        public void setVideoMode(boolean v) {
            threadVideoMode = v;

        }

        /**
         * Returns the value it was given, which the outer setSnapshot passes back to its caller.
         */
        public boolean setSnapshot(boolean v) {
            threadSnapshot = v;
            return v;
        }

        private void setCameraName(String v) {
            cameraName = v;
        }

        /**
         * Gives the target rectangle on the surface for a picture of the given size, according to
         * displayMode.
         */
        private Rect computeDisplayRect(int picW, int picH) {
            Rect ret = null;

            // Grid tile: a 1080 by 720 surface with 2 rows and 2 columns gives 540 by 360 tiles,
            // so row 1, column 0 gives (0,360)-(540,720). The picture size is ignored here.
            if (displayMode == MjpegView.SIZE_STANDARD) {
                int sw = (displayWidth / columnCount);
                int sh = (displayHeight / rowCount);

                int x = column * sw;
                int y = row * sh;
                int br_x = x + sw;
                int br_y = y + sh;
                Logger.debug(mjpegViewName, "Row / Column : " + row + "/" + column);
                Logger.debug(mjpegViewName, "displayRect : " + y + " , " + br_y + "/" + x + " , " + br_x);
                ret = new Rect(x, y, br_x, br_y);
            } else if (displayMode == MjpegView.SIZE_BEST_FIT) {

                // Keeps the picture's aspect ratio and centres it. For 640 by 480 on 1080 by 720
                // the ratio is 1.333 and the first height, 810, is too tall. It becomes 720 with
                // width 960, so the rectangle is (60,0)-(1020,720).
                float bmasp = (float) picW / (float) picH;
                int dispWidth = displayWidth;
                int dispHeight = (int) (dispWidth / bmasp);
                if (dispHeight > displayHeight) {
                    dispHeight = displayHeight;
                    dispWidth = (int) (dispHeight * bmasp);
                }
                int xpos = (displayWidth / 2) - (dispWidth / 2);
                int ypos = (displayHeight / 2) - (dispHeight / 2);
                ret = new Rect(xpos, ypos, xpos + dispWidth, ypos + dispHeight);
            } else if (displayMode == MjpegView.SIZE_FULLSCREEN) {
                ret = new Rect(0, 0, displayWidth, displayHeight);
            }
            return ret;
        }

        /**
         * Leaves the field set if close throws, so the end of run or stopPlay may try again.
         */
        private void closeStream() {
            if (mjpegInputStream != null) {
                try {
                    mjpegInputStream.close();
                    mjpegInputStream = null;
                } catch (IOException e) {
                    Logger.debug(mjpegViewName, "IOException :" + e);
                }
            }
        }

        @Override
        public void run() {
            Logger.debug(mjpegViewName, "run()");

            startMillis = System.currentTimeMillis();
            submittedFrames = 0;
            PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
            Rect rect = null;
            Paint p = new Paint();
            int ec = 0;
            int maxSuccessiveError = MAX_ERROR;

            // Allowed frames per second for encoding (minimum) and display (maximum). With a frame
            // rate of 10 and 2 buffers they are 11 and 12.
            int minQueueSize = Config.getInstanceRecordingFrameRate() + Config.getInstanceRecordingBuffers() - 1;
            int maxQueueSize = Config.getInstanceRecordingFrameRate() + Config.getInstanceRecordingBuffers();

            // Stays -1 unless recording fetches the encoder's rate; passed to the drawing code
            // with each frame.
            int liveX264RecordingFrameRate = -1;

            clearBackground(threadSurfaceHolder);
            // Exits only when loopInThread is false. While the surface is not ready the loop keeps
            // cycling without reading.
            while (loopInThread) {
                if (surfaceReady) {
                    try {
                        // Allocated lazily at the configured picture size; a read result below
                        // replaces it, and after resetBitmap it is allocated again.
                        if (pictureBitmap == null) {
                            pictureBitmap = BitmapUtils.createBitmap(imageWidth, imageHeight);
                            Logger.debug(mjpegViewName, "Create Bitmap : " + imageWidth + "/" + imageHeight);
                        }
                        if (threadVideoMode) {
                            // When recording, the decoder is asked for a frame reduced by
                            // recordingScale so its pixels match the encoder's frame size.
                            if (liveX264Object != null && (recorderStream != null || liveLibAVObject != null) && liveEncoderThread != null) {
                                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

                                pictureBitmap = mjpegInputStream.readMjpegFrame(bitmapOptions, camera.getVideoWidth(), camera.getVideoHeight(), camera.getVideoWidth() / recordingScale, camera.getVideoHeight() / recordingScale);
                            } else {
                                pictureBitmap = mjpegInputStream.readMjpegFrame();
                            }
                        } else {
                            Logger.debug(mjpegViewName, "Read JPEG");

                            // Non-video mode reads a single JPEG and ends the loop after this
                            // pass, whatever the read returns.
                            pictureBitmap = mjpegInputStream.readJpegFrame();

                            // Only One Picture
                            loopInThread = false;
                        }
                        // The camera is updated on every pass, including with null when the read
                        // yields no frame.
                        camera.setBitmap(pictureBitmap, false);
                        if (pictureBitmap == null) {
                            Logger.debug(mjpegViewName, "pictureBitmap is null");


                            // Only successive failures count: after MAX_ERROR plus one empty reads
                            // in a row the loop stops, and a good frame resets the count.
                            ec++;
                            if (ec > maxSuccessiveError) {
                                loopInThread = false;
                            }

                        } else {


                            ec = 0;
                            liveX264RecordingFrameRate = -1;
                            // Recording runs only in video mode and only while all the recording
                            // objects startRecording creates are present.
                            if (threadVideoMode && liveX264Object != null && (recorderStream != null || liveLibAVObject != null) && liveEncoderThread != null) {

                                long ellapsedTimeMillis = System.currentTimeMillis() - startMillis;
                                // In the first millisecond the allowance would be zero, so the
                                // frame is drawn but not encoded.
                                if (ellapsedTimeMillis != 0) {


                                    // With libAV every frame is encoded. Otherwise frames are
                                    // encoded only while the count stays within minQueueSize per
                                    // second elapsed: with 11, after 2000 ms up to 22 frames may
                                    // be submitted.
                                    if (Config.getInstanceUseLibAV() || submittedFrames <= (minQueueSize * ellapsedTimeMillis / 1000)) {


                                        // The encoder gets a stamped copy at the recording scale,
                                        // not the displayed bitmap.
                                        Bitmap dupbitmap = SurfaceUtils.drawDateAndTimeInBitmap(pictureBitmap, recordingScale);

                                        int packedBufferW = dupbitmap.getWidth();
                                        int packedBufferH = dupbitmap.getHeight();
                                        int packedBufferSize = dupbitmap.getRowBytes() * packedBufferH;

                                        // Sized as row stride times height so the whole pixel copy
                                        // fits; the backing array is then passed directly to the
                                        // encoder thread.
                                        ByteBuffer dst = ByteBuffer.allocate(packedBufferSize);
                                        dupbitmap.copyPixelsToBuffer(dst);
                                        byte[] packedBuffer;
                                        packedBuffer = dst.array();

                                        liveEncoderThread.putVideoFrame(packedBuffer);
                                        submittedFrames++;
                                    }
                                    // Display is also throttled outside libAV: once frameCounter
                                    // exceeds maxQueueSize per elapsed second, continue skips
                                    // drawing, the frame counter and any snapshot for this frame.
                                    if (Config.getInstanceUseLibAV() || frameCounter <= (maxQueueSize * ellapsedTimeMillis / 1000)) {

                                        liveX264RecordingFrameRate = liveX264Object.liveX264GetRecordingFrameRate();
                                    } else {
                                        // Frame not displayed

                                        continue;

                                    }
                                } else {
                                    Logger.trace(mjpegViewName, "Frame not Submitted");

                                    liveX264RecordingFrameRate = liveX264Object.liveX264GetRecordingFrameRate();

                                }

                            }

                            // Uses the decoded bitmap's own size, which is the scaled one while
                            // recording.
                            rect = computeDisplayRect(pictureBitmap.getWidth(), pictureBitmap.getHeight());
                            frameCounter++;
                            // In picture mode the first drawn frame ends the loop, which is how
                            // startShow and startPlay with takePicture yield one image.
                            if (pictureMode) {
                                SurfaceUtils.displayBitmapAndTime(threadSurfaceHolder, rect, pictureBitmap, frameCounter, liveX264RecordingFrameRate, startMillis, false, false);
                                loopInThread = false;
                            } else {
                                SurfaceUtils.displayBitmapAndTime(threadSurfaceHolder, rect, pictureBitmap, frameCounter, liveX264RecordingFrameRate, startMillis, threadVideoMode, false);
                            }

                            // A snapshot request is served once, with the next drawn frame, then
                            // cleared; throttled frames never trigger it.
                            if (threadSnapshot) {
                                Logger.debug(mjpegViewName, "PhotosUtils.savePicture");
                                PhotosUtils.savePicture(context, cameraName, pictureBitmap);

                                NotificationUtils.sendSnapshotNotification(context, null, R.string.app_name, R.string.phototaken, 6, pictureBitmap);
                                threadSnapshot = false;
                            }
                        }

                    } catch (MCHttpException e) {
                        // Any failure while reading or drawing ends the loop and closes the
                        // stream, and the message reaches the activity if it implements
                        // IActivityErrorHandling.
                        Logger.debug(mjpegViewName, "MCHttpException :" + e);
                        loopInThread = false;
                        closeStream();
                        if (context instanceof IActivityErrorHandling) {

                            Logger.debug(mjpegViewName, "Set Error Message :" + Utils.getStacktrace(e));

                            ((IActivityErrorHandling) context).setErrorMessage(Utils.getStacktrace(e));
                        }

                    } catch (Exception e) {
                        Logger.debug(mjpegViewName, "Exception :", e);
                        loopInThread = false;
                        closeStream();
                        if (context instanceof IActivityErrorHandling) {
                            Logger.debug(mjpegViewName, "Set Error Message :" + Utils.getStacktrace(e));
                            ((IActivityErrorHandling) context).setErrorMessage(Utils.getStacktrace(e));

                        }
                    }
                }
            }
            Logger.debug(mjpegViewName, "End Of Thread");

            // Runs however the loop ended, so the input stream is closed even when the thread
            // stops by itself.
            closeStream();

        }


    }


    public String getMjpegViewName() {
        return mjpegViewName;
    }

    public void setMjpegViewName(String mjpegViewName) {
        this.mjpegViewName = mjpegViewName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Forwards the request to the current thread; with no thread nothing is stored and false is
     * returned.
     */
    public boolean setSnapshot(boolean v) {
        if (mjpegViewThread != null) {
            Logger.debug(mjpegViewName, "setSnapshot : " + v);
            return mjpegViewThread.setSnapshot(v);
        } else {
            return false;
        }
    }

    /**
     * Fills the picture area from imageWidth and imageHeight, not the surface size, through
     * SurfaceUtils.
     */
    public void displayTextOnBlack(String text) {
        Rect rect = new Rect(0, 0, imageWidth, imageHeight);
        SurfaceUtils.displayText(surfaceHolder, rect, text, false, true);
    }

    /**
     * Same area as the text-only version, with a bitmap drawn alongside the text.
     */
    public void displayTextOnBlack(Bitmap bitmap, String text) {
        Rect rect = new Rect(0, 0, imageWidth, imageHeight);
        SurfaceUtils.displayBitmapAndText(surfaceHolder, rect, bitmap, text, false, true);
    }
}
