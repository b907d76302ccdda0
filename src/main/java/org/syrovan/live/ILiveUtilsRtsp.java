package org.syrovan.live;

/***********************************************************
 ***********************************************************
 ** Interface for RTSP Video and Audio
 ***********************************************************
 */
public interface ILiveUtilsRtsp extends ILiveUtilsBase {

    /***********************************************************
     * liveStartRtsp : Start RTSP
     *
     * @param rtspUrl : String
     * @param transportTcp : Boolean
     * @param rtspFlush : int
     * @param rtspTimeOut : int
     * @param audioState : boolean
     * @return int
     */
    public int liveStartRtsp(String rtspUrl, Boolean transportTcp, int rtspFlush, int rtspTimeOut, boolean audioState);

    /***********************************************************
     * liveStopRtsp : Stop RTSP
     *
     * @return int
     */
    int liveStopRtsp();

    /***********************************************************
     * registerVideoInfoCallback :  RTSP Video Callback
     */
    void registerVideoInfoCallback(ILiveCallbackVideoInfo liveCallbackVideoInfo);

    /***********************************************************
     * registerAudioInfoCallback : RTSP Audio Callback
     */
    void registerAudioInfoCallback(ILiveCallbackAudioInfo liveCallbackAudioInfo);

    /***********************************************************
     * getVideoFrame : Retrieve RTSP Video Frame
     *
     * @return LiveFrame
     */
    public LiveFrame getVideoFrame();
}
