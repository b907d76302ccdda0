package org.syrovan.utils;

/**
 * NAL unit type of an Annex-B H264 frame (start code Utils.H264_PREFIX, or 00 00 01)
 */
public class H264Utils {
	private static final int NAL_IDR = 5;
	private static final int NAL_SPS = 7;
	private static final int NAL_PPS = 8;

	private static int getNalType(byte[] data) {
		if (data == null) {
			return -1;
		}
		int start = 0;
		if (data.length > 4 && data[0] == Utils.H264_PREFIX[0] && data[1] == Utils.H264_PREFIX[1] && data[2] == Utils.H264_PREFIX[2] && data[3] == Utils.H264_PREFIX[3]) {
			start = 4;
		} else if (data.length > 3 && data[0] == 0 && data[1] == 0 && data[2] == 1) {
			start = 3;
		}
		if (start >= data.length) {
			return -1;
		}
		return data[start] & 0x1F;
	}

	/** SPS or PPS */
	public static boolean isHeader(byte[] data) {
		int type = getNalType(data);
		return type == NAL_SPS || type == NAL_PPS;
	}

	/** Key frame */
	public static boolean isIDR(byte[] data) {
		return getNalType(data) == NAL_IDR;
	}
}
