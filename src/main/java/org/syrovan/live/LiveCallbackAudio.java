package org.syrovan.live;

import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.widget.TextView;

import java.nio.ByteBuffer;

import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.exception.MCException;
import org.syrovan.utils.Logger;
import org.syrovan.utils.Utils;

/***********************************************************
 ***********************************************************
 ** class for Audio
 ***********************************************************
 */
public class LiveCallbackAudio extends LiveCallback implements ILiveCallbackAudio {

    private static final String TAG = "LiveCallbackAudio";
    private static final int[] AAC_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    private LiveRecorderStream liveRecorderStream;              /* Audio File to save RTSP Stream */
    private String extension;                                   /* Audio File extension */
    private int rate;
    private int channels;

    /***********************************************************
     * Constructor LiveCallbackAudio
     */
    public LiveCallbackAudio (Context context, LiveUtilsH264 liveUtilsH264, LiveUtilsLibAV liveUtilsLibAV,
                              TextView textView, String liveCodecName, AudioTrack audioTrack, LiveAudioVideo liveAudioVideo,
                              LiveRecorderStream liveRecorderStream, String extension, int rate, int channels) {
        super (context, liveUtilsH264, liveUtilsLibAV, textView, liveCodecName);

        this.audioTrack = audioTrack;
        this.liveAudioVideo = liveAudioVideo;
        this.liveRecorderStream = liveRecorderStream;
        this.extension = extension;
        this.rate = rate;
        this.channels = channels;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int inputBufferId) {
        int size = 0;
        long presentationTimeUs = 0L;

        try {
            ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);

            if (liveAudioCodec) {
                LiveFrame frame = liveRtspObject.getAudioFrame();
                if (frame != null) {

                    lastActiveTime = System.currentTimeMillis();

                    presentationTimeUs = frame.getTv_sec() * 1000000L + frame.getTv_usec();

                    /* Put a Frame only if it is not older than the last Audio/Video Frame, to maintain sync */
                    if (presentationTimeUs >= liveAudioVideo.getLastPresentationTimeUs()) {
                        liveAudioVideo.setAudioLastPresentationTimeUs(presentationTimeUs);

                        inputBuffer.put(frame.getBytes());
                        if (Config.getInstanceUseLibAV()) {
                            if (liveLibAVObject != null) {
                                liveLibAVObject.liveWriteLibAVAudio(frame.getBytes(), frame.getBytes().length, presentationTimeUs, 0);
                            }
                        } else {
                            if (liveRecorderStream != null) {
                                /* A .aac File is muxed as ADTS */
                                if (".aac".equals(extension)) {
                                    liveRecorderStream.write(adtsHeader(frame.getBytes().length));
                                }
                                liveRecorderStream.write(frame.getBytes());
                            }
                        }
                        size = frame.getBytes().length;
                    }
                }
            } else {
                throw new MCException("Invalid Codec " + liveCodecName);
            }

            if (stopFlag == 1) {
                Logger.debug(TAG, "onInputBufferAvailable sending BUFFER_FLAG_END_OF_STREAM");
                codec.queueInputBuffer(inputBufferId, 0, 0, 0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                /* Increase Stop Flag Counter */
                stopFlag++;
            } else if (stopFlag < 1) {
                codec.queueInputBuffer(inputBufferId, 0, size, presentationTimeUs, 0);
            }
        } catch (Exception ex) {
            Logger.debug(TAG, "onInputBufferAvailable Exception : ", ex);
            displayTextView(Utils.getFullStacktrace(ex));
        }
    }

    @Override
    public void onOutputBufferAvailable (MediaCodec codec, int outputBufferId, MediaCodec.BufferInfo info) {

        ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferId);
        if (outputBuffer != null && audioTrack != null && info.size > 0) {
            byte[] pcm = new byte[info.size];
            outputBuffer.position(info.offset);
            outputBuffer.get(pcm);
            audioTrack.write(pcm, 0, pcm.length);
        }
        codec.releaseOutputBuffer (outputBufferId, false);
    }

    /***********************************************************
     * adtsHeader : 7 bytes ADTS Header (AAC LC) for a raw AAC Frame
     *
     * @return byte[]
     */
    private byte[] adtsHeader (int length) {
        int frequencyIndex = 4;
        for (int i = 0; i < AAC_SAMPLE_RATES.length; i++) {
            if (AAC_SAMPLE_RATES[i] == rate)
                frequencyIndex = i;
        }
        int frameLength = length + 7;
        return new byte[] {(byte) 0xFF, (byte) 0xF1, (byte) (0x40 | (frequencyIndex << 2) | (channels >> 2)),
                (byte) (((channels & 3) << 6) | (frameLength >> 11)), (byte) (frameLength >> 3),
                (byte) (((frameLength & 7) << 5) | 0x1F), (byte) 0xFC};
    }

    /***********************************************************
     * setCamera : set Camera
     *
     * @return void
     */
    public void setCamera (Camera camera) {

        this.camera = camera;
        if (camera != null) {
            Logger.debug(TAG, "setCamera : " + camera.getName());
            cameraName = camera.getName();
        }
    }
}
