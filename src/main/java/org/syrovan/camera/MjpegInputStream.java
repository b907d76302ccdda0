package org.syrovan.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import org.syrovan.camera.interfaces.IMjpegInputStream;
import org.syrovan.config.Camera;
import org.syrovan.exception.MCBitmapException;
import org.syrovan.exception.MCHttpException;
import org.syrovan.httpclient.IHttpClient;
import org.syrovan.httpclient.MCHttpResponse;
import org.syrovan.utils.BitmapUtils;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.CreateHttpUtils;
import org.syrovan.utils.DumpUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.VideoUtils;

/**
 * Reads camera frames over HTTP as Bitmaps. Each JPEG is taken from the image/jpeg response, and
 * MJPEG reads skip one leading multipart response first.
 */
public class MjpegInputStream implements IMjpegInputStream {
    /** LOG TAG **/
    private static final String TAG = "MjpegInputStream";

    /** Frame maximum Length ***/
    private static final int FRAME_MAX_LENGTH = 200000;

    /** The HTTP Client Object **/
    private IHttpClient httpClient;

    /** The Camera Object **/
    private Camera camera;

    /** First Frame **/
    private boolean firstFrame;

    /** Android Context **/
    private Context context;
    /**
     * Constructor of the Class with a Camera definition
     *
     * @param context Android Context
     * @param camera the Camera Object
     * @param video is it a video stream
     * @param internet is it internet mode
     * @throws MCHttpException if an Http Protocol Exception occurred
     */
    public MjpegInputStream(Context context, Camera camera, boolean video, boolean internet) throws MCHttpException {
        Logger.debug(TAG, "Constructor with Camera");

        this.context = context;
        this.camera = camera;
        // Makes the first MJPEG read consume the multipart response; both readMjpegFrame overloads
        // share this flag.
        this.firstFrame = true;
        // The connection is opened here, so a failure surfaces as MCHttpException from the
        // constructor.
        this.httpClient = CreateHttpUtils.createHttpWithThread(context, camera, video);
        this.httpClient.open(video, internet, false);
    } // end of MjpegInputStream

    /**
     * Compute a Bitmap based on the Jpeg Image
     *
     * @return a Bitmap Image
     * @throws MCHttpException if any Http Error occurred
     * @throws MCBitmapException if a bitmap exception occurred
     */
    @Override
    public Bitmap readJpegFrame(BitmapFactory.Options options, int originalWidth, int originalHeight, int refWidth, int refHeight) throws MCHttpException, MCBitmapException {
        Logger.debug(TAG, "readJpegFrame : " + originalWidth + "/" + originalHeight + " - " + refWidth + "/" + refHeight);

        // Get the response from the httpClient
        MCHttpResponse response = httpClient.getResponse("image/jpeg");

        Logger.trace(TAG, "picture size :" + response.getBinary().length);

        if (options == null) {
            Bitmap bit = BitmapUtils.loadBitmap(response.getBinary(), response.getContentLength());
            // Only this path closes the client, so it serves a single frame. Later reads on this
            // object fail because the client is closed.
            CloseUtils.close(httpClient);
            return bit;
        } else {
            // This bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // sample size can be computed from them.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(response.getBinary(), 0, response.getContentLength(), options);

            // Normally we are here because original Image is bigger than resized Image
            options.inSampleSize = VideoUtils.calculateInSampleSize(
                    options,
                    originalWidth,
                    originalHeight,
                    refWidth,
                    refHeight
            );

            Logger.debug(TAG, "readJpegFrame : " + options.inSampleSize);
            // Must be reset before the real decode; otherwise decodeByteArray returns no Bitmap.
            options.inJustDecodeBounds = false;

            Bitmap bit = BitmapFactory.decodeByteArray(response.getBinary(), 0, response.getContentLength(), options);

            // Null when the bytes cannot be decoded; the caller receives that null.
            if (bit != null) {
                Logger.debug(TAG, "readJpegFrame : Width / Height :" + bit.getWidth() + "/" + bit.getHeight());
            }
            return bit;
        }
    } // end of readJpegFrame

    /**
     * Full-size decode. The client stays open and the whole response is dumped.
     */
    @Override
    public Bitmap readJpegFrame() throws MCHttpException, MCBitmapException {

        Logger.debug(TAG, "readJpegFrame");
        // Get the response from the httpClient
        MCHttpResponse response = httpClient.getResponse("image/jpeg");

        Logger.debug(TAG, "readJpegFrame - picture size :" + response.getBinary().length);
        // Dump Picture
        DumpUtils.dump(response.getBinary(), response.getBinary().length);
        return BitmapUtils.loadBitmap(response.getBinary(), response.getContentLength());

    } // end of readJpegFrame

    @Override
    /**
     * Read a Bitmap based on the Mjpeg Frame for the Stream
     * @return a Bitmap Image
     * @throws MCHttpException if any Http Error occurred
     * @throws MCBitmapException if a bitmap exception occurred
     */
    public Bitmap readMjpegFrame() throws MCHttpException, MCBitmapException {

        // Get the response from the httpClient
        if (firstFrame) {
            // The multipart response is read and discarded on the first call only.
            httpClient.getResponse("multipart");
            firstFrame = false;
        }

        // Get the response from the httpClient
        MCHttpResponse response = httpClient.getResponse("image/jpeg");

        Logger.debug(TAG, "picture size :" + response.getBinary().length);
        // Dump Picture
        DumpUtils.dump(response.getBinary(), 256);
        return BitmapUtils.loadBitmap(response.getBinary(), response.getContentLength());
    } // end of readMjpegFrame

    /**
     * Read a Bitmap based on the Mjpeg Frame for the Stream
     *
     * @return a Bitmap Image
     * @throws MCHttpException if any Http Error occurred
     * @throws MCBitmapException if a bitmap exception occurred
     */
    @Override
    public Bitmap readMjpegFrame(BitmapFactory.Options options, int originalWidth, int originalHeight, int refWidth, int refHeight) throws MCHttpException, MCBitmapException {

        Logger.trace(TAG, "readMjpegFrame : " + originalWidth + "/" + originalHeight + " - " + refWidth + "/" + refHeight);
        if (firstFrame) {
            httpClient.getResponse("multipart");
            firstFrame = false;
        }

        // Get the response from the httpClient
        MCHttpResponse response = httpClient.getResponse("image/jpeg");
        Logger.trace(TAG, "picture size :" + response.getBinary().length);

        if (options == null) {
            return BitmapUtils.loadBitmap(response.getBinary(), response.getContentLength());
        } else {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(response.getBinary(), 0, response.getContentLength(), options);

            // Normally we are here because original Image is bigger than resized Image
            options.inSampleSize = VideoUtils.calculateInSampleSize(
                    options,
                    originalWidth,
                    originalHeight,
                    refWidth,
                    refHeight
            );

            Logger.debug(TAG, "readJpegFrame : " + options.inSampleSize);
            options.inJustDecodeBounds = false;
            // May return null if the frame cannot be decoded.
            return BitmapFactory.decodeByteArray(response.getBinary(), 0, response.getContentLength(), options);
        }
    } // end of readMjpegFrame

    /**
     * Close the stream
     */
    @Override
    public void close() throws IOException {
        Logger.debug(TAG, "Close Stream");
        // A second close does nothing. Any read after close fails, because httpClient is then
        // null.
        if (httpClient != null) {
            httpClient.close();
            httpClient = null;
        }
    } // end of close
} // end of class
