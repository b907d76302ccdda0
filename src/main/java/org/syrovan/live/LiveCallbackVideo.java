/*
 * Feeds RTSP H.264 frames into a MediaCodec decoder and renders decoded output to the surface. On
 * each free input buffer it pulls one frame from the RTSP object and drops it if older than the
 * shared LiveAudioVideo time. An accepted frame goes in after Utils.H264_PREFIX and is also copied
 * either to LibAV or to the recorder stream, depending on Config. When no frame arrives it times
 * the silence, shows a counter until video starts, and raises the stop flag past a configured
 * limit, after which one end-of-stream buffer is queued. Each output buffer is rendered and
 * counted for the FPS display.
 */
package org.syrovan.live;

import android.content.Context;
import android.media.MediaCodec;
import android.view.Surface;
import android.widget.TextView;

import java.nio.ByteBuffer;

import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.exception.MCException;
import org.syrovan.utils.Logger;
import org.syrovan.utils.Utils;

/***********************************************************
 ***********************************************************
 ** class for Video
 ***********************************************************
 */
public class LiveCallbackVideo extends LiveCallback implements ILiveCallbackVideo {

    private static final String TAG = "LiveCallbackVideo";
    private LiveRecorderStream liveRecorderStream;              /* H.264 File to save RTSP Stream */
    /**
     * Becomes true at the first accepted frame not flagged as a header; until then an empty poll
     * shows the waiting counter instead of the clock.
     */
    private boolean videoStarted = false;

    /***********************************************************
     * Constructor LiveCallbackVideo
     */
    public LiveCallbackVideo (Context context, LiveUtilsH264 liveUtilsH264, LiveUtilsLibAV liveUtilsLibAV,
                              Surface surface, TextView textView, String liveCodecName,
                              Camera camera, int videoWidth,  int videoHeight, int viewWidth, int viewHeight, LiveAudioVideo liveAudioVideo, LiveRecorderStream liveRecorderStream) {
        super (context, liveUtilsH264, liveUtilsLibAV, textView, liveCodecName);

        this.liveAudioVideo = liveAudioVideo;
        this.surface = surface;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.camera = camera;

        this.liveRecorderStream = liveRecorderStream;

        // Sized to the video dimensions; stopPlay destroys it.
        liveScript = new LiveScript(savedContext, videoWidth, videoHeight);

        videoStarted = false;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int inputBufferId) {
        int size;
        long presentationTimeUs;
        long deltaSeconds;
        int discardedFrameCounter;
        int deltaTenthSeconds;

        try {
            ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);
            codec.getInputFormat();
            size = 0;
            presentationTimeUs = 0L;

            if (liveVideoCodec) {
                LiveFrame frame = liveRtspObject.getVideoFrame();
                if (frame != null) {

                    lastActiveTime = System.currentTimeMillis();

                    // Frame time in microseconds, for example tv_sec 12 and tv_usec 345678 give
                    // 12345678.
                    presentationTimeUs = frame.getTv_sec() * 1000000L + frame.getTv_usec();

                    /* Put a Frame only if it is not older than the last Audio/Video Frame, to maintain sync */
                    if (presentationTimeUs >= liveAudioVideo.getLastPresentationTimeUs()) {

                        // Frames flagged as header are still decoded, but they do not end the
                        // waiting display.
                        if (!videoStarted && frame.isHeader() == false) {
                            videoStarted = true;
                            Logger.debug(TAG, "Video is Now Started");
                        }

                        /* Add Prefix for Video */
                        if(H264.equalsIgnoreCase(liveCodecName)) {
                            // Prefix goes into the buffer before the frame bytes, and size counts
                            // both.
                            inputBuffer.put(Utils.H264_PREFIX);
                            size += Utils.H264_PREFIX.length;
                        }
                        Logger.trace(TAG, "Video Length :" + frame.getBytes().length);
                        inputBuffer.put(frame.getBytes());
                        // Exactly one side copy is made: LibAV gets a new array of prefix plus
                        // frame with the same timestamp and duration 0; otherwise the recorder
                        // gets the same bytes in two writes.
                        if (Config.getInstanceUseLibAV()) {
                            if (liveLibAVObject != null) {
                                byte[] input = new byte[Utils.H264_PREFIX.length + frame.getBytes().length];
                                System.arraycopy(Utils.H264_PREFIX, 0, input, 0, Utils.H264_PREFIX.length);
                                System.arraycopy(frame.getBytes(), 0, input, Utils.H264_PREFIX.length, frame.getBytes().length);
                                liveLibAVObject.liveWriteLibAVVideo(input, input.length, presentationTimeUs, 0);
                            }
                        } else {
                            if (liveRecorderStream != null) {
                                /* Write Prefix */
                                liveRecorderStream.write(Utils.H264_PREFIX);
                                /* Write Video Frame */
                                liveRecorderStream.write(frame.getBytes());
                            }
                        }
                        // A frame older than the shared time leaves size at 0, so an empty buffer
                        // is queued for it below.
                        size += frame.getBytes().length;
                    }

                    /* Skip Processing Rtsp Frames */
                    if (camera != null) {
                        // The null check avoids an unboxing NullPointerException. With skipping
                        // on, each received frame's time is pushed into the shared clock, so later
                        // frames older than it are dropped; without it, this class never moves the
                        // shared clock.
                        if (camera.getSkipRtspFrames() != null) {
                            if (camera.getSkipRtspFrames())
                                liveAudioVideo.setVideoLastPresentationTimeUs(presentationTimeUs);
                        }
                    }

                } else {
                    long delta;
                    /* Nothing received - Consider changing TCP/UDP Mode */
                    delta = System.currentTimeMillis() - lastActiveTime;
                    // For example, a gap of 7450 ms gives 7 seconds; with a configured maximum of
                    // 5 the stop flag is set, and end of stream is queued further down in this
                    // same call.
                    deltaSeconds = delta / 1000;
                    if (deltaSeconds > Config.getInstanceRtspNothingMaxSeconds()) {
                        Logger.error(TAG, "Nothing received - Consider changing TCP/UDP Mode: " + deltaSeconds + "s");
                        stopFlag = 1;
                    } else if (videoStarted == false) {
                        if (liveRtspObject != null)
                            discardedFrameCounter = liveRtspObject.getVideoFramesDiscarded();
                        else
                            discardedFrameCounter = 0;
                        /* Keep Displaying the Timer */
                        delta = System.currentTimeMillis() - lastActiveTime;
                        deltaSeconds = delta / 1000;
                        // A gap of 7450 ms is shown as "00000007.4", with "/234" appended when
                        // 1234 frames were discarded.
                        deltaTenthSeconds = (int) ((delta / 100) % 10);
                        if (discardedFrameCounter > 0)
                            displayWorking(String.format("%08d", deltaSeconds) + "." + deltaTenthSeconds + "/" + discardedFrameCounter % 1000);
                        else
                            displayWorking(String.format("%08d", deltaSeconds) + "." + deltaTenthSeconds);
                    }
                }
            } else {
                // Any codec name other than H264 ends up here; the catch below reports it and
                // stops RTSP.
                throw new MCException("Invalid Codec " + liveCodecName);
            }

            // End of stream is sent once: the increment moves the flag past 1, and later buffers
            // are then neither filled nor queued.
            if (stopFlag == 1) {
                Logger.debug(TAG, "onInputBufferAvailable sending BUFFER_FLAG_END_OF_STREAM");
                codec.queueInputBuffer(inputBufferId, 0, 0, 0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                /* Increase Stop Flag Counter */
                stopFlag++;
            } else {
                if (stopFlag < 1) {
                    if (liveAudioCodec) {
                        codec.queueInputBuffer(inputBufferId, 0, size, presentationTimeUs, 0);
                    } else if (liveVideoCodec) {
                        // Config chooses whether the decoder sees the frame timestamp or 0; when
                        // no frame arrived, presentationTimeUs is already 0.
                        if (Config.getInstanceQueuePresentationTime()) {
                            codec.queueInputBuffer(inputBufferId, 0, size, presentationTimeUs, 0);
                        } else {
                            codec.queueInputBuffer(inputBufferId, 0, size, 0, 0);
                        }
                    } else {
                        throw new MCException("Unknown Codec " + liveCodecName);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure logs, shows the stack trace and stops the RTSP session; the input buffer
            // is not queued back.
            Logger.debug(TAG, "onInputBufferAvailable Exception : ", ex);
            displayTextView(Utils.getFullStacktrace(ex));
            liveRtspObject.liveStopRtsp();
        }
    }

    @Override
    public void onOutputBufferAvailable (MediaCodec codec, int outputBufferId, MediaCodec.BufferInfo info) {

        // Rendering with true sends the decoded frame to the configured surface; only these
        // rendered frames feed the FPS count.
        if (H264.equalsIgnoreCase(liveCodecName)) {
            /* Using render (written to surface if applicable) */
            codec.releaseOutputBuffer (outputBufferId, true);

            /* Increase Frame Counter */
            frameCounter++;
            /* Display Data and Frame Counter */
            displayDateAndFrame();
        }
    }

    /***********************************************************
     * setSnapshot : Activate Snapshot flag
     *
     * @return boolean
     */
    public boolean setSnapshot (boolean snapshot) {
        Logger.debug(TAG, "setSnapshot : " + snapshot);
        // Only stores the flag and returns the stored value.
        this.snapshot = snapshot;
        return this.snapshot;
    }

    /***********************************************************
     * setCamera : set Camera
     *
     * @return void
     */
    public void setCamera (Camera camera) {

        this.camera = camera;
        // Passing null clears the camera, which also disables frame skipping, but it keeps the
        // previous cameraName.
        if (camera != null) {
            Logger.debug(TAG, "setCamera : " + camera.getName());
            cameraName = camera.getName();
        }
    }
}
