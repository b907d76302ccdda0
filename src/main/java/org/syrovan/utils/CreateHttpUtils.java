/*
 * Factory methods that choose an IHttpClient implementation for photo, control, video, generic
 * requests or threaded transfers. Each picks the HTTPS client when the camera setting for the
 * current internet mode, or the caller's flag, calls for TLS. Otherwise it picks the curl client
 * when Config enables libcurl, and the plain client in all other cases. Only createHttpWithThread
 * adds a further choice, MCHttpThread.
 */
package org.syrovan.utils;

import android.content.Context;

import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.httpclient.IHttpClient;
import org.syrovan.httpclient.MCCurlClient;
import org.syrovan.httpclient.MCHttpClientSE;
import org.syrovan.httpclient.MCHttpThread;
import org.syrovan.httpclient.MCHttpsClientSE;

public class CreateHttpUtils {

    private final static String TAG = CreateHttpUtils.class.getSimpleName();

    /**
     * A null camera skips the HTTPS check and reaches the curl or plain client with camera still
     * null.
     */
    public static IHttpClient createHttpForPhoto(Context context, Camera camera) {
        IHttpClient http = null;
        Logger.debug(TAG, "createHttpForPhoto");

        if((camera != null) && (camera.isPhotoHttps(Config.getInstanceInternetMode()))) {
            http = new MCHttpsClientSE(context, camera);
        } else {
            if(Config.getInstanceUseLibCurl()) {
                http = new MCCurlClient(context, camera);
            } else {
                http = new MCHttpClientSE(context, camera);
            }
        }

        return http;
    }

    public static IHttpClient createHttpForControl(Context context, Camera camera) {
        IHttpClient http = null;
        Logger.debug(TAG, "createHttpForControl");

        // Checks the camera's control setting, so the control and photo channels of one camera can
        // get different client types.
        if((camera != null) && (camera.isControlHttps(Config.getInstanceInternetMode()))) {
            http = new MCHttpsClientSE(context, camera);
        } else {
            if(Config.getInstanceUseLibCurl()) {
                http = new MCCurlClient(context, camera);
            } else {
                http = new MCHttpClientSE(context, camera);
            }
        }

        return http;
    }

    /**
     * Builds the client from explicit host, port and patternNumber instead of a Camera. useSsl
     * alone decides TLS, and the libcurl setting still applies when it is false.
     */
    public static IHttpClient createHttpForRequest(Context context,
                                                   String hostname,
                                                   String port,
                                                   boolean useSsl,
                                                   int patternNumber) {
        IHttpClient http;
        Logger.debug(TAG, "createHttpForControl");

        if (useSsl) {
            http = new MCHttpsClientSE(context, hostname, port, patternNumber);
        } else {
            if(Config.getInstanceUseLibCurl()) {
                http = new MCCurlClient(context, hostname, port, patternNumber);
            } else {
                http = new MCHttpClientSE(context, hostname, port, patternNumber);
            }
        }

        return http;
    }

    public static IHttpClient createHttpForVideo(Context context, Camera camera) {
        IHttpClient http = null;

        Logger.debug(TAG, "createHttpForVideo");
        if((camera != null) && (camera.isVideoHttps(Config.getInstanceInternetMode()))) {
            http = new MCHttpsClientSE(context, camera);
        } else {
            if(Config.getInstanceUseLibCurl()) {
                http = new MCCurlClient(context, camera);
            } else {
                http = new MCHttpClientSE(context, camera);
            }
        }

        return http;
    }

    /**
     * The video flag decides whether the photo or the video HTTPS setting is consulted. Precedence
     * runs HTTPS, then libcurl, then MCHttpThread, then the plain client, so the thread client is
     * never chosen while libcurl is enabled.
     */
    public static IHttpClient createHttpWithThread(Context context, Camera camera, boolean video) {

        Logger.debug(TAG, "createHttpWithThread");

        IHttpClient http = null;
        if((!video) && (camera != null) && camera.isPhotoHttps(Config.getInstanceInternetMode())) {
            http = new MCHttpsClientSE(context, camera);
        } else if((video) && (camera != null) && camera.isVideoHttps(Config.getInstanceInternetMode())) {
            http = new MCHttpsClientSE(context, camera);
        } else {
            if (Config.getInstanceUseLibCurl()) {
                http = new MCCurlClient(context, camera);
            } else {
                if (Config.getInstanceUseHttpThread()) {
                    http = new MCHttpThread(context, camera, video);
                } else {
                    http = new MCHttpClientSE(context, camera);
                }
            }
        }

        return http;
    }

    /**
     * Makes the same selection as createHttpWithThread, but without the MCHttpThread option.
     */
    public static IHttpClient createHttpForThread(Context context, Camera camera, boolean video) {

        Logger.debug(TAG, "createHttpForThread");

        IHttpClient http = null;
        if((!video) && (camera != null) && camera.isPhotoHttps(Config.getInstanceInternetMode())) {
            http = new MCHttpsClientSE(context, camera);
        } else if((video) && (camera != null) && camera.isVideoHttps(Config.getInstanceInternetMode())) {
            http = new MCHttpsClientSE(context, camera);
        } else {
            if (Config.getInstanceUseLibCurl()) {
                http = new MCCurlClient(context, camera);
            } else {
                http = new MCHttpClientSE(context, camera);
            }
        }

        return http;
    }
}
