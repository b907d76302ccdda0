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
     * @param width : int
     * @param height : int
     * @param avCodec : int
     * @return int
     */
    public int liveLibAVInitVideo (int width, int height, int avCodec);

    /***********************************************************
     * liveLibAVInitAudio : Open Audio
     *
     * @param optS1 : String
     * @param optI2 : int
     * @param optI3 : int
     * @param optI4 : int
     * @return int
     */
    public int liveLibAVInitAudio(String optS1, int optI2, int optI3, int optI4);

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
