/*
 * Queries the platform codec list for codecs that handle a MIME type in the requested direction,
 * encoder or decoder, and returns their names in list order. The video variants require video
 * capabilities, and one of them also checks a frame size. The audio variant requires audio
 * capabilities and logs bitrate and channel details along the way. An empty list means no codec
 * matched.
 */
package org.syrovan.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Range;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused") // can be used by application
public class CodecUtils {
    private static final String TAG = CodecUtils.class.getSimpleName();

    /**
     * A codec is kept when its encoder flag equals isEncoder, it declares exactly mime_type, and
     * its video capabilities accept w x h. For example, "video/avc" at 1920x1080 with isEncoder
     * false returns only AVC decoders whose size limits include that size.
     */
    public static List<String>  findSuitableVideoCodec(String mime_type, int w, int h,
                                                          boolean isEncoder)
    {
        List<String> ret = new ArrayList<>();
        Logger.debug(TAG, "findSuitableVideoCodec for :" + mime_type + "" + " - " + w + "/" + h);

        // ALL_CODECS enumerates every codec, including ones not meant for regular buffer-to-buffer
        // use, unlike REGULAR_CODECS.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        for (MediaCodecInfo info : mediaCodecList.getCodecInfos()) {
            Logger.debug(TAG, "findSuitableVideoCodec codec name :" + info.getName());
            // True when both are encoders or both are decoders.
            if ((info.isEncoder() && (isEncoder))
                || (!info.isEncoder() && (!isEncoder))) {
                for (String mimetype : info.getSupportedTypes()) {
                    // The match uses case-sensitive String.equals, so mime_type must not be null.
                    if (mime_type.equals(mimetype)) {
                        Logger.debug(TAG, "findSuitableVideoCodec codec mimetype :" + mimetype);
                        MediaCodecInfo.CodecCapabilities codecCapabilities = info.getCapabilitiesForType(mimetype);
                        if (codecCapabilities != null) {
                            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
                            if (videoCapabilities != null) {
                                boolean isSupported = videoCapabilities.isSizeSupported(w, h);
                                Logger.debug(TAG, "findSuitableVideoCodec codec size Supported :" + isSupported);
                                if (isSupported) {
                                    ret.add(info.getName());
                                }
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Uses the same filter without the size check, so any codec with video capabilities for the
     * type qualifies.
     */
    public static List<String>  findSuitableVideoCodec(String mime_type, boolean isEncoder)
    {
        List<String> ret = new ArrayList<>();
        Logger.debug(TAG, "findSuitableVideoCodec for :" + mime_type + "");

        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        for (MediaCodecInfo info : mediaCodecList.getCodecInfos()) {
            Logger.debug(TAG, "findSuitableVideoCodec codec name :" + info.getName());
            if ((info.isEncoder() && (isEncoder))
                    || (!info.isEncoder() && (!isEncoder))) {
                for (String mimetype : info.getSupportedTypes()) {
                    if (mime_type.equals(mimetype)) {
                        Logger.debug(TAG, "findSuitableVideoCodec codec mimetype :" + mimetype);
                        MediaCodecInfo.CodecCapabilities codecCapabilities = info.getCapabilitiesForType(mimetype);
                        if (codecCapabilities != null) {
                            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
                            if (videoCapabilities != null) {
                                ret.add(info.getName());
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * An audio codec qualifies once it exposes audio capabilities for the type. The capability
     * queries below only log, and each sits in its own try block, so a failure is logged as a
     * warning and the codec is still added.
     */
    public static List<String>  findSuitableAudioCodec(String mime_type, boolean isEncoder)
    {
        List<String> ret = new ArrayList<>();
        Logger.debug(TAG, "findSuitableAudioCodec for :" + mime_type + "");

        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        for (MediaCodecInfo info : mediaCodecList.getCodecInfos()) {
            Logger.debug(TAG, "findSuitableAudioCodec codec name :" + info.getName());
            if ((info.isEncoder() && (isEncoder))
                    || (!info.isEncoder() && (!isEncoder))) {
                for (String mimetype : info.getSupportedTypes()) {
                    if (mime_type.equals(mimetype)) {
                        Logger.debug(TAG, "findSuitableAudioCodec codec mimetype :" + mimetype);
                        MediaCodecInfo.CodecCapabilities codecCapabilities = info.getCapabilitiesForType(mimetype);
                        if (codecCapabilities != null) {
                            MediaCodecInfo.AudioCapabilities audioCapabilities = codecCapabilities.getAudioCapabilities();
                            if (audioCapabilities != null) {
                                try {
                                    Range<Integer> br = audioCapabilities.getBitrateRange();
                                    if(br != null) {
                                        Logger.debug(TAG, "BitrateRange : " + br.getLower() + "-" + br.getUpper());
                                    }
                                } catch (Exception e) {
                                    Logger.warn(TAG, "getBitrateRange :" + e);
                                }

                                try {
                                    Range<Integer>[] sr = audioCapabilities.getSupportedSampleRateRanges();
                                    if(sr != null) {
                                        audioCapabilities.getSupportedSampleRates();
                                    }
                                } catch (Exception e) {
                                    Logger.warn(TAG, "getSupportedSampleRates :" + e);
                                }

                                try {
                                    int inputChannelCount = audioCapabilities.getMaxInputChannelCount();
                                    Logger.debug(TAG, "MaxInputChannelCount " + inputChannelCount);

                                } catch (Exception e) {
                                    Logger.warn(TAG, "getMaxInputChannelCount :" + e);
                                }

                                ret.add(info.getName());
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }
}
