/*
 * Holds the shared state for MediaCodec asynchronous callbacks on one stream and reports status on
 * an optional text view. That state covers the RTSP and LibAV objects, the surface, the stop flag,
 * activity time and FPS counters. The constructor decides once, by case-insensitive name match,
 * whether the codec is audio or video, and that choice steers onOutputFormatChanged and the
 * subclass input path. Subclasses fill input buffers and count rendered frames, and
 * displayDateAndFrame turns that count into a clock with FPS. stopPlay only raises the stop flag
 * and destroys the render script; the subclass input callback acts on the flag.
 */
package org.syrovan.live;

import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Gravity;
import android.view.Surface;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.syrovan.config.Camera;
import org.syrovan.utils.Logger;
import org.syrovan.utils.Utils;

/***********************************************************
 ***********************************************************
 ** class for Base Audio and Video
 ***********************************************************
 */
public abstract class LiveCallback extends MediaCodec.Callback {

    private static final String TAG = "LiveCallback";

    /***********************************************************
     * Supported universal codec
     */
    static public final String H264 = "H264";

    /**
     * These are four distinct strings, but isAudio accepts every one of them, so either spelling
     * selects the audio path.
     */
    static public final String PCMA = "PCMA";                   // !! Same as PCM_ALAW
    static public final String PCM_ALAW = "PCM_ALAW";           // !! Same as PCMA
    static public final String PCMU = "PCMU";                   // !! Same as PCM_ULAW
    static public final String PCM_ULAW = "PCM_ULAW";           // !! Same as PCMU
    static public final String PCM = "PCM";
    /**
     * The value uses a hyphen while the constant name uses an underscore; matching in isAudio goes
     * by the string value.
     */
    static public final String MPEG4_GENERIC = "MPEG4-GENERIC"; // !! AAC

    protected Context               savedContext;
    protected Surface               surface;
    protected int                   viewWidth;
    protected int			        viewHeight;
    protected int			        videoWidth;
    protected int			        videoHeight;
    /**
     * May be null: the constructor and displayDateAndFrame check it, but the subclass input code
     * calls it without a check.
     */
    protected LiveUtilsH264         liveRtspObject;             /* RTSP Object */
    protected LiveUtilsLibAV        liveLibAVObject;            /* LibAV Object */
    private TextView                textView;
    protected String                liveCodecName;
    protected LiveAudioVideo        liveAudioVideo;
    protected AudioTrack            audioTrack;                 /* PCM Buffer for Android Audio Driver */
    /**
     * 0 while running, set to 1 by stopPlay or by hangup detection; LiveCallbackVideo queues end
     * of stream when it equals 1 and then increments it, so a value above 1 means end of stream
     * was already sent.
     */
    protected Integer               stopFlag;                   /* Set to 1 if on Stop */
    protected LiveScript            liveScript;                 /* RS Script */
    /**
     * Refreshed on every received video frame; LiveCallbackVideo compares the gap against a
     * configured maximum to raise the stop flag.
     */
    protected long                  lastActiveTime;             /* Time of last activity (to detect a hangup) */
    protected boolean               snapshot;                   /* Snapshot flag */
    protected boolean               liveAudioCodec;             /* Audio Codec Flag */
    protected boolean               liveVideoCodec;             /* Video Codec Flag */
    /**
     * Counts rendered output frames since construction; divided by whole elapsed seconds since
     * startTimeInMillis to give FPS.
     */
    protected int                   frameCounter;               /* Frame Counter to calculate FPS*/
    protected long                  startTimeInMillis;          /* Start Time in Ms - used for FPS */
    protected Camera                camera;                     /* Camera Object */
    protected String                cameraName;                 /* Camera Name */


    /***********************************************************
     * isVideo : Video Codec supported ? true or false
     *
     * @return boolean
     */
    static public boolean isVideo (String liveCodec) {

        /* Test  H264 */
        if (H264.toLowerCase().equals(liveCodec.toLowerCase()))
          return true;
        else
          return false;
    }

    /***********************************************************
     * isAudio : Audio Codec supported ? true or false
     *
     * @return boolean
     */
    static public boolean isAudio (String liveCodec) {

        /* Test  PCM_ALAW */
        if (PCM_ALAW.toLowerCase().equals(liveCodec.toLowerCase()))
           return true;
        /* Test  PCMA */
        else if (PCMA.toLowerCase().equals(liveCodec.toLowerCase()))
           return true;
        /* Test  PCM_ULAW */
        else if (PCM_ULAW.toLowerCase().equals(liveCodec.toLowerCase()))
            return true;
        /* Test  PCMU */
        else if (PCMU.toLowerCase().equals(liveCodec.toLowerCase()))
            return true;
        /* PCM */
        else if (PCM.toLowerCase().equals(liveCodec.toLowerCase()))
            return true;
        /* AAC */
        else if (MPEG4_GENERIC.toLowerCase().equals(liveCodec.toLowerCase()))
            return true;
        else
            return false;
    }

    /***********************************************************
     * Constructor LiveCallback
     */
    protected LiveCallback (Context context, LiveUtilsH264 liveUtilsH264, LiveUtilsLibAV liveUtilsLibAV, TextView textView, String liveCodecName) {
        Logger.debug(TAG, "LiveCallback : '" + liveCodecName + "'");

        savedContext = context;
        surface = null;
        liveRtspObject = liveUtilsH264;
        liveLibAVObject = liveUtilsLibAV;
        this.textView = textView;
        this.liveCodecName = liveCodecName;
        audioTrack = null;
        stopFlag = 0;
        lastActiveTime = System.currentTimeMillis();
        snapshot = false;
        frameCounter = 0;
        // Discarded-frame counters are reset only when an RTSP object is supplied.
        if (liveUtilsH264 != null) {
            liveUtilsH264.setAudioFramesDiscarded (0);
            liveUtilsH264.setVideoFramesDiscarded (0);
        }
        camera = null;
        cameraName = "Unknown";
        // At most one of the two flags can be true because the accepted names do not overlap; an
        // unknown name leaves both false. A null name throws NullPointerException inside isAudio,
        // because it calls toLowerCase on it.
        liveAudioCodec = isAudio(liveCodecName);
        liveVideoCodec = isVideo(liveCodecName);
        // Starts the FPS window, so FPS averages over the whole session rather than a sliding
        // interval.
        startTimeInMillis = System.currentTimeMillis();
    }

    /***********************************************************
     * displayTextView : Display Text on Text View
     *
     */
    public void displayTextView(String msg) {
        // A null view or null message is ignored. Any exception from the view is logged and
        // swallowed so that a display failure does not escape into the codec callback.
        if (textView != null) {
            if (msg != null) {
                try {
                    textView.setGravity(Gravity.LEFT);
                    textView.setText(msg);
                } catch (Exception e) {
                    Logger.debug(TAG, "displayTextView Exception : ", e);
                }
            }
        }
    }

    /***********************************************************
     * displayWorking : Display Working on Text View
     *
     */
    public void displayWorking (String msg){

        Logger.debug(TAG, "displayWorking : " + msg);
        if (textView != null) {
            if (msg != null) {
                try {
                    // Centred, unlike displayTextView, which left-aligns multi-line text such as
                    // stack traces.
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setText(msg);
                } catch (Exception e) {
                    Logger.debug(TAG, "displayTextView Exception : ", e);
                }
            }
        }
    }

    /***********************************************************
     * displayDateAndFrame : Display Date and Frame Counter on Text View
     *
     */
    public void displayDateAndFrame () {
        int discardedFrameCounter = 0;
        Date currentTime;
        String currentTimeS;
        long fpsSeconds;
        long fps = 0;
        String outputText;

        // With no RTSP object the discarded count stays 0, so only time and FPS are shown.
        if (liveRtspObject != null)
            discardedFrameCounter = liveRtspObject.getVideoFramesDiscarded();

        /* Display Data and Frame Counter */
        currentTime = new Date();
        currentTimeS = new SimpleDateFormat("HH:mm:ss").format(currentTime);

        /* We need at least between 1s and ..s elapsed to do Fps */
        if ((System.currentTimeMillis() - startTimeInMillis) > 1000) {
            // Integer division, for example 5500 ms elapsed with 137 frames gives fpsSeconds 5 and
            // fps 27; during the first second fps stays 0.
            fpsSeconds = (System.currentTimeMillis() - startTimeInMillis) / 1000;
            if (fpsSeconds > 0)
                fps = frameCounter / fpsSeconds;
        }

        // Only the last three digits of the discarded count are shown: with 1234 discarded and 27
        // fps the suffix is "/27/234"; with none it is "/27".
        if (discardedFrameCounter > 0)
            outputText = currentTimeS + String.format("/%02d/%d", fps, discardedFrameCounter % 1000);
        else
            outputText = currentTimeS + String.format("/%02d", fps);

        // Unlike the other display helpers there is no try/catch here, so a view exception
        // propagates to the caller.
        if (textView != null) {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setText(outputText);
        }
    }

    @Override
    public void onError (MediaCodec mc, MediaCodec.CodecException ex) {
        // Reports the error and shows its full stack trace; the codec is not stopped or reset
        // here.
        Logger.debug(TAG, "onError : " + ex);
        displayTextView(Utils.getFullStacktrace(ex));
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat bufferFormat){
        Logger.debug(TAG, "onOutputFormatChanged : " + liveCodecName);

        Logger.debug(TAG, "New format " + bufferFormat);
        // For audio, the track's playback rate follows the sample rate in the new output format;
        // for video the format is only logged.
        if (liveAudioCodec) {
            if (audioTrack != null) {
                audioTrack.setPlaybackRate(bufferFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            }
        } else if (liveVideoCodec) {
            if (bufferFormat == null)
                Logger.debug(TAG, "bufferFormat is null");
        }
    }

    /***********************************************************
     * setStopFlag : set Flag for Stop
     *
     * @return void
     */
    private void setStopFlag (Integer stopFlag) {
        this.stopFlag = stopFlag;
    }

    /***********************************************************
     * stopPlay : Stop the Playback
     *
     * @return int
     */
    public int stopPlay () {

        Logger.debug(TAG, "stopPlay");

        try {
            // The flag is raised first so that the next input buffer queues end of stream even if
            // destroying the script fails.
            setStopFlag(1);

            /* Destroy RenderScript */
            if (liveScript != null) {
                liveScript.destroy();
                // Nulled so that a repeated stopPlay skips the destroy; failures are logged, and
                // the result is 0 in every case.
                liveScript = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "stopPlay Exception :" + e);
        }

        return 0;
    }
}
