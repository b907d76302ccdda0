/*
 * Sets up H.264 decoding onto a Surface, plus optional recording, once the RTSP helper reports the
 * stream's video parameters. videoInfo decodes the SPS and PPS parameter sets from the props
 * string and may take the frame size from the SPS. It then picks and configures an AVC decoder and
 * pushes the parameter sets through the helper's receive path. Recording is prepared through libAV
 * or a raw .h264 file, and a LiveCallbackVideo is installed to drive the codec asynchronously.
 * Dimensions and recordingMode are only read when videoInfo runs, so setters must be called before
 * it to take effect.
 */
package org.syrovan.live;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Base64;
import android.view.Gravity;
import android.view.Surface;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.CodecUtils;
import org.syrovan.utils.FilesUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.MoviesUtils;
import org.syrovan.utils.Utils;

/**
 * Owns the decoder and recorder stream for one camera; the LiveCallbackVideo it builds gets
 * references to them but stopPlay here releases them.
 */
public class LiveCodecVideo implements ILiveCallbackVideoInfo, ILiveCodecVideo {
    private static final String TAG = "LiveCodecVideo";

    private Context savedContext;
    private LiveUtilsH264 liveRtspObject;
    private LiveUtilsLibAV liveLibAVObject;
    private TextView textView;
    private LiveCallbackVideo liveCallbackVideo;
    private Boolean active;
    private LiveAudioVideo liveAudioVideo;
    private MediaCodec mediaCodec;
    /**
     * Frame size used for the decoder format; videoInfo replaces it with the size parsed from the
     * SPS when both parsed values are positive.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Display size; it is passed to the callback only when the callback is created.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Raw Base64-decoded parameter sets without any prefix. They become csd-0 and csd-1 and are
     * empty when props did not split into two parts.
     */
    private byte[] headerSPS;
    private byte[] headerPPS;
    private String cameraName;
    private Camera camera;
    private Surface surface;
    private String recorderFilename;
    private boolean recordingMode;

    private LiveRecorderStream liveRecorderStream;

    /**
     * Passed as the decoder's maximum input buffer size.
     */
    private static final int MAX_BUFFER_SIZE = 8294400;

    public static final String VIDEO_AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    public static final String VIDEO_MKV = "video/x-matroska";
    public static final String VIDEO_MP4 = MediaFormat.MIMETYPE_VIDEO_MPEG4;

    /**
     * cam must be non-null because its name is read here. Without an RTSP helper, nothing
     * registers for videoInfo, so no decoder is ever created.
     */
    public LiveCodecVideo(Context context, LiveUtilsH264 object, LiveUtilsLibAV helper, Surface surf, Camera cam, LiveAudioVideo audioVideo, final int videoWidth, final int videoHeight, final int viewWidth, final int viewHeight, TextView textv) {

        Logger.debug(TAG, "LiveCodecVideo : " + cameraName);

        this.savedContext = context;
        this.liveRtspObject = object;
        this.liveLibAVObject = helper;
        this.surface = surf;
        this.liveAudioVideo = audioVideo;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.camera = cam;
        this.cameraName = cam.getName();
        this.textView = textv;
        this.liveCallbackVideo = null;
        this.active = false;
        this.headerSPS = new byte[0];
        this.headerPPS = new byte[0];
        this.recorderFilename = null;
        this.recordingMode = false;
        this.liveRecorderStream = null;

        if (this.liveRtspObject != null) {
            this.liveRtspObject.registerVideoInfoCallback(this);
        } else {
            Logger.debug(TAG, "LiveCodecVideo liveRtspObject is null");
        }
    }

    @Override
    public void videoInfo(String codecName, int payload, int width, int height, int frequency, int profileLevelId, String props) {
        Logger.debug(TAG, "videoInfo V-W : " + videoWidth + "/" + videoHeight + " - " + viewWidth + "/" + viewHeight);
        final String sep[] = props.split(",");
        this.headerSPS = new byte[0];
        this.headerPPS = new byte[0];
        if (sep.length == 2) {
            Logger.debug(TAG, "videoInfo : '" + sep[0] + "' -'" + sep[1]+"'");
            this.headerSPS = Base64.decode(sep[0], Base64.DEFAULT);
            this.headerPPS = Base64.decode(sep[1], Base64.DEFAULT);

            // The SPS overrides the caller's frame size only when it yields both a positive width
            // and a positive height; otherwise the constructor or setVideoDimension values are
            // kept.
            final H264HeaderParser parser = new H264HeaderParser();
            parser.parseString(sep[0]);
            if (parser.getWidth()>0 && parser.getHeight() > 0) {
                videoWidth = parser.getWidth();
                videoHeight  = parser.getHeight();
            }
        }

        // Keeps the last AVC decoder whose name contains "google"; an empty result falls back to
        // the default decoder below.
        String decoderGoogle = "";
        final List<String> decList = CodecUtils.findSuitableVideoCodec(MediaFormat.MIMETYPE_VIDEO_AVC, false);
        for (String decandidate : decList) {
            Logger.debug(TAG, "Usable Codec :" + decandidate);
            if (decandidate.toLowerCase().indexOf("google") >= 0) {
                decoderGoogle = decandidate;
            }
        }

        try {
            // Only "H264", in any case, is accepted. Other names, or a creation IOException,
            // return before anything is configured.
            if (codecName.toLowerCase().equals("H264".toLowerCase())) {
                final String forceH264CodecName = Config.getInstanceH264CodecName();
                if (forceH264CodecName == null || forceH264CodecName.equals("")) {
                    if (Config.getInstanceUseGoogleVideoDecoder() && decoderGoogle.length() > 0) {
                        Logger.debug(TAG, "Codec by Name "+forceH264CodecName);
                        this.mediaCodec = MediaCodec.createByCodecName(decoderGoogle);
                    } else {
                        Logger.debug(TAG, "Codec (Decoder) by Type "+MediaFormat.MIMETYPE_VIDEO_AVC);
                        this.mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    }
                } else {
                    Logger.debug(TAG, "Codec by Name "+forceH264CodecName);
                    this.mediaCodec = MediaCodec.createByCodecName(forceH264CodecName);
                }
            } else {
                Logger.error(TAG, "Invalid Codec Name " + codecName);
                return;
            }
        } catch (IOException e) {
            Logger.error(TAG, "IOException : " + e);
            return;
        }

        // The parameter sets, run through Utils.addPrefix, are fed through the helper's own
        // receive path before the decoder is configured and before the callback exists.
        if (sep.length == 2) {
            // add prefix
            byte[] headerSPSprefix = Utils.addPrefix(this.headerSPS);
            byte[] headerPPSprefix = Utils.addPrefix(this.headerPPS);
            this.liveRtspObject.objectReceiveVideo(headerSPSprefix, headerSPSprefix.length, 0, 0, 0, true, false);
            this.liveRtspObject.objectReceiveVideo(headerPPSprefix, headerPPSprefix.length, 0, 0, 0, true, false);
        }

        final MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, VIDEO_AVC);
        // Max width and height equal the current frame size, so the decoder is sized exactly to
        // the frame size it was configured with.
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_BUFFER_SIZE);
        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, videoWidth);
        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, videoHeight);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, videoWidth);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, videoHeight);
        // Makes the decoder output blank frames to the surface when stopped, clearing the last
        // picture.
        mediaFormat.setInteger(MediaFormat.KEY_PUSH_BLANK_BUFFERS_ON_STOP, 1);

        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(this.headerSPS));
        mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(this.headerPPS));
        // A configure failure is only logged, and setup continues to the callback and start.
        try {
            mediaCodec.configure(mediaFormat, this.surface, null, 0);
        } catch (Exception e) {
            Logger.error(TAG, "mediaCodec configure failed :" + e);
        }
        // With libAV, recording needs recordingMode and a helper, and is initialised with the
        // stream frequency and the final frame size. On failure the helper is dropped for the
        // callback.
        if (Config.getInstanceUseLibAV()) {
            if (recordingMode && (this.liveLibAVObject != null)) {

                Logger.debug(TAG, "liveLibAVInitVideo :" + frequency + " / " + videoWidth + " / " + videoHeight);
                int ret = this.liveLibAVObject.liveLibAVInitVideo(frequency, videoWidth, videoHeight);
                if (ret < 0) {
                    Logger.error(TAG, "Video Initialisation failed :" + ret);
                    this.liveLibAVObject = null;
                }
            }
        } else {
            // Without libAV, a raw .h264 file named from the camera name is opened. If that fails,
            // recorderFilename is reset to null.
            this.liveRecorderStream = null;
            if (recordingMode) {
                final String finalDir = MoviesUtils.getMovieDirectory("MCIPCameraViewer");
                recorderFilename = finalDir + File.separator + FilesUtils.makeFilename(cameraName, ".h264");
                File outputFile = new File(recorderFilename);
                try {
                    this.liveRecorderStream = new LiveRecorderStream(outputFile);
                } catch (FileNotFoundException e) {
                    Logger.debug(TAG, "FileNotFoundException : " + e);
                    recorderFilename = null;
                }
            }
        }
        // The callback receives the possibly SPS-updated frame size and the current view size.
        this.liveCallbackVideo = new LiveCallbackVideo(this.savedContext, this.liveRtspObject, this.liveLibAVObject, this.surface, this.textView, codecName, camera, videoWidth, videoHeight, viewWidth, viewHeight, liveAudioVideo, this.liveRecorderStream);
        this.liveCallbackVideo.setCamera(camera);
        mediaCodec.setCallback(this.liveCallbackVideo);
        // If start fails, the stack trace is shown in the text view and everything is released
        // through stopPlay.
        try {
            mediaCodec.start();
        } catch (Exception e) {
            Logger.debug(TAG, "mediaCodec.start : ", e);
            displayTextView(Utils.getFullStacktrace(e));
            stopPlay();
        }
    }

    /**
     * Does nothing for a null view or message. Exceptions thrown while updating the view are only
     * logged.
     */
    public void displayTextView(String msg) {
        if ((this.textView == null) || (msg == null))
            return;
        try {
            this.textView.setGravity(Gravity.LEFT);
            this.textView.setText(msg);
        } catch (Exception e) {
            Logger.debug(TAG, "displayTextView Exception : ", e);
        }
    }

    @Override
    public int stopPlay() {
        Logger.debug(TAG, "stopPlay");
        this.active = false;
        int ret = -1;
        try {
            if (this.liveCallbackVideo != null) {
                Logger.debug(TAG, "stopPlay liveCallbackVideo set stop flag");
                ret = this.liveCallbackVideo.stopPlay();
                this.liveCallbackVideo = null;
            } else {
                Logger.debug(TAG, "stopPlay liveCallbackVideo is null");
            }
        } catch (Exception e) {
            Logger.error(TAG, "stopPlay Exception : " + e);
        }
        try {
            if (this.mediaCodec != null) {
                Logger.debug(TAG, "stopPlay mediaCodec stop");
                try {
                    this.mediaCodec.stop();
                    this.mediaCodec.release();
                    this.mediaCodec = null;
                } catch (Exception e) {
                    Logger.debug(TAG, "Exception : ", e);
                    this.mediaCodec = null;
                }
            } else {
                Logger.debug(TAG, "stopPlay mediaCodec is null");
            }
        } catch (Exception e) {
            Logger.error(TAG, "stopPlay Exception : " + e);
        }
        try {
            if (this.liveRecorderStream != null) {
                CloseUtils.close(this.liveRecorderStream);
                this.liveRecorderStream = null;
            } else {
                Logger.debug(TAG, "stopPlay liveRecorderStream is null");
            }
        } catch (Exception e) {
            Logger.error(TAG, "stopPlay Exception :" + e);
        }
        return ret;
    }

    @Override
    public void setCamera(Camera cam) {
        this.camera = cam;
        if (cam != null) {
            Logger.debug(TAG, "setCamera : " + cam.getName());
            this.cameraName = cam.getName();
            if (this.liveCallbackVideo != null) {
                this.liveCallbackVideo.setCamera(cam);
            }
        }
    }

    @Override
    public void setViewDimension(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }

    @Override
    public void setVideoDimension(int w, int h) {
        this.videoWidth = w;
        this.videoHeight = h;
    }

    @Override
    public boolean setSnapshot(boolean b) {
        Logger.debug(TAG, "setSnapshot : "+b);
        if (this.liveCallbackVideo != null) {
            return this.liveCallbackVideo.setSnapshot(b);
        }
        return false;
    }

    @Override
    public void setRecordingMode(boolean rec) {
        recordingMode = rec;
    }

    @Override
    public String getRecorderFilename() {
        return recorderFilename;
    }
}
