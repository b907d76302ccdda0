package org.syrovan.live;

/***********************************************************
 ***********************************************************
 ** Interface for Audio Video by LibAV
 ***********************************************************
 */
public interface ILiveUtilsLibAV extends ILiveUtilsBase {

    /***********************************************************
     * liveLibAVInit : Open File
     *
     * @param filePath : String
     * @param mode : int
     * @return int
     */
    public int liveLibAVInit (String filePath, int mode);

    /***********************************************************
     * liveLibAVInitVideo : Open Video
     *
     * @param bitRate : int
     * @param width : int
     * @param height : int
     * @return int
     */
    public int liveLibAVInitVideo (int bitRate, int width, int height);

    /***********************************************************
     * liveLibAVInitAudio : Open Audio
     *
     * @param audioType : String
     * @param channels : int
     * @param samplesPerSec : int
     * @param bitsPerSample : int
     * @return int
     */
    public int liveLibAVInitAudio(String audioType, int channels, int samplesPerSec, int bitsPerSample);

    /***********************************************************
     * liveWriteLibAVVideo : Write Video to OutputStream
     *
     * @param video : byte[]
     * @param size : int
     * @param presentationTimeUs : long
     * @param duration : long
     * @return int
     */
    public int liveWriteLibAVVideo (byte[] video, int size, long presentationTimeUs, long duration);

    /***********************************************************
     * liveWriteLibAVAudio : Write Audio to OutputStream
     *
     * @param audio : byte[]
     * @param size : int
     * @param presentationTimeUs : long
     * @param duration : long
     * @return int
     */
    public int liveWriteLibAVAudio(byte[] audio, int size, long presentationTimeUs, long duration);

    /***********************************************************
     * liveLibAVClose : Close Video
     *
     * @return int
     */
    public int liveLibAVClose();
    /***********************************************************
     * liveWriteLibAVVideoDirect : Write Video Pointer to OutputStream
     */
    int liveWriteLibAVVideoDirect (byte[] frame, int frameLen, long presentationTimeUs, long duration);

}
