/*
 * Pulls JPEG frames and text replies from a camera over HttpURLConnection and hands each one to
 * the caller through a small queue. open, sendCommand and sendRequest each issue a GET, insist on
 * status 200, and copy Content-Type and Content-Length into the shared currentHttpResponse.
 * Reading goes through one read-ahead buffer (bufferBlock and bufferUsed) that readOneLine,
 * readHeaders and readBinary all share, so bytes left over from header parsing are consumed first
 * by the next body read. offer queues a copy of currentHttpResponse and poll takes one back;
 * getResponse uses this pair for each frame of a multipart stream or for a single document.
 * sendCommand and sendRequest do the whole exchange in one call: they read the body to the end of
 * the stream, queue it and close the connection.
 */
package org.syrovan.httpclient;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.syrovan.camera.R;
import org.syrovan.config.Camera;
import org.syrovan.config.Config;
import org.syrovan.config.ControlEnum;
import org.syrovan.exception.MCHttpException;
import org.syrovan.queue.FastNonBlockingQueue;
import org.syrovan.queue.IQueue;
import org.syrovan.queue.StandardLinkedBlockingQueue;
import org.syrovan.utils.ArrayUtils;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.GarbageUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StringsUtils;

// Standard Edition Http Client connection JPEG

public class MCHttpClientSE extends AHttpClient implements Closeable, IHttpClient {
    private static final String TAG = "MCHttpClientSE";

    /**
     * The queue holds at most two responses. offer waits only MILLIS_TO_WAIT_ON_WRITE (1 ms) for
     * space, so when both slots are taken the new copy is not queued and offer returns false.
     */
    private static final int BUFFER_CAPACITY = 2;
    private static final int MILLIS_TO_WAIT_ON_WRITE = 1;
    private static final int FRAME_MAX_LENGTH = 200000;
    /**
     * This is the capacity of bufferBlock and the chunk size of the length-less read in
     * readBinary. A header line longer than this with no CR or LF fills the buffer, and
     * readOneLine then returns null.
     */
    private static final int LEN_BUFFER = 4096;
    private static final int LEN_LINE = 1024;
    private static final String EMPTY = "", STRING_CR = "\r", STRING_LF = "\n";
    /**
     * These are compared against raw bytes in searchCRLF and readOneLine, so only single-byte line
     * endings are recognised.
     */
    private static final char CR = '\r', LF = '\n';

    /**
     * Filled by offer and drained by poll. getResponse always offers before it polls, so in steady
     * state each call takes back the response it just queued.
     */
    private IQueue<MCHttpResponse> httpBuffers;

    private HttpURLConnection httpURLConnection = null;
    private InputStream httpInputStream = null;
    private BufferedInputStream httpBufferedStream = null;

    /**
     * Bytes read from the stream but not yet consumed sit at the front of this array, bufferUsed
     * of them. bufferLength is its capacity. Between calls 0 <= bufferUsed <= bufferLength holds.
     * The array is allocated lazily by readInBuffer or readBinary.
     */
    private byte[] bufferBlock = null;
    private int bufferLength = 0;
    private int bufferUsed = 0;

    private static final int MAX_CONNEXIONS = 4;

    /**
     * Holds every line of the last header block parsed by readHeaders, with CR/LF removed and
     * including the terminating empty line.
     */
    private ArrayList<String> headers = null;

    /**
     * multiPart is set to true when a response Content-Type contains "multipart", ignoring case.
     * firstResponse makes the first multipart getResponse queue the response recorded by open
     * instead of parsing a part.
     */
    private boolean multiPart = false;
    private boolean firstResponse = true;

    /**
     * This working response is overwritten by every request and header parse. offer builds a new
     * object from its fields, so later setter calls here do not touch responses that are already
     * queued.
     */
    private MCHttpResponse currentHttpResponse;

    /**
     * Constructor
     *
     * @param context    the context
     * @param hostname   the host
     * @param port       the port
     * @param multiplier the multiplier
     */
    public MCHttpClientSE(Context context, String hostname, String port,
                          int multiplier) {
        // Both constructors set up the same initial state and differ only in how the base class
        // receives the camera settings.
        super(context, hostname, port, multiplier);

        this.httpInputStream = null;
        this.httpBufferedStream = null;
        this.bufferBlock = null;
        this.bufferLength = 0;
        this.bufferUsed = 0;
        this.headers = null;
        this.multiPart = false;
        this.firstResponse = true;

        // The queue implementation is chosen once from Config. Both are created with capacity
        // BUFFER_CAPACITY and are used only through IQueue offer and poll with a timeout.
        if (Config.getInstanceUseFastQueue()) {
            this.httpBuffers = new FastNonBlockingQueue<MCHttpResponse>(
                    MCHttpResponse.class, BUFFER_CAPACITY);
        } else {
            this.httpBuffers = new StandardLinkedBlockingQueue<MCHttpResponse>(
                    BUFFER_CAPACITY);
        }

        // The initial response has a null type and binary and a length of zero. A multipart
        // getResponse made before open sets these fields would queue exactly this.
        this.currentHttpResponse = new MCHttpResponse();
        this.currentHttpResponse.setContentType(null);
        this.currentHttpResponse.setContentLength(0);
        this.currentHttpResponse.setBinary(null);
    }

    /**
     * Constructor
     *
     * @param context the context
     * @param camera  the camera holding the configuration data
     */
    public MCHttpClientSE(Context context, Camera camera) {
        super(context, camera);

        this.httpInputStream = null;
        this.httpBufferedStream = null;
        this.bufferBlock = null;
        this.bufferLength = 0;
        this.bufferUsed = 0;
        this.headers = null;
        this.multiPart = false;
        this.firstResponse = true;

        if (Config.getInstanceUseFastQueue()) {
            this.httpBuffers = new FastNonBlockingQueue<MCHttpResponse>(
                    MCHttpResponse.class, BUFFER_CAPACITY);
        } else {
            this.httpBuffers = new StandardLinkedBlockingQueue<MCHttpResponse>(
                    BUFFER_CAPACITY);
        }

        this.currentHttpResponse = new MCHttpResponse();
        this.currentHttpResponse.setContentType(null);
        this.currentHttpResponse.setContentLength(0);
        this.currentHttpResponse.setBinary(null);
    }

    /**
     * offer a response
     *
     * @return true if all is ok
     * @throws MCHttpException if an Exception is raised
     */
    private boolean offer() throws MCHttpException {
        // The snapshot takes the current length, type and binary reference. After this,
        // setContentType, setContentLength or setBinary on currentHttpResponse replace fields only
        // in the working object.
        MCHttpResponse mCHttpResponse = new MCHttpResponse(
                this.currentHttpResponse.getContentLength(),
                this.currentHttpResponse.getContentType(),
                this.currentHttpResponse.getBinary());
        boolean toReturn = false;
        try {
            // An interrupt is only logged, and the method then returns false as if the queue were
            // full. Callers in this class ignore the result.
            toReturn = ((httpBuffers.offer(mCHttpResponse, MILLIS_TO_WAIT_ON_WRITE,
                    TimeUnit.MILLISECONDS)));
        } catch (InterruptedException e) {
            Logger.debug(TAG, "InterruptedException :" + e);
        }
        return toReturn;
    }

    /**
     * Poll or wait a response
     *
     * @return response
     * @throws MCHttpException if an exception is raised
     */
    private MCHttpResponse poll() throws MCHttpException {
        // The wait is bounded by socketTimeOutMillis, the same value used as the connection read
        // timeout. A timeout or an interrupt both leave the response null and end in
        // MCHttpException with the noresponse text.
        String cameraname = (camera != null) ? (camera.getName()) : ("");
        MCHttpResponse mCHttpResponse = null;
        try {
            mCHttpResponse = httpBuffers.poll(socketTimeOutMillis,
                    TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.debug(TAG, "InterruptedException :" + e);
        }
        if (mCHttpResponse == null) {
            throw new MCHttpException(cameraname + " - "
                    + StringsUtils.getString(context, R.string.noresponse));
        }
        return mCHttpResponse;
    }

    /**
     * install the authentication
     *
     * @param username the username
     * @param password the password
     */
    public void installAuthenticator(final String username, final String password) {
        // Authenticator.setDefault is JVM-wide, so this affects every HttpURLConnection in the
        // process. Nothing is installed when either value is null or empty.
        if (username != null && !EMPTY.equals(username) && password != null
                && !EMPTY.equals(password)) {
            Logger.debug(TAG, "installAuthenticator");
            Authenticator.setDefault(new HttpAuthenticator(username, password));
        }
    }

    /**
     * The credentials serve one challenge only. The first call clears the default authenticator
     * before returning, so a second challenge gets no credentials unless installAuthenticator is
     * called again.
     */
    private class HttpAuthenticator extends Authenticator {
        private String username;
        private String password;

        public HttpAuthenticator(final String username, final String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            Logger.debug(TAG, "HttpAuthenticator getPasswordAuthentication");
            // Remove the authenticator once it has been used
            Authenticator.setDefault(null);
            return (new PasswordAuthentication(this.username, password
                    .toCharArray()));
        }
    }

    /**
     * Set Basic Authentication Header. Put the Authorization header in the
     * HttpURLConnection
     *
     * @param username The username
     * @param password The password
     */
    public void setBasicAuthenticationHeader(final String username, final String password) {
        // httpURLConnection must already be opened and not yet connected, because request
        // properties cannot be set after connect. For example, "user" and "pw" become "user:pw",
        // are Base64-encoded with NO_WRAP so no newline gets into the header, and are sent as
        // "Basic " plus that text. The credential bytes use the platform default charset.
        if (username != null && !EMPTY.equals(username) && password != null
                && !EMPTY.equals(password)) {
            Logger.debug(TAG, "setBasicAuthenticationHeader on httpURLConnection");
            final String credential = username + ':' + password;
            final String encoding = Base64.encodeToString(credential.getBytes(),
                    Base64.NO_WRAP);

            httpURLConnection.setRequestProperty("Authorization", "Basic "
                    + encoding);
            Logger.debug(TAG, "Authorization header set");
        }
    }

    /**
     * Only logs the configured timeouts, and only when no connection exists. It neither opens nor
     * configures anything.
     */
    private void initConnexion() {
        if (httpURLConnection == null) {
            Logger.debug(TAG, "initConnexion" + " : SocketTimeout="
                    + Config.getInstanceSocketTimeOutMillis() + "/"
                    + socketTimeOutMillis
                    + " - ConnectTimeout="
                    + Config.getInstanceConnectTimeOutMillis()
                    + " - ConnectionRequestTimeout="
                    + Config.getInstanceConnexionRequestTimeOutMillis());
        }
    }

    /**
     * open the connection
     *
     * @param video          true to use the video urls, false for the photo urls
     * @param internet       true to use the internet urls
     * @param initialization true to use the init url
     * @return true if no exception raised
     * @throws MCHttpException if exception raised
     */
    @Override
    public boolean open(boolean video, boolean internet, boolean initialization) throws MCHttpException {
        // Always true on success, because every failure throws. The camera must be non-null, since
        // the URL getters below are called on it directly.
        boolean toReturn = true;
        Logger.debug(TAG, "start");

        URL url = null;
        String rectifiedUrl = EMPTY;
        String cameraname = (camera != null) ? (camera.getName()) : ("");

        initConnexion();

        String initUrl;
        String streamUrl;
        if (video) {
            initUrl = camera.getVideoInitUrl(internet);
            streamUrl = camera.getVideoUrl(internet);
            camera.getVideoWidth();
            camera.getVideoHeight();
        } else {
            initUrl = camera.getPhotoInitUrl(internet);
            streamUrl = camera.getPhotoUrl(internet);
            camera.getPhotoWidth();
            camera.getPhotoHeight();
        }

        // initialization chooses the camera's init URL over its stream URL, and video chooses the
        // video URLs over the photo URLs. rectifyUrl from the base class produces the final
        // string.
        rectifiedUrl = rectifyUrl(initialization ? (initUrl) : (streamUrl));

        try {
            // Each failure before the stream is obtained closes whatever connection exists and
            // rethrows as MCHttpException, carrying the camera name and the cause message.
            url = new URL(rectifiedUrl);
        } catch (MalformedURLException e) {
            Logger.debug(TAG, "MalformedURLException :" + e);
            this.closeAnyway();
            throw new MCHttpException(cameraname + " - "
                    + StringsUtils.getString(context, R.string.error) + " : "
                    + e.getMessage());
        }

        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            Logger.debug(TAG, "IOException :" + e);
            this.closeAnyway();
            throw new MCHttpException(cameraname + " - "
                    + StringsUtils.getString(context, R.string.error) + " : "
                    + e.getMessage());
        }

        // Basic Authentication
        if (super.parsedUsername != null && super.parsedPassword != null) {
            // The credentials parsed by the base class go in as a header before connect, because
            // setRequestProperty is no longer accepted once the request is sent.
            Logger.debug(TAG, "Setting Authentication :" + super.parsedUsername);
            this.setBasicAuthenticationHeader(super.parsedUsername,
                    super.parsedPassword);
        }

        // The read timeout is socketTimeOutMillis, which also bounds poll. A stalled stream
        // therefore fails in about the same time whether it is waiting on the socket or on the
        // queue.
        httpURLConnection.setConnectTimeout(Config.getInstanceConnectTimeOutMillis());
        httpURLConnection.setReadTimeout(super.socketTimeOutMillis);

        Logger.debug(TAG, "Sending http request : " + rectifiedUrl);
        try {

            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();

            // Any status other than 200 raises MCHttpException with the numeric code in its
            // message.
            if (httpURLConnection.getResponseCode() != 200) {
                Logger.debug(TAG, "Response Code is not correct :"
                        + httpURLConnection.getResponseCode());
                throw new MCHttpException(cameraname + " - "
                        + StringsUtils.getString(context, R.string.error) + " : "
                        + httpURLConnection.getResponseCode());
            }
            httpInputStream = httpURLConnection.getInputStream();

        } catch (IOException e) {
            Logger.debug(TAG, "IOException :" + e);
            this.closeAnyway();
            throw new MCHttpException(cameraname + " - "
                    + StringsUtils.getString(context, R.string.error) + " : "
                    + e.getMessage());
        }

        httpBufferedStream = new BufferedInputStream(httpInputStream);

        // A missing Content-Type becomes "", so the toLowerCase calls here and in getResponse
        // never see null.
        String contentType = httpURLConnection.getHeaderField("Content-Type");

        if (contentType == null) {
            contentType = "";
        }

        currentHttpResponse.setContentType(contentType);

        Logger.debug(TAG, "Content-Type : " + contentType);

        // A camera sending "multipart/x-mixed-replace" sets multiPart, and getResponse then parses
        // per-part headers. Nothing in open resets it to false.
        if (currentHttpResponse.getContentType().toLowerCase().indexOf("multipart") >= 0) {
            multiPart = true;
        }

        // A missing Content-Length is treated as "0", which makes a non-multipart getResponse
        // throw contentlengthiszero. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        String contentLength = httpURLConnection.getHeaderField("Content-Length");

        if (contentLength == null) {
            contentLength = "0";
        }

        currentHttpResponse.setContentLength(Integer.parseInt(contentLength));

        return toReturn;
    }

    @Override
    public boolean sendCommand(boolean local, boolean cellular, ControlEnum control, ControlEnum value) throws MCHttpException {
        // The control URL is built by the camera from the cellular flag, control and value. A null
        // or empty URL returns false before any connection is made.
        boolean toReturn = true;

        String cameraname = (camera != null) ? (camera.getName()) : ("");
        String commandURL = camera.getControlUrl(cellular, control, value);

        if (commandURL == null || EMPTY.equals(commandURL)) {
            Logger.debug(TAG, "sendCommand url null or empty");
            return false;
        }

        Logger.trace(TAG, "URL Before : '" + commandURL + "'");
        String rectifiedCommandUrl = this.rectifyUrl(commandURL);
        Logger.trace(TAG, "URL After : '" + rectifiedCommandUrl + "'");

        URL url = null;
        try {
            url = new URL(rectifiedCommandUrl);
        } catch (MalformedURLException e) {
            Logger.debug(TAG, "MalformedURLException :" + e);
            this.closeAnyway();
            throw new MCHttpException(cameraname + " - "
                    + StringsUtils.getString(context, R.string.error) + " : "
                    + e.getMessage());
        }

        initConnexion();


        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            Logger.debug(TAG, "IOException :" + e);
            this.closeAnyway();
            throw new MCHttpException(cameraname + " - "
                    + StringsUtils.getString(context, R.string.error) + " : "
                    + e.getMessage());
        }

        // Basic Authentication
        if (super.parsedUsername != null && super.parsedPassword != null) {
            Logger.debug(TAG, "Setting Authentication :" + super.parsedUsername);
            this.setBasicAuthenticationHeader(super.parsedUsername, super.parsedPassword);
        }

        httpURLConnection.setConnectTimeout(Config.getInstanceConnectTimeOutMillis());
        httpURLConnection.setReadTimeout(super.socketTimeOutMillis);
        // With caching off, every command is sent to the camera, even if an identical URL was just
        // requested.
        httpURLConnection.setUseCaches(false);

        Logger.debug(TAG, "sendCommand http request : " + url);
        try {

            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();

            // Every response header is logged, one line per value, before the status check, so the
            // headers of failed replies appear in the log too.
            Map<String, List<String>> headerMap = httpURLConnection.getHeaderFields();
            Set<String> keys = headerMap.keySet();
            for (String key : keys) {
                List<String> values = headerMap.get(key);
                for (String val : values) {
                    Logger.debug(TAG, "Key: " + key + " = '" + val + "'");
                }
            }

            if (httpURLConnection.getResponseCode() != 200) {
                Logger.debug(TAG, "Response Code is not correct :" + httpURLConnection.getResponseCode());
                throw new MCHttpException(cameraname + " - " + StringsUtils.getString(context, R.string.error) + " : " + httpURLConnection.getResponseCode());
            }
            httpInputStream = httpURLConnection.getInputStream();

        } catch (IOException e) {
            Logger.debug(TAG, "IOException :" + e);
            this.closeAnyway();
            throw new MCHttpException(cameraname + " - "
                    + StringsUtils.getString(context, R.string.error) + " : "
                    + e.getMessage());
        }

        httpBufferedStream = new BufferedInputStream(httpInputStream);
        String contentType = httpURLConnection.getHeaderField("Content-Type");

        if (contentType == null) {
            contentType = "";
        }

        currentHttpResponse.setContentType(contentType);

        if (currentHttpResponse.getContentType().toLowerCase().indexOf("multipart") >= 0) {
            multiPart = true;
        }

        String contentLength = httpURLConnection.getHeaderField("Content-Length");

        if (contentLength == null) {
            contentLength = "0";
        }

        currentHttpResponse.setContentLength(Integer.parseInt(contentLength));

        /*
         * Read and create the response
         */

        httpBufferedStream = new BufferedInputStream(httpInputStream);
        // Passing false reads until end of stream, whatever Content-Length says. Any bytes still
        // in bufferBlock are placed in front of the data read.
        byte[] binary = readBinary(false);

        // Removing CR keeps the logged reply on readable lines. The text is used only for logging
        // and is decoded with the platform charset.
        String replaceCR = new String(binary).replaceAll(STRING_CR, EMPTY);
        String replaceCRLF = replaceCR.replaceAll(STRING_LF, STRING_LF);

        Logger.debug(TAG, "Result : '" + replaceCRLF + "'");

        // The reply is queued for a later poll. offer returns false, and the reply is not queued,
        // if two responses are already waiting.
        currentHttpResponse.setBinary(binary);

        offer();

        // Each command uses its own connection, closed right after the body is read.
        this.closeAnyway();

        return toReturn;
    }

    @Override
    public boolean sendRequest(String commandURL, String username, String password) throws MCHttpException {

        // Differs from sendCommand in three ways: the URL is used exactly as given with no
        // rectifyUrl, the credentials come from the arguments, and the camera name is empty so
        // messages begin with " - ".
        boolean toReturn = true;

        String cameraname = EMPTY;

        URL url = null;
        try {
            url = new URL(commandURL);
        } catch (MalformedURLException e) {
            Logger.debug(TAG, "MalformedURLException :" + e);
            this.closeAnyway();
            throw new MCHttpException(cameraname + " - "
                    + StringsUtils.getString(context, R.string.error) + " : "
                    + e.getMessage());
        }

        initConnexion();

        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            Logger.debug(TAG, "IOException :" + e);
            this.closeAnyway();
            throw new MCHttpException(cameraname + " - "
                    + StringsUtils.getString(context, R.string.error) + " : "
                    + e.getMessage());
        }

        // Basic Authentication
        if (username != null && password != null) {
            // Both values must be non-null to try. setBasicAuthenticationHeader also skips empty
            // strings.
            Logger.debug(TAG, "Setting Authentication :" + username);
            this.setBasicAuthenticationHeader(username, password);
        }

        httpURLConnection.setConnectTimeout(Config.getInstanceConnectTimeOutMillis());
        httpURLConnection.setReadTimeout(super.socketTimeOutMillis);
        // As in sendCommand, caching is disabled so repeated identical requests reach the server.
        httpURLConnection.setUseCaches(false);

        Logger.debug(TAG, "sendRequest http request : " + url);
        try {

            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();

            Map<String, List<String>> headerMap = httpURLConnection.getHeaderFields();
            Set<String> keys = headerMap.keySet();
            for (String key : keys) {
                List<String> values = headerMap.get(key);
                for (String val : values) {
                    Logger.debug(TAG, "Key : " + key + " = '" + val + "'");
                }
            }

            if (httpURLConnection.getResponseCode() != 200) {
                Logger.debug(TAG, "Response Code is not correct :" + httpURLConnection.getResponseCode());
                throw new MCHttpException(cameraname + " - " + StringsUtils.getString(context, R.string.error) + " : " + httpURLConnection.getResponseCode());
            }
            httpInputStream = httpURLConnection.getInputStream();

        } catch (IOException e) {
            Logger.debug(TAG, "IOException :" + e);
            this.closeAnyway();
            throw new MCHttpException(cameraname + " - "
                    + StringsUtils.getString(context, R.string.error) + " : "
                    + e.getMessage());
        }

        httpBufferedStream = new BufferedInputStream(httpInputStream);
        String contentType = httpURLConnection.getHeaderField("Content-Type");

        if (contentType == null) {
            contentType = "";
        }

        currentHttpResponse.setContentType(contentType);

        if (currentHttpResponse.getContentType().toLowerCase().indexOf("multipart") >= 0) {
            multiPart = true;
        }

        String contentLength = httpURLConnection.getHeaderField("Content-Length");

        if (contentLength == null) {
            contentLength = "0";
        }

        currentHttpResponse.setContentLength(Integer.parseInt(contentLength));

        /*
         * Read and create the response
         */

        httpBufferedStream = new BufferedInputStream(httpInputStream);
        byte[] binary = readBinary(false);

        String replaceCR = new String(binary).replaceAll(STRING_CR, EMPTY);
        String replaceCRLF = replaceCR.replaceAll(STRING_LF, STRING_LF);

        Logger.debug(TAG, "Result : '" + replaceCRLF + "'");

        currentHttpResponse.setBinary(binary);

        offer();

        this.closeAnyway();

        return toReturn;
    }

    /**
     * Swallows anything close throws, so the error paths above can raise their own MCHttpException
     * instead of a close failure.
     */
    private void closeAnyway() {
        try {
            Logger.debug(TAG, "Close Request : closeAnyway");
            close();
        } catch (Exception e) {
            Logger.debug(TAG, "Close Request failed Exception :", e);
        }
    }

    /**
     * Drops count bytes from the front of bufferBlock and shifts the rest down. For example, with
     * bufferUsed 10 and count 4, bytes 4..9 move to 0..5 and bufferUsed becomes 6. A count of zero
     * or less, or an empty buffer, is ignored. A count above bufferUsed throws RuntimeException.
     */
    private void removeByteInBuffer(int count) {
        String cameraname = (camera != null) ? (camera.getName()) : ("");
        if (count <= 0) {
            return;
        }

        if (bufferUsed <= 0 || bufferBlock == null) {
            return;
        }
        if (bufferUsed > count) {
            for (int i = 0; i < bufferUsed - count; i++) {
                bufferBlock[i] = bufferBlock[i + count];
            }
            bufferUsed -= count;
        } else if (bufferUsed == count) {
            bufferUsed = 0;
        } else {
            throw new RuntimeException(cameraname + " - Error: Try to Remove to much bytes");
        }
    }

    /**
     * Fills toReturn from the front of the buffer with min(toReturn.length, bufferUsed) bytes,
     * then removes them. With a 3-byte target and 10 buffered bytes, 3 are copied and 7 remain.
     * With a larger target than the buffer holds, the extra tail keeps its zero values.
     */
    private void copyFromBuffer(byte[] toReturn) {
        for (int i = 0; i < (toReturn.length < bufferUsed ? (toReturn.length) : (bufferUsed)); i++) {
            if (i >= bufferBlock.length) {
                break;
            }
            toReturn[i] = bufferBlock[i];
        }
        // Remove the bytes read from the bufferBlock
        removeByteInBuffer(Math.min(toReturn.length, bufferUsed));
    }

    /**
     * Appends to the buffer after bufferUsed. It returns the byte count read, 0 when the buffer is
     * already full (nothing is read), or -1 at end of stream as InputStream.read reports. It may
     * block until data arrives or the read timeout fires.
     */
    private int readInBuffer() throws MCHttpException {
        int toReturn = 0;

        String cameraname = (camera != null) ? (camera.getName()) : ("");

        // Control
        if (httpBufferedStream == null) {
            throw new MCHttpException(cameraname + " - " + StringsUtils.getString(context, R.string.httpbufferedstreamisnull));
        }

        if (bufferBlock == null) {
            bufferBlock = new byte[LEN_BUFFER];
            bufferLength = LEN_BUFFER;
            bufferUsed = 0;
        }

        if (bufferUsed >= bufferLength) {
            // Return 0 (no read)
            return toReturn;
        }

        try {
            toReturn = httpBufferedStream.read(bufferBlock, bufferUsed,
                                               bufferLength - bufferUsed);
            if (toReturn > 0) {
                bufferUsed += toReturn;
            }
        } catch (IOException e) {
            Logger.debug(TAG, "IOException :" + e);
            throw new MCHttpException(cameraname + " - " + StringsUtils.getString(context, R.string.ioexception), e);
        }

        return toReturn;
    }

    /**
     * Returns the index of the first CR or LF among the buffered bytes, or -1. Either byte alone
     * counts as a line end.
     */
    private int searchCRLF() {
        int toReturn = -1;

        for (int i = 0; i < bufferUsed; i++) {
            if (bufferBlock[i] == CR || bufferBlock[i] == LF) {
                toReturn = i;
                break;
            }
        }

        return toReturn;
    }

    /**
     * Decodes with the platform default charset and strips every CR and LF, not only the trailing
     * ones.
     */
    private String removeCRLF(byte[] bline) {
        return new String(bline).replaceAll(STRING_CR, EMPTY).replaceAll(STRING_LF, EMPTY);
    }

    /**
     * Read one line from the buffer
     *
     * @return the line with its end of line bytes, or null if no line could be read
     * @throws MCHttpException if exception raised
     */
    public byte[] readOneLine() throws MCHttpException {

        // The line is left in the buffer until it is copied out at the end, so an unfinished line
        // stays available for the next call.
        byte[] toReturn = null;
        int resultReadBuffer = 0;
        int indexCRLF = 0;

        // A result of -1 means end of stream, and null is returned at once even if buffered bytes
        // remain.
        resultReadBuffer = readInBuffer();

        if (resultReadBuffer < 0) {
            Logger.debug(TAG, "readOneLine nothing in buffer :" + resultReadBuffer);
            return toReturn;
        }

        indexCRLF = searchCRLF();
        // Keeps reading while there is no line end, or while the only line end is a CR in the last
        // buffered byte whose LF may still be on the way. It stops early when the buffer is full
        // or the stream ends.
        while ((indexCRLF < 0 || (bufferBlock[indexCRLF] == CR && indexCRLF + 1 == bufferUsed)) && bufferUsed < bufferLength) {
            if (readInBuffer() < 0) {
                break;
            }
            indexCRLF = searchCRLF();
        }
        // No line end within the buffer or before end of stream gives null. The partial line is
        // left buffered.
        if (indexCRLF < 0) {
            Logger.debug(TAG, "readOneLine no STRING_CR/STRING_LF:" + indexCRLF + "/" + bufferUsed);
            return toReturn;
        }

        // A CR directly followed by LF is one line end. "Content-Length: 5\r\n" has CR at 17 and
        // LF at 18, so indexCRLF becomes 18 and 19 bytes are returned. A lone CR or LF ends the
        // line by itself.
        if (bufferBlock[indexCRLF] == CR && indexCRLF + 1 < bufferUsed && bufferBlock[indexCRLF + 1] == LF) {
            ++indexCRLF;
        }

        toReturn = new byte[indexCRLF + 1];

        // copy the bytes in toReturn
        copyFromBuffer(toReturn);

        return toReturn;
    }

    /**
     * read the headers
     *
     * @return the number of header lines read, or -1 if a line could not be read
     * @throws MCHttpException if exception raised
     */
    public int readHeaders() throws MCHttpException {
        // Resets the type and length first, so a part without these headers ends up with "" and 0
        // rather than values from the previous part.
        int toReturn = 0;
        int index = 0;
        boolean fini = false;
        String hline = null;

        currentHttpResponse.setContentType(EMPTY);
        currentHttpResponse.setContentLength(0);

        headers = new ArrayList<String>();

        // Lecture des headers
        do {
            // A null line ends parsing with -1. Fields already parsed stay in currentHttpResponse,
            // and headers keeps the lines read so far.
            byte[] bline = readOneLine();
            if (bline == null) {
                toReturn = -1;
                return toReturn;
            }
            hline = removeCRLF(bline);
            traceLine("Header", hline);
            // S'il y a des headers, il devrait y avoir un ':'
            if (hline != null) {
                // The limit of 2 splits only at the first colon, so a value that contains colons
                // stays whole. Header names are trimmed and compared without regard to case.
                String[] tokens = hline.split(":", 2);
                String token0 = null;
                String token1 = null;
                if (tokens != null) {
                    if (tokens.length == 1) {
                        token0 = tokens[0];
                        if (token0 != null) {
                            token0 = token0.trim();
                        }
                    } else if (tokens.length == 2) {
                        token0 = tokens[0];
                        token1 = tokens[1];
                        if (token0 != null && token1 != null) {
                            token0 = token0.trim();
                            token1 = token1.trim();
                            if ("Content-Type".toLowerCase().equals(token0.toLowerCase())) {
                                currentHttpResponse.setContentType(token1);
                            }
                            if ("Content-Length".toLowerCase().equals(token0.toLowerCase())) {
                                // A non-numeric Content-Length makes Integer.parseInt throw
                                // NumberFormatException out of this method.
                                currentHttpResponse.setContentLength(Integer.parseInt(token1));
                            }
                        }
                    }
                }

            }
            headers.add(hline);
            index++;
            // An empty first line does not end the block. This lets the blank line that may follow
            // the previous part's body be skipped. For example, "", a boundary, "Content-Type:
            // image/jpeg", "Content-Length: 5000", "" ends on the fifth line and returns 5.
            if (hline.length() == 0 && index > 1) {
                fini = true;
            }
        } while (fini == false);
        toReturn = index;
        return toReturn;
    }

    /**
     * Reads into currentHttpResponse and returns its binary. With attendre true and a positive
     * Content-Length it reads exactly that many bytes. Otherwise it reads to end of stream and
     * records the final size as the content length.
     */
    public byte[] readBinary(boolean attendre) throws MCHttpException {
        boolean req = true;

        String cameraname = (camera != null) ? (camera.getName()) : ("");

        // Control
        if (this.httpBufferedStream == null) {
            throw new MCHttpException(cameraname + " - " + StringsUtils.getString(context, R.string.httpbufferedstreamisnull));
        }

        if (this.bufferBlock == null) {
            this.bufferBlock = new byte[LEN_BUFFER];
            this.bufferLength = LEN_BUFFER;
            this.bufferUsed = 0;
        }

        // Buffered bytes are taken first, and the stream then fills the rest in place. With length
        // 5000 and bufferUsed 300, 300 bytes are copied and 4700 are read starting at offset 300.
        // If more than length bytes are buffered, only length are copied, the rest stay for the
        // next part, and bytesRequested is not positive so no read happens.
        if (attendre && currentHttpResponse.getContentLength() > 0) {
            Logger.debug(TAG, "readBinary with a length : " + currentHttpResponse.getContentLength());
            currentHttpResponse.setBinary(new byte[currentHttpResponse.getContentLength()]);
            int writeCursor = bufferUsed;
            int bytesRequested = currentHttpResponse.getContentLength() - bufferUsed;

            copyFromBuffer(currentHttpResponse.getBinary());

            if (bytesRequested > 0) {
                do {
                    int result = 0;
                    // Read function
                    try {
                        // A read may return fewer bytes than asked, so the loop advances the
                        // cursor and repeats. It ends when a read returns exactly the remainder or
                        // returns 0 or less. On an early end of stream the rest of the array stays
                        // zero-filled.
                        result = httpBufferedStream.read(currentHttpResponse.getBinary(), writeCursor, bytesRequested);
                        // Stop when nothing more can be read
                        if (result <= 0) {
                            Logger.error(TAG, "Result negative :" + result);
                            req = false;
                        }
                        if (result == bytesRequested) {
                            req = false;
                        }

                        if (result > 0) {
                            writeCursor += result;
                            bytesRequested -= result;
                        }
                    } catch (IOException e) {
                        // Config decides whether an I/O error propagates or just ends the read,
                        // returning the partly filled array.
                        if (Config.getInstanceThrowExceptionOnIO()) {
                            Logger.debug(TAG, "IOException :" + e);
                            Logger.debug(TAG, "remaining :0 - bufferUsed: " + bufferUsed);
                            throw new MCHttpException(cameraname + " - " + StringsUtils.getString(context, R.string.ioexception), e);
                        } else {
                            Logger.error(TAG, "IOException :" + e);
                            Logger.error(TAG, "remaining :0 - bufferUsed: " + bufferUsed);
                            req = false;
                        }
                    }
                } while (req == true);

            }
            return currentHttpResponse.getBinary();
        }

        Logger.debug(TAG, "readBinary without a length");

        // Starts from the buffered bytes and appends LEN_BUFFER-sized chunks through
        // ArrayUtils.arrayConcatenate with each chunk's byte count. With 100 buffered bytes, then
        // reads of 4096 and 1000, then -1, the result holds 5196 bytes. A read of 0 or any
        // exception also ends the loop without rethrowing.
        byte[] temp = new byte[LEN_BUFFER];

        Logger.debug(TAG, "readBinary without a length - from buffer :" + bufferUsed);
        currentHttpResponse.setBinary(new byte[bufferUsed]);

        copyFromBuffer(currentHttpResponse.getBinary());

        req = true;

        int result = 0;
        do {
            // Read function
            try {
                result = httpBufferedStream.read(temp, 0, LEN_BUFFER);

                Logger.debug(TAG, "readBinary without a length - chunk : " + result);

                if (result > 0) {
                    currentHttpResponse.setBinary(ArrayUtils.arrayConcatenate(currentHttpResponse.getBinary(), temp, result));
                }
            } catch (Exception e) {
                Logger.debug(TAG, "Exception :" + e);
                result = -1;
            }
        } while (result > 0);

        // The measured size replaces whatever Content-Length the server sent.
        currentHttpResponse.setContentLength(currentHttpResponse.getBinary().length);

        return currentHttpResponse.getBinary();
    }

    @Override
    public void close() throws IOException {
        // Only the connection is released and nulled. The buffered stream fields and the
        // bufferBlock contents are not changed here.
        Logger.debug(TAG, "Close");
        CloseUtils.close(httpURLConnection);
        httpURLConnection = null;
        GarbageUtils.invokeGarbageCollector();
    }

    /**
     * Receive a frame
     *
     * @return an object MCHttpResponse or null (never)
     * @throws MCHttpException if exception raised
     */
    private MCHttpResponse getResponse() throws MCHttpException {
        // Each call offers one response and then polls one. Because the queue is shared, the
        // polled response can be an older one that an earlier offer left behind.
        String cameraname = (camera != null) ? (camera.getName()) : ("");

        // Si une image précédente a été mise dans le buffer, la prendre
        if (multiPart) {
            // The first multipart call queues the response recorded by open (type and length from
            // the top-level headers) without reading a part. getResponse(String) then asks again
            // when the caller did not want multipart.
            if (this.firstResponse) {
                Logger.debug(TAG, "Multipart : First Time");
                this.offer();
                this.firstResponse = false;
            } else {
                Logger.trace(TAG, "Multipart : After the First Time");

                byte[] binary = null;

                // A result below 1 covers both an unreadable line (-1) and no lines read, and
                // neither can yield a frame.
                if (this.readHeaders() < 1) {
                    throw new MCHttpException(cameraname + " - " + StringsUtils.getString(context, R.string.noheaders));
                }

                // Lecture du corps de la réponse
                // Lecture d'une frame exclusivement
                if (currentHttpResponse.getContentLength() > 0) {
                    // A part must state its length. Frames are cut out by Content-Length alone,
                    // not by searching for the boundary.
                    binary = this.readBinary(true);
                } else {
                    throw new MCHttpException(cameraname + " - " + StringsUtils.getString(context, R.string.contentlengthiszero));
                }

                currentHttpResponse.setBinary(binary);
                this.offer();
            }
        } else {
            Logger.debug(TAG, "For document just read binary");

            byte[] binary = null;

            // A single document also needs a positive Content-Length from open. Without one, the
            // length-less readBinary(false) path is not used here, and the call throws.
            if (currentHttpResponse.getContentLength() > 0) {
                binary = this.readBinary(true);
            } else {
                throw new MCHttpException(cameraname + " - " + StringsUtils.getString(context, R.string.contentlengthiszero));
            }
            currentHttpResponse.setBinary(binary);
            this.offer();
        }

        // Blocks up to socketTimeOutMillis, and throws rather than returning null when nothing
        // arrives.
        MCHttpResponse mCHttpResponse = poll();

        return mCHttpResponse;
    }

    /**
     * read the response from the buffer
     *
     * @param type the response's type image or document
     * @return the response
     * @throws MCHttpException if an exception is found
     */
    @Override
    public MCHttpResponse getResponse(String type) throws MCHttpException {
        // Null checks come first, so both the response and its content type are known to be
        // non-null before the type comparisons.
        MCHttpResponse mCHttpResponse = getResponse();
        String cameraname = (camera != null) ? (camera.getName()) : ("");

        if (mCHttpResponse == null) {
            throw new MCHttpException(cameraname + " - "
                    + StringsUtils.getString(context, R.string.responseisnull));
        }

        if (mCHttpResponse.getContentType() == null) {
            throw new MCHttpException(cameraname + " - "
                    + StringsUtils.getString(context, R.string.contenttypeisnull));
        }

        // When the caller asked for a non-multipart type but got the multipart envelope, one more
        // frame is read. On a first multipart call this replaces the header-only response queued
        // by open's data with a real part.
        if (type.toLowerCase().indexOf("multipart") < 0
                && mCHttpResponse.getContentType().toLowerCase()
                .indexOf("multipart") >= 0) {
            Logger.debug(TAG, "getResponse : But we have 'multipart'");

            mCHttpResponse = getResponse();
        }

        // Only the content type is lowercased, so type must be given in lowercase to match. For
        // example, "image" matches "image/jpeg", but "JPEG" never matches.
        if (mCHttpResponse.getContentType().toLowerCase().indexOf(type) < 0) {
            throw new MCHttpException(cameraname + " - "
                    + StringsUtils.getString(context, R.string.contenttypeisnot)
                    + " " + type);
        }

        return mCHttpResponse;
    }

    /**
     * Called by readHeaders with each header line. The body is empty, so these calls do nothing.
     */
    public void traceLine(String type, String line) {

    }
}
