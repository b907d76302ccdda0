package org.syrovan.live;

import org.syrovan.utils.LockUtils;

/***********************************************************
 ***********************************************************
 ** class for handling Audio and Video Presentation Time to keep Audio and Video Synched
 ***********************************************************
 */
public class LiveAudioVideo {

    private static final String TAG = "LiveAudioVideo";

    // To Lock Resources
    private LockUtils                   lock                        = new LockUtils (TAG);

    private long                        lastAudioPresentationTimeUs;
    private long                        lastVideoPresentationTimeUs;
    /**
     * Highest time passed to either setter. It only ever rises, so a frame older than it is out of
     * sync for readers. It starts at 0, so any first non-negative time passes.
     */
    private long lastPresentationTimeUs = 0;           /* Last Presentation Time of Audio and Video Audio Frames */

    /* Constructor */
    public LiveAudioVideo () {

    }

    /***********************************************************
     * getLastPresentationTimeUs : get current lastPresentationTimeUs
     *
     * @return long
     */
    public long getLastPresentationTimeUs () {
        synchronized (lock) {
        /* Last Presentation Time of Audio and Video Audio Frames */

            return lastPresentationTimeUs;
        }
    }

    /***********************************************************
     * setAudioLastPresentationTimeUs : set Audio Time
     *
     * @param lastPresentationTimeUs : long
     */
    public void setAudioLastPresentationTimeUs (long lastPresentationTimeUs) {
        // The getter and both setters share one lock, so raising the shared maximum never
        // interleaves with a read.
        synchronized (lock) {
            lastAudioPresentationTimeUs = lastPresentationTimeUs;
            /* Save Higher Value */
            if (lastPresentationTimeUs > this.lastPresentationTimeUs)
              this.lastPresentationTimeUs = lastPresentationTimeUs;
        }
    }

    /***********************************************************
     * setVideoLastPresentationTimeUs : set Video Time
     *
     * @param lastPresentationTimeUs : long
     */
    public void setVideoLastPresentationTimeUs (long lastPresentationTimeUs) {
        synchronized (lock) {
            lastVideoPresentationTimeUs = lastPresentationTimeUs;
            /* Save Higher Value */
            if (lastPresentationTimeUs > this.lastPresentationTimeUs)
              this.lastPresentationTimeUs = lastPresentationTimeUs;
        }
    }
}
