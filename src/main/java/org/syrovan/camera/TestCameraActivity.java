/*
 * Provides a screen for checking that a camera's settings work. Pressing the photo or video test
 * button stops whatever is playing. It then starts a background probe of the camera's HTTP URLs
 * and, at the same time, starts showing the photo or stream in the views. The probe threads report
 * status codes, text bodies, wrong content types and exceptions to three text views through
 * showMessage, which posts each update to the UI thread. A watcher from limitTestThread interrupts
 * each probe after the configured connect timeout. A one-shot layout listener records the display
 * area size that displayPhoto and displayVideo later use to place their views.
 */
package org.syrovan.camera;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.syrovan.asynctask.DoPhotoMjpegView;
import org.syrovan.asynctask.DoVideo;
import org.syrovan.camera.interfaces.UIRunnableNoWait;
import org.syrovan.camera.normal.MCActionBar;
import org.syrovan.camera.normal.MCActivity;
import org.syrovan.camera.normal.MCNormalActivityBase;
import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.live.LiveUtilsH264;
import org.syrovan.live.LiveView;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.PositionLineColumn;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.StyleUtils;
import org.syrovan.utils.ThreadUtils;
import org.syrovan.utils.VideoUtils;

public class TestCameraActivity extends MCNormalActivityBase {
    /**
     * Log tag for the activity; the two probe thread classes declare their own TAG, so their log
     * lines carry the inner class name instead.
     */
    private static final String TAG = TestCameraActivity.class.getSimpleName();

    /**
     * Shows JPEG frames for photos and for non-RTSP video; stays null if the layout has no view
     * with that id.
     */
    private MjpegView mjpegView = null;
    /**
     * Plays RTSP video when the camera's getUseLiveView is true.
     */
    private LiveView liveView = null;
    /**
     * Plays RTSP video when the camera's getUseLiveView is false; only one of the two live views
     * is visible at a time.
     */
    private LiveView liveViewH264 = null;
    /**
     * Status text shown next to mjpegView; its visibility follows mjpegView in both display
     * methods.
     */
    private TextView textView = null;

    /**
     * Created lazily on the first RTSP display and then kept, so later RTSP displays hand the same
     * object to whichever live view plays.
     */
    private LiveUtilsH264 liveRtspObject;

    /**
     * Set to true when a display starts and back to false by stopCamera.
     */
    private boolean active = false;

    private RelativeLayout mjpegViews;

    private GridLayout rootGridLayout;

    /**
     * Size of the root grid, captured once by the global layout listener in onCreate.
     */
    private int rootGridWidth;
    private int rootGridHeight;

    /**
     * Display area size from the layout listener. Both stay 0 until the first layout pass, and
     * displayPhoto and displayVideo pass them to the VideoUtils resize calls.
     */
    private int relativeLayoutWidth;
    private int relativeLayoutHeight;

    /**
     * Three result areas: messageTextView takes content-type problems and exceptions, while the
     * other two take per-test status codes and text bodies.
     */
    private TextView messageTextView;
    private TextView photoResultTextView;
    private TextView videoResultTextView;

    /**
     * When non-null, both test buttons use this camera instead of the one at the configured
     * settings index; being static, the choice outlives any single activity instance.
     */
    public static Camera temporaryCamera = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Configuration is loaded before the theme is looked up. The theme must be set before
        // super.onCreate and setContentView so that the inflated views use it.
        loadConfigurationOnce(this, true, true);

        int themeStyle = StyleUtils.getStyle(this);

        this.setTheme(themeStyle);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_camera);

        // A plain action bar is created first; with the custom menu option it is replaced just
        // below by one built on the custom layout.
        actionBar = new MCActionBar(this);

        messageTextView = (TextView) findViewById(R.id.message);

        photoResultTextView = (TextView) findViewById(R.id.testphotoresult);
        videoResultTextView = (TextView) findViewById(R.id.testvideoresult);

        // ----------------------------------------------------------------------------------------
        if (Config.getInstanceUseCustomMenu()) {
            actionBar = new MCActionBar(this, this, R.layout.action_bar_test_camera);
            actionBar.setTitle(R.string.testcameratitle);
        } else {
            // Standard action bar: the home button is shown as an up indicator with a custom icon.
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_reorder_white_36dp);
            actionBar.setTitle(R.string.testcameratitle);
            actionBar.setIcon(R.drawable.ic_chonchon);
        }

        // ----------------------------------------------------------------------------------------

        mjpegView = (MjpegView) findViewById(R.id.mjpegView);
        if (mjpegView != null) {
            mjpegView.setMjpegViewName("mjpegView");
            // The MJPEG view starts at 640x480; the display methods later resize and position it
            // from the measured area.
            mjpegView.setPictureDimension(640, 480);
        }

        mjpegViews = (RelativeLayout) findViewById(R.id.mjpegViews);

        liveView = (LiveView) findViewById(R.id.liveView);
        liveViewH264 = (LiveView) findViewById(R.id.liveViewH264);

        textView = (TextView) findViewById(R.id.textView);

        rootGridLayout = (GridLayout) findViewById(R.id.rootgridlayout);

        // Sizes are unknown until layout has run, so they are read in a global layout callback
        // instead of here.
        ViewTreeObserver viewTreeObserver = rootGridLayout.getViewTreeObserver();

        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG, "onGlobalLayout");

                    // The listener removes itself at once, so the sizing below runs only for the
                    // first layout pass.
                    rootGridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    actionBar.adjustButtons(TestCameraActivity.this);

                    rootGridWidth = rootGridLayout.getWidth(); // Width of your layout
                    rootGridHeight = rootGridLayout.getHeight(); // Height of your layout

                    relativeLayoutWidth = mjpegViews.getWidth(); // Width of your layout
                    // The area is cut to half its measured height, for example 1080x1200 becomes
                    // 1080x600. The live views get this same size as both video and view
                    // dimension.
                    relativeLayoutHeight = mjpegViews.getHeight() / 2; // Height of your layout

                    ViewGroup.LayoutParams layoutParams = mjpegViews.getLayoutParams();
                    layoutParams.width = relativeLayoutWidth;
                    layoutParams.height = relativeLayoutHeight;

                    mjpegViews.setLayoutParams(layoutParams);

                    liveView.setVideoDimension(relativeLayoutWidth, relativeLayoutHeight);
                    liveView.setViewDimension(relativeLayoutWidth, relativeLayoutHeight);

                    liveViewH264.setVideoDimension(relativeLayoutWidth, relativeLayoutHeight);
                    liveViewH264.setViewDimension(relativeLayoutWidth, relativeLayoutHeight);

                    Logger.debug(TAG, "Relative Width / Height :" + relativeLayoutWidth + " / " + relativeLayoutHeight);
                }
            });
        }
    }

    @Override
    public boolean startActivity() {
        return true;
    }

    @Override
    public boolean onClickId(int id) {
        return super.onClickId(id);
    }

    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "onClick");

        int id = v.getId();

        if (id == R.id.testphoto) {
            this.stopCamera();
            if (temporaryCamera == null) {
                // The camera comes from CameraList at the configured index; the result can be
                // null, which both the probe thread and displayPhoto handle.
                Camera camera = CameraList.getCameraByNum(Config.getInstanceCameraSettingsIndex());
                this.testPhoto(camera);
                this.displayPhoto(camera);
            } else {
                this.testPhoto(temporaryCamera);
                this.displayPhoto(temporaryCamera);
            }
            return;
        }
        if (id == R.id.testvideo) {
            this.stopCamera();

            if (temporaryCamera == null) {
                Camera camera = CameraList.getCameraByNum(Config.getInstanceCameraSettingsIndex());
                this.testVideo(camera);
                this.displayVideo(camera);
            } else {
                this.testVideo(temporaryCamera);
                this.displayVideo(temporaryCamera);
            }
            return;
        }
        this.onClickId(id);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logger.debug(TAG, "onTouch");

        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        Logger.debug(TAG, "onItemSelected");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Logger.debug(TAG, "onNothingSelected");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance at the menu item; only an unhandled item is passed
        // on as a click id.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return handled;
        }
        return onClickId(item.getItemId());
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        stopCamera();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only for the standard menu mode; returning true still lets the menu
        // be shown in both modes.
        if (actionBar.getStandardMenu()) {
            getMenuInflater().inflate(R.layout.menu_test_camera, menu);
        }
        return true;
    }

    @Override
    public boolean stopActivity() {
        stopCamera();
        return true;
    }

    /**
     * Stops all three views and detaches the RTSP object from both live views. Each view is
     * null-checked because stopCamera also runs from onDestroy. The shared liveRtspObject itself
     * is kept for reuse.
     */
    public void stopCamera() {
        if (mjpegView != null) {
            mjpegView.stopPlay();
        }
        if (liveView != null) {
            liveView.stopPlay();
            liveView.setLiveRtspObject(null);
        }
        if (liveViewH264 != null) {
            liveViewH264.stopPlay();
            liveViewH264.setLiveRtspObject(null);
        }
        active = false;
    }

    /**
     * Starts the photo probe on its own thread and its time limit on another, so the call returns
     * at once. Any failure to start is only logged.
     */
    public void testPhoto(final Camera camera) {
        try {
            TestPhotoThread testPhotoThread = new TestPhotoThread(camera);
            testPhotoThread.start();
            limitTestThread(testPhotoThread);
        } catch (Exception ex) {
            Logger.debug(TAG, "Exception :" + ex);
        }
    }

    // the time limit is kept off the main thread: the test shows its own results
    private void limitTestThread(final Thread testThread) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits at most the configured connect timeout in milliseconds, then interrupts
                // the probe. On a thread that has already ended, the interrupt has no effect.
                ThreadUtils.join(testThread, Config.getInstanceConnectTimeOutMillis().intValue());
                testThread.interrupt();
            }
        }).start();
    }

    /**
     * Returns false without showing anything if the camera or any of the three views is missing.
     * Otherwise it returns true once the photo task is started.
     */
    public boolean displayPhoto(final Camera camera) {

        if (camera == null) {
            return false;
        }

        Logger.debug(TAG, "displayPhoto Camera : " + camera.getName());

        // Keeps the screen on while a camera is shown; nothing in this class clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (camera == null) {
            Logger.debug(TAG, "Camera is null");
            return false;
        }
        if (mjpegView == null) {
            Logger.debug(TAG, "mjpegView is null");
            return false;
        }
        if (liveView == null) {
            Logger.debug(TAG, "liveView is null");
            return false;
        }
        if (liveViewH264 == null) {
            Logger.debug(TAG, "liveViewH264 is null");
            return false;
        }

        // All playback is stopped before a new photo task starts, so an earlier stream does not
        // keep drawing into the same views.
        if (mjpegView != null) {
            mjpegView.stopPlay();
        }
        if (liveView != null) {
            liveView.stopPlay();
            liveView.setLiveRtspObject(null);
        }
        if (liveViewH264 != null) {
            liveViewH264.stopPlay();
            liveViewH264.setLiveRtspObject(null);
        }

        mjpegView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);

        liveView.setVisibility(View.INVISIBLE);
        liveViewH264.setVisibility(View.INVISIBLE);

        // Only the MJPEG view and its text are shown. The false argument here contrasts with the
        // true passed by displayVideo for the same resize call.
        VideoUtils.resizeAndPositionMjpegView(camera, false, relativeLayoutWidth, relativeLayoutHeight, mjpegView, PositionLineColumn.NORTH);

        // The previous frame is cleared so a failed fetch does not leave an old picture on screen.
        mjpegView.resetBitmap();

        // The photo is fetched and drawn by an AsyncTask that writes into mjpegView and textView.
        DoPhotoMjpegView doPhotoMjpegView = new DoPhotoMjpegView(this, mjpegView, textView);
        doPhotoMjpegView.execute(camera);

        active = true;

        return true;
    }

    /**
     * Starts the video probe thread and its time limit watcher, in the same way as testPhoto.
     */
    public void testVideo(final Camera camera) {
        try {
            TestVideoThread testVideoThread = new TestVideoThread(camera);
            testVideoThread.start();
            limitTestThread(testVideoThread);
        } catch (Exception ex) {
            Logger.debug(TAG, "Exception :" + ex);
        }
    }

    /**
     * Returns false if the camera or any view is missing. Otherwise it chooses RTSP playback or
     * MJPEG streaming from the camera and the internet mode, and returns true.
     */
    @SuppressWarnings("deprecation")
    public boolean displayVideo(final Camera camera) {

        if (camera == null) {
            return false;
        }

        Logger.debug(TAG, "displayVideo Camera : " + camera.getName());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (camera == null) {
            Logger.debug(TAG, "Camera is null");
            return false;
        }
        if (mjpegView == null) {
            Logger.debug(TAG, "mjpegView is null");
            return false;
        }
        if (liveView == null) {
            Logger.debug(TAG, "liveView is null");
            return false;
        }
        if (liveViewH264 == null) {
            Logger.debug(TAG, "liveView is null");
            return false;
        }

        // Both live views are given the camera before any stop, whichever of them ends up playing.
        liveView.setCamera(camera);
        liveViewH264.setCamera(camera);

        mjpegView.stopPlay();

        liveView.stopPlay();
        liveView.setLiveRtspObject(null);
        liveViewH264.stopPlay();
        liveViewH264.setLiveRtspObject(null);

        Logger.debug(TAG, "displayVideo Camera  " + camera.getName());

        // RTSP streams go to a live view and the MJPEG view is hidden; any other stream is read as
        // MJPEG by the DoVideo task below.
        if (camera.isVideoRtsp(Config.getInstanceInternetMode())) {
            mjpegView.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.INVISIBLE);

            // Video size comes from the camera settings here, not from the measured area; the area
            // is only used for positioning.
            int width = camera.getVideoWidth();
            int height = camera.getVideoHeight();

            if (liveRtspObject == null) {
                liveRtspObject = new LiveUtilsH264();
            }

            // getUseLiveView picks which of the two live views plays. The other one is hidden but
            // was still stopped and detached above.
            if (camera.getUseLiveView()) {
                liveView.setVisibility(View.VISIBLE);
                liveViewH264.setVisibility(View.INVISIBLE);

                liveView.setVideoDimension(width, height);

                VideoUtils.resizeAndPositionLiveView(camera, true, relativeLayoutWidth, relativeLayoutHeight, liveView, PositionLineColumn.NORTH);

                // The shared RTSP object is attached before startPlay and detached again by
                // stopCamera or the next display call.
                liveView.setLiveRtspObject(liveRtspObject);

                Logger.debug(TAG, "startPlay :" + width + "/" + height);
                liveView.startPlay(camera, liveRtspObject);
            } else {
                liveView.setVisibility(View.INVISIBLE);
                liveViewH264.setVisibility(View.VISIBLE);

                liveViewH264.setVideoDimension(width, height);

                VideoUtils.resizeAndPositionLiveView(camera, true, relativeLayoutWidth, relativeLayoutHeight, liveViewH264, PositionLineColumn.NORTH);

                liveViewH264.setLiveRtspObject(liveRtspObject);

                Logger.debug(TAG, "startPlay :" + width + "/" + height);
                liveViewH264.startPlay(camera, liveRtspObject);
            }
        } else {
            mjpegView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);

            liveView.setVisibility(View.INVISIBLE);
            liveViewH264.setVisibility(View.INVISIBLE);

            VideoUtils.resizeAndPositionMjpegView(camera, true, relativeLayoutWidth, relativeLayoutHeight, mjpegView, PositionLineColumn.NORTH);

            // MJPEG branch: the old frame is cleared and the DoVideo AsyncTask streams into
            // mjpegView and textView.
            mjpegView.resetBitmap();

            DoVideo doVideo = new DoVideo(this, mjpegView, textView);
            doVideo.execute(camera);
        }

        active = true;

        return true;
    }

    /**
     * Callable from any thread; the text is set through runOnUiThread. If the activity, the view
     * or the message is null, it only logs and returns. An empty message is allowed and is how the
     * probes clear a result area.
     */
    public void showMessage(final MCActivity mcActivity, final TextView textView, final String message) {
        Logger.debug(TAG, "showMessage");

        if ((mcActivity == null) || (textView == null) || (message == null)) {
            Logger.debug(TAG, "showMessage something is null : A:" + mcActivity + " - T:" + textView + " - M:" + message);
            return;
        }

        try {
            UIRunnableNoWait uiRunnableNoWait = new UIRunnableNoWait(TAG + ".showMessage") {
                @Override
                public void process() {
                    textView.setText(message);
                }
            };
            mcActivity.runOnUiThread(uiRunnableNoWait);
        } catch(Exception ex) {
            Logger.error(TAG, "showMessage - Exception :" + ex);
        }
    }

    /**
     * Opens a GET connection with the configured connect and read timeouts and caching off. It
     * asks the server to close the connection after the answer. connect() runs before returning,
     * so the caller can read the status and headers at once. A malformed URL or a failed connect
     * throws to the caller.
     */
    public HttpURLConnection openHttpURLConnection(final String myUrl) throws Exception {
        Logger.debug(TAG, "openHttpURLConnection");

        URL url = new URL(myUrl);

        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(Config.getInstanceConnectTimeOutMillis());
        httpURLConnection.setReadTimeout(Config.getInstanceSocketTimeOutMillis());
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setDoOutput(false);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setRequestProperty("Connection", "close");
        httpURLConnection.setRequestMethod("GET");

        httpURLConnection.connect();

        return httpURLConnection;
    }

    /**
     * Reads the whole body in chunks of up to 1024 bytes and appends each chunk as a String in the
     * platform default charset. The loop ends when read returns 0 or -1. On an exception the text
     * read so far is kept and "Exception :" plus the exception is appended, so callers always get
     * a String. The stream is closed in every case.
     */
    public String readHttpURLConnection(HttpURLConnection httpURLConnection) {
        Logger.debug(TAG, "readHttpURLConnection");

        int bytesRead;

        StringBuffer stringBuffer = new StringBuffer();

        byte[] byteBuffer = new byte[1024];

        InputStream inputStream = null;
        try {
            inputStream = httpURLConnection.getInputStream();

            if (inputStream != null) {
                do {
                    bytesRead = inputStream.read(byteBuffer, 0, 1024);
                    if (bytesRead > 0) {
                        // Only the bytesRead bytes of this chunk are copied, so stale bytes from
                        // an earlier, longer chunk are not appended.
                        byte[] bufferToWrite = new byte[bytesRead];
                        for (int i = 0; i < bytesRead; i++) {
                            bufferToWrite[i] = byteBuffer[i];
                        }
                        stringBuffer.append(new String(bufferToWrite));
                    }
                } while (bytesRead > 0);
            }
        } catch (Exception ex) {
            Logger.debug(TAG, "Exception :" + ex);
            stringBuffer.append("Exception :" + ex);
        } finally {
            if (inputStream != null) {
                CloseUtils.close(inputStream);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Null-safe, so the finally blocks of the probe threads can call it on connections that were
     * never opened or were already closed and set to null.
     */
    public void closeHttpURLConnection(HttpURLConnection httpURLConnection) {
        Logger.debug(TAG, "closeHttpURLConnection");
        if (httpURLConnection != null) {
            try {
                httpURLConnection.disconnect();
            } catch (Exception ex) {
                Logger.error(TAG, "Exception :" + ex);
            }
        }
    }

    /**
     * Probes the camera's photo URLs over HTTP on its own thread. It writes status and body text
     * to photoResultTextView and content-type or exception text to messageTextView.
     */
    public class TestPhotoThread extends Thread {

        private final String TAG = TestPhotoThread.class.getSimpleName();

        private Camera camera = null;

        public TestPhotoThread(final Camera camera) {
            this.camera = camera;
        }

        @Override
        public void run() {

            HttpURLConnection httpURLConnectionInit = null;
            HttpURLConnection httpURLConnectionPhoto = null;

            String errorMessage = "";
            String errorMessageCamera = "";

            // Both result areas are cleared before the test, so the text left on screen comes only
            // from this run.
            showMessage(TestCameraActivity.this, messageTextView, "");
            showMessage(TestCameraActivity.this, photoResultTextView, "");

            if (camera == null) {
                errorMessageCamera = getString(R.string.cameraisnull) + "\r\n";
                showMessage(TestCameraActivity.this, photoResultTextView, errorMessageCamera);

                return;
            }

            // RTSP photos are not probed; a message says so and the thread ends.
            if (camera.isPhotoRtsp(Config.getInstanceInternetMode())) {
                // No Test on rtsp
                errorMessageCamera = getString(R.string.notestonrtspphoto) + "\r\n";
                showMessage(TestCameraActivity.this, photoResultTextView, errorMessageCamera);

                return;
            }

            String photoInitUrl = null;
            try {
                photoInitUrl = camera.getPhotoInitUrl(Config.getInstanceInternetMode());

                // The init URL is optional. Its body is read and discarded, and a non-200 status
                // starts errorMessage, which the photo URL step appends to.
                if (StringsUtils.isNotEmpty(photoInitUrl)) {
                    Logger.debug(TAG, "Treating Init Url :" + photoInitUrl);
                    httpURLConnectionInit = openHttpURLConnection(photoInitUrl);
                    Logger.debug(TAG, "Treating Init Url Done :" + photoInitUrl);

                    // response code should be 200
                    int responseCode = httpURLConnectionInit.getResponseCode();
                    String responseMessage = httpURLConnectionInit.getResponseMessage();
                    if (responseCode != 200) {
                        errorMessage = responseCode + " " + responseMessage + "\r\n";
                        showMessage(TestCameraActivity.this, photoResultTextView, errorMessage);
                    }

                    // has the Content-Type header
                    String photoContentType = httpURLConnectionInit.getHeaderField("Content-Type");
                    int photoContentLength = httpURLConnectionInit.getContentLength();
                    Logger.debug(TAG, "Photo contentType / contentLength :" + photoContentType + " - " + photoContentLength);

                    readHttpURLConnection(httpURLConnectionInit);

                    closeHttpURLConnection(httpURLConnectionInit);
                    // Setting the variable to null after closing keeps the finally block from
                    // disconnecting the same connection a second time.
                    httpURLConnectionInit = null;
                }

                // The photoInitUrl variable is reused for the actual photo URL; an empty value
                // skips the photo step.
                photoInitUrl = camera.getPhotoUrl(Config.getInstanceInternetMode());
                if (StringsUtils.isNotEmpty(photoInitUrl)) {
                    Logger.debug(TAG, "Treating Photo Url :" + photoInitUrl);
                    httpURLConnectionPhoto = openHttpURLConnection(photoInitUrl);
                    Logger.debug(TAG, "Treating Photo Url Done :" + photoInitUrl);

                    // response code should be 200
                    int responseCode = httpURLConnectionPhoto.getResponseCode();
                    String responseMessage = httpURLConnectionPhoto.getResponseMessage();
                    if (responseCode != 200) {
                        errorMessage = errorMessage + responseCode + " " + responseMessage + "\r\n";
                        showMessage(TestCameraActivity.this, photoResultTextView, errorMessage);
                    }

                    Logger.debug(TAG, "Treating Photo Url Done :" + responseCode + " " + responseMessage);

                    // has the Content-Type header
                    String photoContentType = httpURLConnectionPhoto.getHeaderField("Content-Type");
                    int photoContentLength = httpURLConnectionPhoto.getContentLength();
                    Logger.debug(TAG, "Photo contentType / contentLength :" + photoContentType + " - " + photoContentLength);

                    // A text answer is usually an error page. Its line breaks become spaces so it
                    // fits on one line of the result, and it is appended after any status error.
                    if ((photoContentType != null) && photoContentType.startsWith("text")) {
                        String photoContent = readHttpURLConnection(httpURLConnectionPhoto);
                        photoContent = photoContent.replace("\r", " ").replace("\n", " ");
                        errorMessage = errorMessage + photoContent + "\r\n";
                        showMessage(TestCameraActivity.this, photoResultTextView, errorMessage);
                    }

                    // content type should be image/jpeg
                    if ((photoContentType != null) && (photoContentType.toLowerCase().indexOf("image/jpeg".toLowerCase()) < 0)) {
                        errorMessage = "Bad Content Type : " + photoContentType + " should be :image/jpeg\r\n";
                        showMessage(TestCameraActivity.this, messageTextView, errorMessage);
                    }

                }
            } catch (Exception ex) {
                Logger.debug(TAG, "run Exception :" + ex);
                errorMessage = "Exception :" + ex + "\r\n";
                showMessage(TestCameraActivity.this, messageTextView, errorMessage);
            } finally {
                closeHttpURLConnection(httpURLConnectionInit);
                httpURLConnectionInit = null;
                closeHttpURLConnection(httpURLConnectionPhoto);
                httpURLConnectionPhoto = null;
            }
        }
    }

    /**
     * Probes the camera's video URLs over HTTP. Init-step messages are prefixed with "Init :", and
     * the video answer must have a multipart content type.
     */
    public class TestVideoThread extends Thread {

        private final String TAG = TestVideoThread.class.getSimpleName();

        private Camera camera = null;

        public TestVideoThread(final Camera camera) {
            this.camera = camera;
        }

        @Override
        public void run() {

            HttpURLConnection httpURLConnectionInit = null;
            HttpURLConnection httpURLConnectionVideo = null;

            String errorMessage = "";
            String errorMessageCamera = "";
            // failure while reading the init answer; the video url is still tested
            String errorMessageInit = "";

            showMessage(TestCameraActivity.this, messageTextView, "");
            showMessage(TestCameraActivity.this, videoResultTextView, "");

            if (camera == null) {
                errorMessageCamera = getString(R.string.cameraisnull) + "\r\n";
                showMessage(TestCameraActivity.this, videoResultTextView, errorMessageCamera);

                return;
            }

            // Unlike the photo test, an RTSP video camera ends the probe with no message, leaving
            // both result areas empty.
            if (camera.isVideoRtsp(Config.getInstanceInternetMode())) {
                // No Test on rtsp
                return;
            }

            String videoInitUrl = null;
            try {
                videoInitUrl = camera.getVideoInitUrl(Config.getInstanceInternetMode());

                if (StringsUtils.isNotEmpty(videoInitUrl)) {
                    Logger.debug(TAG, "Treating Init Url :" + videoInitUrl);
                    httpURLConnectionInit = openHttpURLConnection(videoInitUrl);
                    Logger.debug(TAG, "Treating Init Url Done :" + videoInitUrl);

                    // response code should be 200
                    int responseCode = httpURLConnectionInit.getResponseCode();
                    String responseMessage = httpURLConnectionInit.getResponseMessage();
                    if (responseCode != 200) {
                        errorMessage = "Init :" + responseCode + " " + responseMessage + "\r\n";
                        showMessage(TestCameraActivity.this, videoResultTextView, errorMessage);
                    }

                    try {
                        // has the Content-Type header
                        String videoContentType = httpURLConnectionInit.getHeaderField("Content-Type");
                        int videoContentLength = httpURLConnectionInit.getContentLength();
                        Logger.debug(TAG, "Video contentType / contentLength :" + videoContentType + " - " + videoContentLength);

                        // A text answer from the init URL is appended to any status error and
                        // shown, with its line breaks turned into spaces.
                        if ((videoContentType != null) && videoContentType.startsWith("text")) {
                            String videoContent = readHttpURLConnection(httpURLConnectionInit);
                            videoContent = videoContent.replace("\r", " ").replace("\n", " ");
                            errorMessage = errorMessage + "Init :" + videoContent + "\r\n";
                            showMessage(TestCameraActivity.this, videoResultTextView, errorMessage);
                        }
                    } catch (Exception ex) {
                        Logger.debug(TAG, "run Exception :" + ex);
                        errorMessageInit = "Init : Exception :" + ex + "\r\n";
                        showMessage(TestCameraActivity.this, messageTextView, errorMessageInit);
                    } finally {
                        // The init connection is always closed here, so only the video connection
                        // is still open when the next step starts.
                        closeHttpURLConnection(httpURLConnectionInit);
                        httpURLConnectionInit = null;
                    }
                }

                String videoUrl = null;
                videoUrl = camera.getVideoUrl(Config.getInstanceInternetMode());
                if (StringsUtils.isNotEmpty(videoUrl)) {
                    Logger.debug(TAG, "Treating Video Url :" + videoUrl);
                    httpURLConnectionVideo = openHttpURLConnection(videoUrl);
                    Logger.debug(TAG, "Treating Video Url Done :" + videoUrl);

                    // response code should be 200
                    int responseCode = httpURLConnectionVideo.getResponseCode();
                    String responseMessage = httpURLConnectionVideo.getResponseMessage();
                    // Status errors for the video URL are appended after any init errors, so both
                    // appear in videoResultTextView.
                    if (responseCode != 200) {
                        errorMessage = errorMessage + responseCode + " " + responseMessage + "\r\n";
                        showMessage(TestCameraActivity.this, videoResultTextView, errorMessage);
                    }

                    Logger.debug(TAG, "Treating Video Url Done :" + responseCode + " " + responseMessage);

                    // has the Content-Type header
                    String videoContentType = httpURLConnectionVideo.getHeaderField("Content-Type");
                    int videoContentLength = httpURLConnectionVideo.getContentLength();
                    Logger.debug(TAG, "Video contentType / contentLength :" + videoContentType + " - " + videoContentLength);

                    if ((videoContentType != null) && videoContentType.startsWith("text")) {
                        String videoContent = readHttpURLConnection(httpURLConnectionVideo);
                        videoContent = videoContent.replace("\r", " ").replace("\n", " ");
                        errorMessage = errorMessage + videoContent + "\r\n";
                        showMessage(TestCameraActivity.this, videoResultTextView, errorMessage);
                    }

                    // content type should be multipart
                    if ((videoContentType != null) && (videoContentType.toLowerCase().indexOf("multipart".toLowerCase()) < 0)) {
                        String badContentTypeMessage = errorMessageInit + "Bad Content Type : " + videoContentType + " should be :multipart\r\n";
                        showMessage(TestCameraActivity.this, messageTextView, badContentTypeMessage);
                    }
                }
            } catch (Exception ex) {
                Logger.debug(TAG, "run Exception :" + ex);
                // Any init failure text is also put in front of the exception message, so an
                // earlier init problem is still shown when the video step fails.
                String exceptionMessage = errorMessageInit + "Exception :" + ex + "\r\n";
                showMessage(TestCameraActivity.this, messageTextView, exceptionMessage);
            } finally {
                closeHttpURLConnection(httpURLConnectionInit);
                httpURLConnectionInit = null;
                closeHttpURLConnection(httpURLConnectionVideo);
                httpURLConnectionVideo = null;
            }
        }
    }


}
