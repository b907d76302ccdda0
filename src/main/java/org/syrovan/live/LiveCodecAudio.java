/*
 * Sets up playback and optional recording of a stream's audio once the stream has described it.
 * The constructor registers this object with the RTSP helper, which later calls audioInfo with the
 * codec name, rate, channel count and a hex config string. audioInfo maps the codec name to a MIME
 * type, picks a decoder, configures it, starts an AudioTrack and prepares recording (libAV or a
 * raw file), then hands all of this to a LiveCallbackAudio that drives the codec asynchronously.
 * stopPlay tears the chain down again, and setRecordingMode must be called before audioInfo
 * arrives to have any effect.
 */
package org.syrovan.live;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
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
 * Owns the decoder, the AudioTrack and the recorder stream for one camera; LiveCallbackAudio gets
 * references to them but stopPlay here releases them.
 */
public class LiveCodecAudio implements ILiveCallbackAudioInfo, ILiveCodecAudio {
    private static final String TAG = "LiveCodecAudio";

    private Context savedContext;
    private LiveUtilsH264 liveRtspObject;
    private LiveUtilsLibAV liveLibAVObject;
    private TextView textView;
    private LiveCallbackAudio liveCallbackAudio;
    private Boolean active;
    private LiveAudioVideo liveAudioVideo;
    private MediaCodec mediaCodec;
    private AudioTrack audioTrack;
    /**
     * Copied from the camera; used only to build the raw recording filename.
     */
    private String cameraName;
    private Camera camera;
    private Surface surface;
    private String recorderFilename;
    /**
     * Read only inside audioInfo, so it decides recording once per stream setup.
     */
    private boolean recordingMode;
    /**
     * Stays null when libAV recording is used, when recording is off or when the output file
     * cannot be opened.
     */
    private LiveRecorderStream liveRecorderStream;

    /**
     * MIME types the codec names are mapped to; the same value is used for the decoder lookup and
     * for KEY_MIME.
     */
    public static final String AUDIO_PCMA = MediaFormat.MIMETYPE_AUDIO_G711_ALAW;
    public static final String AUDIO_PCMU = MediaFormat.MIMETYPE_AUDIO_G711_MLAW;
    public static final String AUDIO_AAC = MediaFormat.MIMETYPE_AUDIO_AAC;
    public static final String AUDIO_PCM = MediaFormat.MIMETYPE_AUDIO_RAW;

    /**
     * cam must be non-null because its name is read here. Registering with the RTSP helper is the
     * last step, so audioInfo can only arrive after all fields are set.
     */
    public LiveCodecAudio(Context context, LiveUtilsH264 object, LiveUtilsLibAV helper, Surface surf, Camera cam, LiveAudioVideo audioVideo, TextView textv) {

        Logger.debug(TAG, "LiveCodecAudio : " + cameraName);

        this.savedContext = context;
        this.surface = surf;
        this.textView = textv;
        this.liveAudioVideo = audioVideo;
        this.liveRtspObject = object;
        this.liveLibAVObject = helper;
        this.liveCallbackAudio = null;
        this.active = false;
        this.camera = cam;
        this.cameraName = cam.getName();
        this.recorderFilename = null;
        this.recordingMode = false;
        this.liveRecorderStream = null;

        this.liveRtspObject.registerAudioInfoCallback(this);
    }

    /**
     * Turns each pair of hex digits into one byte, e.g. "0a1b" gives {0x0a, 0x1b}. An odd-length
     * string yields an empty array, and a non-hex pair makes Integer.parseInt throw
     * NumberFormatException. A pair such as "ff" parses to 255 and the cast wraps it to -1.
     */
    private static byte[] fromHexString(final String encoded) {
        if ((encoded.length() % 2) != 0)
            return new byte[0];

        final byte[] result = new byte[encoded.length() / 2];
        final char[] enc = encoded.toCharArray();
        for (int i = 0; i < enc.length; i += 2) {
            final StringBuilder curr = new StringBuilder(2).append(enc[i]).append(enc[i + 1]);
            result[i / 2] = (byte) Integer.parseInt(curr.toString(), 16);
        }
        return result;
    }

    @Override
    public void audioInfo(String codecName, int payloadType, int channels, int rate, String config) {
        String mimeType;
        if (codecName.toLowerCase().equals("PCM_ALAW".toLowerCase()) || codecName.toLowerCase().equals("PCMA".toLowerCase())) {
            mimeType = AUDIO_PCMA;
        } else if (codecName.toLowerCase().equals("PCM_ULAW".toLowerCase()) || codecName.toLowerCase().equals("PCMU".toLowerCase())) {
            mimeType = AUDIO_PCMU;
        } else if (codecName.toLowerCase().equals("PCM".toLowerCase())) {
            mimeType = AUDIO_PCM;
        } else if (codecName.toLowerCase().equals("MPEG4-GENERIC".toLowerCase())) {
            mimeType = AUDIO_AAC;
        } else {
            Logger.error(TAG, "Invalid Codec Name " + codecName);
            return;
        }

        // Keeps the last candidate whose name contains "google". It stays empty when none match,
        // and the length check below then falls back to the default decoder.
        String decoderGoogle = "";
        List<String> decList = CodecUtils.findSuitableAudioCodec(mimeType, false);
        for (String decandidate : decList) {
            Logger.debug(TAG, "Usable Codec :" + decandidate);
            if (decandidate.toLowerCase().indexOf("google") >= 0) {
                decoderGoogle = decandidate;
            }
        }

        try {
            // Priority order: a non-empty configured codec name wins, then the Google decoder if
            // enabled and found, otherwise the platform default decoder for the MIME type.
            final String forcePCMCodecName = Config.getInstancePCMCodecName();
            if (forcePCMCodecName == null || forcePCMCodecName.equals("")) {
                if (Config.getInstanceUseGoogleAudioDecoder() && decoderGoogle.length() > 0) {
                    this.mediaCodec = MediaCodec.createByCodecName(decoderGoogle);
                } else {
                    this.mediaCodec = MediaCodec.createDecoderByType(mimeType);
                }
            } else {
                Logger.debug(TAG, "Codec by Name "+forcePCMCodecName);
                this.mediaCodec = MediaCodec.createByCodecName(forcePCMCodecName);
            }
        } catch (IOException e) {
            Logger.error(TAG, "IOException : " + e);
            return;
        }
        MediaFormat mediaFormat = new MediaFormat();
        String ext;
        String libAVFormat = "";
        // Chooses the recording file extension and the libAV format name for each alias. The final
        // else cannot be reached, because unknown names already returned above.
        if (codecName.toLowerCase().equals("PCM_ALAW".toLowerCase())) {
            mediaFormat.setString(MediaFormat.KEY_MIME, AUDIO_PCMA);
            libAVFormat = "alaw";
            ext = ".pcma";
        } else if (codecName.toLowerCase().equals("PCMA".toLowerCase())) {
            mediaFormat.setString(MediaFormat.KEY_MIME, AUDIO_PCMA);
            ext = ".pcma";
            libAVFormat = "alaw";
        } else if (codecName.toLowerCase().equals("PCM_ULAW".toLowerCase())) {
            mediaFormat.setString(MediaFormat.KEY_MIME, AUDIO_PCMU);
            ext = ".pcmu";
            libAVFormat = "ulaw";
        } else if (codecName.toLowerCase().equals("PCMU".toLowerCase())) {
            mediaFormat.setString(MediaFormat.KEY_MIME, AUDIO_PCMU);
            ext = ".pcmu";
            libAVFormat = "ulaw";
        } else if (codecName.toLowerCase().equals("PCM".toLowerCase())) {
            mediaFormat.setString(MediaFormat.KEY_MIME, AUDIO_PCM);
            ext = ".pcm";
            libAVFormat = "pcm";
        } else if (codecName.toLowerCase().equals("MPEG4-GENERIC".toLowerCase())) {
            mediaFormat.setString(MediaFormat.KEY_MIME, AUDIO_AAC);
            ext = ".aac";
            libAVFormat = "aac";
        } else {
            ext = ".audio";
        }
        // Only a count of exactly 1 selects mono. Any other count, e.g. 2, is played as stereo.
        int channel = AudioFormat.CHANNEL_OUT_STEREO;
        if (channels == 1) {
            channel = AudioFormat.CHANNEL_OUT_MONO;
        }

        // The G.711 variants are written to the AudioTrack as 8-bit and reported as 8 bits per
        // sample to libAV. Raw PCM keeps 16-bit and also tells the decoder its input encoding.
        int bitsPerSample = 16;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        if (codecName.toLowerCase().equals("PCM_ALAW".toLowerCase()) || codecName.toLowerCase().equals("PCMA".toLowerCase()) || codecName.toLowerCase().equals("PCM_ULAW".toLowerCase()) || codecName.toLowerCase().equals("PCMU".toLowerCase())) {
            audioFormat = AudioFormat.ENCODING_PCM_8BIT;
            bitsPerSample = 8;
        } else if (codecName.toLowerCase().equals("PCM".toLowerCase())) {
            mediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        }
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, rate);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
        Logger.debug(TAG, "Audio Config :'"+config+"'");
        // A non-empty hex config becomes csd-0 codec-specific data. Even-length input like "1210"
        // gives 2 bytes and is logged; odd-length input produces an empty csd-0 buffer.
        if (config.length()>0) {
            byte[] conf = fromHexString(config);
            if (conf.length == 2) {
                Logger.debug(TAG, "Audio Config "+conf[0] + " - " + conf[1]);
            }
            ByteBuffer csd0 = ByteBuffer.wrap(conf);
            mediaFormat.setByteBuffer("csd-0", csd0);
        }
        // Configured without a surface because the output is audio samples, not frames.
        mediaCodec.configure(mediaFormat, null, null, 0);

        // The track is sized to the platform minimum buffer for this rate, channel mask and
        // encoding. It starts playing before the decoder is started, and the callback below
        // receives it.
        final int minimumBufferSize = AudioTrack.getMinBufferSize(rate, channel, audioFormat);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channel, audioFormat, minimumBufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();

        // With libAV, recording needs both recordingMode and a helper. If init fails, the helper
        // is dropped so the callback is built with null and does not record through it.
        if (Config.getInstanceUseLibAV()) {
            if (recordingMode && (this.liveLibAVObject != null)) {
                Logger.debug(TAG, "liveLibAVInitAudio :" + libAVFormat + " / " + channels + " / " + rate + " / " + bitsPerSample);
                int ret = this.liveLibAVObject.liveLibAVInitAudio(libAVFormat, channels, rate, bitsPerSample);
                if (ret < 0) {
                    Logger.error(TAG, "Audio Initialisation failed :" + ret);
                    this.liveLibAVObject = null;
                }
            }
        } else {
            // Without libAV, a raw file is named from the camera name and codec extension. If it
            // cannot be opened, recorderFilename is reset so getRecorderFilename reports null.
            this.liveRecorderStream = null;
            if (recordingMode) {
                final String finalDir = MoviesUtils.getMovieDirectory("MCIPCameraViewer");
                recorderFilename = finalDir + File.separator + FilesUtils.makeFilename(cameraName, ext);
                File outputFile = new File(recorderFilename);
                try {
                    this.liveRecorderStream = new LiveRecorderStream(outputFile);
                } catch (FileNotFoundException e) {
                    Logger.debug(TAG, "FileNotFoundException : " + e);
                    recorderFilename = null;
                }
            }
        }
        // The callback receives every piece built above, including a possibly null recorder stream
        // or libAV helper.
        this.liveCallbackAudio = new LiveCallbackAudio(this.savedContext, this.liveRtspObject, this.liveLibAVObject, this.textView, codecName, audioTrack, liveAudioVideo, this.liveRecorderStream, ext, rate, channels);
        mediaCodec.setCallback(this.liveCallbackAudio);
        // If start fails, the stack trace is shown in the text view and stopPlay releases the
        // callback, codec, track and recorder.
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
            if (this.liveCallbackAudio != null) {
                Logger.debug(TAG, "stopPlay liveCallbackAudio set stop flag");
                ret = this.liveCallbackAudio.stopPlay();
                this.liveCallbackAudio = null;
            } else {
                Logger.debug(TAG, "stopPlay liveCallbackAudio is null");
            }
        } catch (Exception e) {
            Logger.error(TAG, "stopPlay Exception : " + e);
        }
        try {
            if (this.mediaCodec != null) {
                Logger.debug(TAG, "stopPlay mediaCodec stop");
                this.mediaCodec.stop();
                this.mediaCodec.release();
                this.mediaCodec = null;
            } else {
                Logger.debug(TAG, "stopPlay mediaCodec is null");
            }
        } catch (Exception e) {
            Logger.error(TAG, "stopPlay Exception : " + e);
        }
        try {
            if (this.audioTrack != null) {
                Logger.debug(TAG, "stopPlay audioTrack stop");
                this.audioTrack.stop();
                this.audioTrack.release();
                this.audioTrack = null;
            } else {
                Logger.debug(TAG, "stopPlay audioTrack is null");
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
            Logger.error(TAG, "stopPlay Exception : " + e);
        }
        return ret;
    }

    @Override
    public String getRecorderFilename() {
        return recorderFilename;
    }

    @Override
    public void setCamera(Camera cam) {
        this.camera = cam;
        if (cam != null) {
            Logger.debug(TAG, "setCamera : " + cam.getName());
            this.cameraName = cam.getName();
            if (this.liveCallbackAudio != null) {
                liveCallbackAudio.setCamera(cam);
            }
        }
    }

    @Override
    public void setRecordingMode(boolean rec) {
        recordingMode = rec;
    }
}
