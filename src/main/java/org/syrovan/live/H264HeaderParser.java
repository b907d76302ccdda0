/*
 * Reads an H.264 sequence parameter set, given as raw bytes or Base64 text, to find the coded
 * picture's width and height. parseBytes moves the bit cursor past any start code and NAL header
 * byte, then walks the SPS fields in order with the bit readers. It keeps the fields it needs and
 * reads the rest only to move past them. Width and height are read through getWidth and getHeight
 * after a parse; errors are logged, not thrown.
 */
package org.syrovan.live;

import android.util.Base64;

import org.syrovan.utils.Logger;

public class H264HeaderParser
{
	private static final String TAG = H264HeaderParser.class.getSimpleName();

	private byte block[];
	private int currentPosition;
	private short currentBit;
	private int profileIdc;
	int constraintSet0Flag;
	int constraintSet1Flag;
	int constraintSet2Flag;
	int constraintSet3Flag;
	int constraintSet4Flag;
	int constraintSet5Flag;
	private int levelIdc;
	private int seqParameterSetId;
	private int frameCropLeftOffset = 0;
	private int frameCropRightOffset = 0;
	private int frameCropTopOffset = 0;
	private int frameCropBottomOffset = 0;

	private int frameMbsOnlyFlag;
	private int picWidthInMbsMinus1;
	private int picHeightInMapUnitsMinus1;
	private int width;
	private int height;

	private int maxNumRefFrames;
	private int gapsInFrameNumValueAllowedFlag;
	private int mbAdaptiveFrameFieldFlag;

	int ReadBit()
	{
		// Bits are read most significant first: with currentBit at 10 it reads byte
		// currentPosition+1 shifted right by 5, which is that byte's third bit from the top.
		int bit = (block[currentPosition + (currentBit / 8)] >> (8 - ((currentBit % 8) + 1))) & 0x1;
		currentBit++;
		return bit;
	}

	int ReadBits(int n)
	{
		int r = 0;
		int i;
		for (i = 0; i < n; i++)
		{
			// The first bit read becomes the most significant bit of the n-bit result.
			r |= (ReadBit() << (n - i - 1));
		}
		return r;
	}

	int ReadExponentialGolombCode()
	{
		int r = 0;
		int i = 0;

		// Counts leading zeros, at most 32, and consumes the one bit that ends them, then reads
		// that many more bits. For example 00111 gives two zeros and a suffix of 3, so the result
		// is 3 + (1 << 2) - 1 = 6.
		while ((ReadBit() == 0) && (i < 32))
		{
			i++;
		}
		r = ReadBits(i);
		r += (1 << i) - 1;
		return r;
	}

	int ReadSE()
	{
		int r = ReadExponentialGolombCode();
		// Maps code numbers 1, 2, 3, 4 to 1, -1, 2, -2, and 0 stays 0.
		if ((r & 0x01) == 0x01)
		{
			// Odd:

			r = (r + 1) / 2;
		}
		else
		{
			// Even:

			r = -(r / 2);
		}
		return r;
	}

	public void parseBytes(byte[] bytes)
	{
		try
		{
			block = bytes;

			int i;
			currentPosition = 0; // current block read position
			currentBit = 0; // current bit within the current byte

			// A four- or three-byte start code is skipped when present; input without one is read
			// from byte 0.
			if ((block[0 + 0] == 0) && (block[0 + 1] == 0) && (block[0 + 2] == 0) && (block[0 + 3] == 1))
			{
				currentPosition = 0 + 4;
			}
			else if ((block[0 + 0] == 0) && (block[0 + 1] == 0) && (block[0 + 2] == 1))
			{
				currentPosition = 0 + 3;
			}
			// A NAL header byte of type 7 (sequence parameter set) is skipped; otherwise parsing
			// starts at this byte.
			if ((block[currentPosition] & 0x1F) == 7)
			{
				currentPosition++;
			}

			// seq_parameter_set_rbsp()
			profileIdc = ReadBits(8);
			constraintSet0Flag = ReadBit();
			constraintSet1Flag = ReadBit();
			constraintSet2Flag = ReadBit();
			constraintSet3Flag = ReadBit();
			constraintSet4Flag = ReadBit();
			constraintSet5Flag = ReadBit();
			// reserved_zero_2bits
			ReadBits(2);
			levelIdc = ReadBits(8);
			seqParameterSetId = ReadExponentialGolombCode();
			// For these profile_idc values the SPS carries chroma format, bit-depth and
			// scaling-matrix fields, which are read only to move the cursor past them.
			if ((profileIdc == 100) || (profileIdc == 110) || (profileIdc == 122) || (profileIdc == 244) || (profileIdc == 44) || (profileIdc == 83) || (profileIdc == 86) || (profileIdc == 118))
			{
				int chromaFormatIdc = ReadExponentialGolombCode();
				if (chromaFormatIdc == 3)
				{
					int separateColourPlaneFlag = ReadBit();
				}
				int bitDepthLuma = ReadExponentialGolombCode();
				int bitDepthChroma = ReadExponentialGolombCode();
				int qpprimeYZeroTransformBypassFlag = ReadBit();
				int seqScalingMatrixPresentFlag = ReadBit();
				if (seqScalingMatrixPresentFlag != 0)
				{
					for (i = 0; i < 8; i++)
					{
						int seqScalingListPresentFlag = ReadBit();
						if (seqScalingListPresentFlag != 0)
						{
							int sizeOfScalingList = 16;
							if (i >= 6)
								sizeOfScalingList = 64;
							int lastScale = 8;
							int nextScale = 8;
							int j;
							// Deltas are read until a computed next scale of 0 appears; after that
							// the rest of the list consumes no bits.
							for (j = 0; j < sizeOfScalingList; j++)
							{
								if (nextScale != 0)
								{
									int deltaScale = ReadSE();
									nextScale = (lastScale + deltaScale + 256) % 256;
								}
								lastScale = (nextScale == 0) ? lastScale : nextScale;
							}
						}
					}
				}
			}

			int log2MaxFrameNumMinus4 = ReadExponentialGolombCode();
			int picOrderCntType = ReadExponentialGolombCode();

			if (picOrderCntType == 0)
			{
				int log2MaxPicOrderCountLsbMinus4 = ReadExponentialGolombCode();
			}
			else if (picOrderCntType == 1)
			{
				int deltaPicOrderAlwaysZeroFlag = ReadBit();
				int offsetForNonRefPic = ReadSE();
				int offsetForTopToBottomField = ReadSE();
				int numRefFramesInPicOrderCntCycle = ReadExponentialGolombCode();
				for (i = 0; i < numRefFramesInPicOrderCntCycle; i++)
					ReadSE();
			}

			maxNumRefFrames = ReadExponentialGolombCode();
			gapsInFrameNumValueAllowedFlag = ReadBit();
			picWidthInMbsMinus1 = ReadExponentialGolombCode();
			picHeightInMapUnitsMinus1 = ReadExponentialGolombCode();
			frameMbsOnlyFlag = ReadBit();
			if (frameMbsOnlyFlag == 0)
			{
				mbAdaptiveFrameFieldFlag = ReadBit();
			}
			int direct8x8InferenceFlag = ReadBit();
			int frameCroppingFlag = ReadBit();
			// Without cropping the offsets keep their previous values, which are 0 only for a
			// fresh parser.
			if (frameCroppingFlag != 0)
			{
				frameCropLeftOffset = ReadExponentialGolombCode();
				frameCropRightOffset = ReadExponentialGolombCode();
				frameCropTopOffset = ReadExponentialGolombCode();
				frameCropBottomOffset = ReadExponentialGolombCode();
			}
			int vuiParametersPresentFlag = ReadBit();

			currentPosition++;

			Logger.debug(TAG, "Parse profileIdc " + profileIdc);
			Logger.debug(TAG, "Parse levelIdc " + levelIdc);
			Logger.debug(TAG, "Parse seqParameterSetId " + seqParameterSetId);
			Logger.debug(TAG, "Parse frameCropTopOffset " + frameCropTopOffset);
			Logger.debug(TAG, "Parse frameCropBottomOffset " + frameCropBottomOffset);
			Logger.debug(TAG, "Parse frameCropLeftOffset " + frameCropLeftOffset);
			Logger.debug(TAG, "Parse frameCropRightOffset " + frameCropRightOffset);
			Logger.debug(TAG, "Parse frameMbsOnlyFlag " + frameMbsOnlyFlag);
			Logger.debug(TAG, "Parse picWidthInMbsMinus1 " + picWidthInMbsMinus1);
			Logger.debug(TAG, "Parse picHeightInMapUnitsMinus1 " + picHeightInMapUnitsMinus1);

			// Example: picWidthInMbsMinus1 119 gives 120 * 16 = 1920. picHeightInMapUnitsMinus1 67
			// with frameMbsOnlyFlag 1 gives 68 * 16 = 1088, and a bottom crop of 4 takes 8 off for
			// 1080. With frameMbsOnlyFlag 0 the height is doubled.
			width = (((picWidthInMbsMinus1 + 1) * 16) - (frameCropRightOffset * 2) - (frameCropLeftOffset * 2));
			height = ((2 - frameMbsOnlyFlag) * (picHeightInMapUnitsMinus1 + 1) * 16) - (frameCropBottomOffset * 2) - (frameCropTopOffset * 2);

			Logger.debug(TAG, "Parse Width " + width);
			Logger.debug(TAG, "Parse Height " + height);
		}
		catch (Exception e)
		{
			// Input that is too short fails with an array overrun and ends here, so width and
			// height keep the values they had before this call.
			Logger.error(TAG, "parseBytes failed", e);
		}
	}

	public void parseString(String str)
	{
		try
		{
			// Base64 text that cannot be decoded is logged below, and parseBytes is not called.
			byte[] value = Base64.decode(str, Base64.DEFAULT);
			parseBytes(value);
		}
		catch (Exception e)
		{
			Logger.error(TAG, "parseString failed", e);
		}
	}

	public int getWidth()
	{
		return (width);
	}

	public int getHeight()
	{
		return (height);
	}
}
