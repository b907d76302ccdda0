/*
 * Relays RTSP traffic between a client on loopback port 6000 and the camera named by the
 * constructor's URL. The constructor takes the camera's host and port from the URL and starts a
 * listen thread. For each accepted client, a connect thread dials the camera and starts two pump
 * threads. The client-to-camera pump points request URLs at the camera and records the method, URI
 * and CSeq. The camera-to-client pump answers a 401 by resending the last request with a Digest
 * Authorization header, and rewrites text responses before passing them on. The parse and edit
 * methods keep their results in instance fields that both pumps read and write, so a request's
 * fields are recorded before the reply to it is handled.
 */
package org.syrovan.proxy;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.syrovan.config.Camera;
import org.syrovan.config.CameraModel;
import org.syrovan.utils.DigestMD5Utils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.Utils;

/**
 * One instance serves one camera, and its parse and edit methods share working fields. Every
 * accepted client session uses that same set of fields.
 */
public class RTSPProxy {

    private static final String TAG = RTSPProxy.class.getSimpleName();

    public static final String CR_LF = "\r\n";
    /**
     * An empty line ends an RTSP header block. The digest header is inserted just before the first
     * occurrence of this sequence in the request.
     */
    public static final String CR_LF_2 = CR_LF + CR_LF;
    public static final String LF = "\n";
    public static final String LF_LF = LF + LF;
    public static final String CR = "\r";
    public static final Integer SERVERPORT = 6000;
    /**
     * The listen thread assigns this socket and closeServer closes it. It is still null until that
     * thread has bound.
     */
    ServerSocket serverSocketAccept;

    /**
     * This is the number of non-positive reads allowed in one direction before both sockets are
     * closed. With a value of 1, the first end of stream tears the session down.
     */
    public static final int MAX_ERRORS = 1;
    public static final int TIMEOUT = 0;

    public static final boolean ADD_AUTHENTICATION = true;

    public static final boolean REPLACE_CONTENT_BASE = true;

    /**
     * This is the method of the most recent client chunk, as classified by isRtspRequest. UNKNOWN
     * stands for a chunk that does not begin with a known method, such as binary data.
     */
    public enum RtspRequest { OPTIONS, ANNOUNCE, GET_PARAMETER, SET_PARAMETER, REDIRECT, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN, UNKNOWN }

    /**
     * The header and SDP prefixes below are matched case-insensitively against the start of a
     * line.
     */
    public static final String WWW_AUTHENTICATE = "WWW-Authenticate:";
    public static final String CONTENT_BASE = "Content-Base:";
    public static final String CONTENT_LENGTH = "Content-Length:";
    public static final String A_CONTROL = "a=control:";

    public static final String OPTIONS_KEYWORD = "OPTIONS";
    public static final String ANNOUNCE_KEYWORD = "ANNOUNCE";
    public static final String GET_PARAMETER_KEYWORD = "GET_PARAMETER";
    public static final String SET_PARAMETER_KEYWORD = "SET_PARAMETER";
    public static final String REDIRECT_KEYWORD = "REDIRECT";
    public static final String DESCRIBE_KEYWORD = "DESCRIBE";
    public static final String SETUP_KEYWORD = "SETUP";
    public static final String PLAY_KEYWORD = "PLAY";
    public static final String PAUSE_KEYWORD = "PAUSE";
    public static final String TEARDOWN_KEYWORD = "TEARDOWN";
    /**
     * An m= line opens an SDP media section, and each following a=control line belongs to the
     * section opened last.
     */
    public static final String M_AUDIO = "m=audio";
    public static final String M_VIDEO = "m=video";
    public static final String RTP_INFO = "RTP-Info:";

    /**
     * The camera echoes this header, so parseRequest and parseResponse both write the same
     * requestCSeq field.
     */
    public static final String CSEQ = "CSeq:";

    /**
     * This holds the most recently accepted client. The listen thread sets it, and each connect
     * thread copies it as soon as it is constructed.
     */
    private Socket socketLocal;
    private Socket socketRemote;
    /**
     * These per-direction failure counters live on the proxy, so every session adds to the same
     * two counts.
     */
    private int local2RemoteErrors;
    private int remote2LocalErrors;
    private String remoteHost;
    private int remotePort;
    private String url;
    private String currentRequest;
    private String currentResponse;
    /**
     * These are the a=control values from the audio and video sections of the latest text
     * response. They stay empty until a response with SDP has been parsed.
     */
    private String audioTrackID;
    private String videoTrackID;
    /**
     * This is a working copy of one message, split by parseMessage. Each line ends with CRLF, the
     * edit methods replace the lists, and buildResponse joins them again.
     */
    private ArrayList<String> headerLines;
    private ArrayList<String> bodyLines;
    private int bodyLength;
    /**
     * Every chunk read from the client overwrites this value. The response pump reads it to decide
     * whether to strip audio from a DESCRIBE answer.
     */
    private RtspRequest lastRtspRequest;

    private Camera camera;
    private CameraModel cameraModel;
    /**
     * Audio is off unless the camera model exists and enables it.
     */
    private Boolean enableAudio;

    private InputStream inputStreamLocal;
    private OutputStream outputStreamLocal;
    private InputStream inputStreamRemote;
    private OutputStream outputStreamRemote;

    /**
     * These are the inputs for the digest. Method, URI and CSeq come from the last client request,
     * realm and nonce come from the camera's WWW-Authenticate header, and username and password
     * come from the camera.
     */
    private String requestMethod;
    private String requestUsername;
    private String requestPassword;
    private String requestRealm;
    private String requestNonce;
    private String requestUri;
    private String requestCSeq;

    public void dump() {
    }

    public RTSPProxy(Camera camera, String url) {
        Logger.debug(TAG, "RTSPProxy Constructor");

        this.camera = camera;
        this.cameraModel = camera.getCameraModel();
        this.enableAudio = false;

        if (this.cameraModel != null) {
            this.enableAudio = this.cameraModel.getEnableAudio();
        }

        serverSocketAccept = null;
        currentRequest = null;
        currentResponse = null;

        socketLocal = null;
        socketRemote = null;
        local2RemoteErrors = 0;
        remote2LocalErrors = 0;
        audioTrackID = "";
        videoTrackID = "";
        headerLines = new ArrayList<String>();
        bodyLines = new ArrayList<String>();
        bodyLength = 0;
        lastRtspRequest = RtspRequest.UNKNOWN;

        inputStreamLocal = null;
        outputStreamLocal = null;
        inputStreamRemote = null;
        outputStreamRemote = null;

        requestMethod = "";
        requestUsername = "";
        requestPassword = "";
        requestRealm = "";
        requestNonce = "";
        requestUri = "";
        requestCSeq = "";

        requestUsername = camera.getUsername();
        requestPassword = camera.getPassword();

        Uri uri = Uri.parse(url);
        remoteHost = uri.getHost();
        remotePort = uri.getPort();
        // Uri.getPort returns -1 when the URL has no port. The scheme then gives 554 for rtsp or
        // 80 for http, and any other scheme keeps -1.
        if (remotePort < 0) {
            if (url.startsWith("rtsp://")) { remotePort = 554; }
            else if (url.startsWith("http://")) { remotePort = 80; }
        }

        Logger.debug(TAG, "Host :" + remoteHost + ":" + remotePort);

        // Binding happens on this thread, so it can complete after the constructor has returned.
        Thread thread = new Thread(new RTSPProxyListenThread());
        thread.start();
    }

    /**
     * Each line is logged on its own with carriage returns removed, and the quotes make trailing
     * spaces visible.
     */
    public void trace(String flag, String data) {
        Logger.debug(TAG, flag);
        String[] lines = data.split(LF);
        for (String line : lines) {
            String h = line;
            h = h.replaceAll(CR, "");
            Logger.debug(TAG, flag + " : '" + h + "'");
        }
    }

    /**
     * The line is split at its first colon, then the scheme is cut off at the first space, then
     * the parameters are split on commas. Each parameter is split at its first '=', spaces are
     * removed from the key, and quotes are removed from the value. For example, 'WWW-Authenticate:
     * Digest realm="cam", nonce="abc"' sets requestRealm to "cam" and requestNonce to "abc". Other
     * keys are ignored, and a missing key leaves its field unchanged.
     */
    public void parseAuthenticate(String line) {
        String[] elements = line.split(":", 2);
        if (elements.length == 2) {
            elements = elements[1].trim().split(" ", 2);
        }
        if (elements.length == 2) {
            String[] pairs = elements[1].trim().split(",");
            for (String pair : pairs) {
                elements = pair.trim().split("=", 2);
                if (elements.length == 2) {
                    String k = elements[0].replaceAll(" ", "");
                    String v = elements[1].replaceAll("\"", "");
                    if ("realm".equals(k)) { requestRealm = v; }
                    else if ("nonce".equals(k)) { requestNonce = v; }
                }
            }
        }
    }

    public void parseRequest(String data) {

        String[] lines = data.replaceAll(CR, LF).replaceAll(LF_LF, LF).split(LF);
        int line = 0;
        for (String l : lines) {

            String h = l;

            // The first line is the request line, and its first two space-separated words are the
            // method and the URI. A line with fewer than two words leaves the old values in place.
            if (line == 0) {
                String[] elements = h.split(" ");
                if (elements.length >= 2) {
                    requestMethod = elements[0];
                    requestUri = elements[1];
                }
            }
            else if (h.toLowerCase().startsWith(CSEQ.toLowerCase())) {
                String[] elements = h.split(":", 2);
                if (elements.length == 2) {
                    requestCSeq = elements[1].trim();
                }
            }

            line++;
        }
    }

    public void parseResponse(String data) {

        // The header and SDP body are scanned in one pass. A CSeq line anywhere overwrites
        // requestCSeq, and a WWW-Authenticate line updates the realm and nonce.
        String[] lines = data.replaceAll(CR, LF).replaceAll(LF_LF, LF).split(LF);
        boolean inAudio = false;
        boolean inVideo = false;

        for (String l : lines) {

            String h = l;

            if (h.toLowerCase().startsWith(CSEQ.toLowerCase())) {
                String[] elements = h.split(":", 2);
                if (elements.length == 2) {
                    requestCSeq = elements[1].trim();
                }
            }
            else if (h.toLowerCase().startsWith(WWW_AUTHENTICATE.toLowerCase())) {
                parseAuthenticate(h);
            }
            else if (h.toLowerCase().startsWith(M_AUDIO.toLowerCase())) {
                inAudio = true;
                inVideo = false;
            }
            else if (h.toLowerCase().startsWith(M_VIDEO.toLowerCase())) {
                inAudio = false;
                inVideo = true;
            }
            else if (h.toLowerCase().startsWith(A_CONTROL.toLowerCase())) {
                String[] elements = h.split(":", 2);
                if (elements.length == 2) {
                    if (inAudio) { audioTrackID = elements[1].trim(); }
                    if (inVideo) { videoTrackID = elements[1].trim(); }
                }
            }
        }
    }

    /**
     * The lists are rebuilt from scratch on each call. The first empty line switches to the body
     * and is not kept, and any later empty lines are dropped as well. Each kept line has CR
     * removed and CRLF appended.
     */
    public void parseMessage(String data) {

        headerLines = new ArrayList<String>();
        bodyLines = new ArrayList<String>();
        boolean isHeader = true;

        for (String l : data.split(LF)) {
            String h = l.replaceAll(CR, "");

            // Lines are split on LF alone, so CRLF and bare LF endings give the same list.
            if ("".equals(h)) { isHeader = false; }
            else if (isHeader) { headerLines.add(h + CR_LF); }
            else { bodyLines.add(h + CR_LF); bodyLength += (h + CR_LF).length(); }
        }
    }

    /**
     * This sums the character counts of the body lines, CRLFs included, to give buildResponse the
     * Content-Length of the edited body.
     */
    public int computeLength() {
        int length = 0;
        for (String line : bodyLines) { length += line.length(); }
        return length;
    }

    /**
     * Dropping starts at an m=audio line and ends at the next m=video line. Lines before the first
     * m= line and all video sections are kept. For example, with m=video, a=control:trackID=1,
     * m=audio, a=control:trackID=2, only the last two lines are removed.
     */
    public void removeAudio() {
        ArrayList<String> newBodyLines = new ArrayList<String>();
        boolean inAudio = false;
        for (String line : bodyLines) {
            if (line.toLowerCase().startsWith(M_AUDIO.toLowerCase())) { inAudio = true; }
            else if (line.toLowerCase().startsWith(M_VIDEO.toLowerCase())) { inAudio = false; }
            if (!inAudio) { newBodyLines.add(line); }
        }
        bodyLines = newBodyLines;
    }

    /**
     * This rebuilds each RTP-Info header without the entries that contain audioTrackID. For
     * example, "url=a/trackID=1;seq=5,url=a/trackID=2;seq=9" with audioTrackID "trackID=2" becomes
     * "RTP-Info: url=a/trackID=1;seq=5".
     */
    public void adjustRTPInfoRemoveAudio() {
        ArrayList<String> newHeaderLines = new ArrayList<String>();
        for (String line : headerLines) {
            if (line.toLowerCase().startsWith(RTP_INFO.toLowerCase())) {
                String[] elements = line.split(":", 2);
                if (elements.length == 2) {
                    boolean first = true;
                    line = RTP_INFO + " ";
                    String[] trackIds = elements[1].split(",");
                    for (String trackId : trackIds) {
                        if (!trackId.contains(audioTrackID)) {
                            // A comma is written only between entries that are kept, so the header
                            // never starts with a comma.
                            if (!first) {
                                line += ",";
                            }
                            line += trackId.trim();
                            first = false;
                        }
                    }
                    // Trimming removed the CRLF from the last entry, so it is added again here.
                    line += CR_LF;
                }
            }
            newHeaderLines.add(line);
        }
        headerLines = newHeaderLines;
    }

    public void adjustRTPInfoRemoveRtsp() {
        ArrayList<String> newHeaderLines = new ArrayList<String>();
        for (String line : headerLines) {
            if (line.toLowerCase().startsWith(RTP_INFO.toLowerCase())) {
                String newLine = line.replaceAll("rtsp\\:\\/\\/", "");
                line = newLine;
            }
            newHeaderLines.add(line);
        }
        headerLines = newHeaderLines;
    }

    public void replaceContentBase() {
        ArrayList<String> newHeaderLines = new ArrayList<String>();
        for (String line : headerLines) {
            if (line.toLowerCase().startsWith(CONTENT_BASE.toLowerCase())) {
                line = CONTENT_BASE + " " + requestUri + "/" + CR_LF;
            }
            newHeaderLines.add(line);
        }
        headerLines = newHeaderLines;
    }

    /**
     * The output is the header lines, an empty line, then the body lines.
     */
    public String buildResponse() {
        StringBuffer sb = new StringBuffer();
        int length = computeLength();
        for (String line : headerLines) {
            // Any Content-Length header is replaced with the recomputed body length, written with
            // no space after the colon.
            if (line.toLowerCase().startsWith(CONTENT_LENGTH.toLowerCase())) {
                sb.append(CONTENT_LENGTH + length + CR_LF);
            }
            else {
                sb.append(line);
            }
        }
        // This empty line separates the headers from the body, which parseMessage had taken out.
        sb.append(CR_LF);
        for (String line : bodyLines) {
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * This is a case-sensitive prefix test. No keyword is a prefix of another, so the order of the
     * checks does not change the result. It also records the matched method in lastRtspRequest.
     */
    public boolean isRtspRequest(String request) {
        if (request != null) {
            if (request.startsWith(OPTIONS_KEYWORD)) { lastRtspRequest = RtspRequest.OPTIONS; return true; }
            if (request.startsWith(ANNOUNCE_KEYWORD)) { lastRtspRequest = RtspRequest.ANNOUNCE; return true; }
            if (request.startsWith(GET_PARAMETER_KEYWORD)) { lastRtspRequest = RtspRequest.GET_PARAMETER; return true; }
            if (request.startsWith(SET_PARAMETER_KEYWORD)) { lastRtspRequest = RtspRequest.SET_PARAMETER; return true; }
            if (request.startsWith(REDIRECT_KEYWORD)) { lastRtspRequest = RtspRequest.REDIRECT; return true; }
            if (request.startsWith(DESCRIBE_KEYWORD)) { lastRtspRequest = RtspRequest.DESCRIBE; return true; }
            if (request.startsWith(SETUP_KEYWORD)) { lastRtspRequest = RtspRequest.SETUP; return true; }
            if (request.startsWith(PLAY_KEYWORD)) { lastRtspRequest = RtspRequest.PLAY; return true; }
            if (request.startsWith(PAUSE_KEYWORD)) { lastRtspRequest = RtspRequest.PAUSE; return true; }
            if (request.startsWith(TEARDOWN_KEYWORD)) { lastRtspRequest = RtspRequest.TEARDOWN; return true; }
        }

        // This is reached for null and for any chunk that does not start with a method keyword,
        // such as interleaved binary data.
        lastRtspRequest = RtspRequest.UNKNOWN;
        return false;
    }

    /**
     * A chunk counts as a text response only when it starts with the RTSP/1.0 status line.
     * Anything else is relayed byte for byte.
     */
    public boolean isTextResponse(String response) {
        if (response != null) {
            return response.startsWith("RTSP/1.0");
        }
        else { return false; }
    }

    /**
     * Only a 401 status at the very start of the chunk is recognised here.
     */
    public boolean isUnauthorized(String response) {
        if (response != null) {
            return response.startsWith("RTSP/1.0 401");
        }
        else { return false; }
    }

    /**
     * A hash of username, realm and password is combined with the nonce, method and URI that were
     * recorded last. The result is a single header line with no line ending. It returns null when
     * the hash algorithm is unavailable.
     */
    public String digestMD5() {
        try {
            String HA1 = DigestMD5Utils.digestCalcHashOneHexa(requestUsername, requestRealm, requestPassword);
            String response = DigestMD5Utils.digestCalcResponseHexa(HA1, requestNonce, requestMethod, requestUri);

            StringBuffer sb = new StringBuffer();
            sb.append("Authorization: Digest username=\"" + requestUsername + "\"");
            sb.append(", realm=\"" + requestRealm + "\"");
            sb.append(", nonce=\"" + requestNonce + "\"");
            sb.append(", uri=\"" + requestUri + "\"");
            sb.append(", response=\"" + response + "\"");
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e) {
            Logger.debug(TAG, "IOException : " + e);
            return null;
        }
    }

    /**
     * Each close is skipped for null and ignores IOException, so a teardown sequence runs through
     * every call.
     */
    public void closeStream(InputStream s) { Logger.debug(TAG, "closeStream"); if (s != null) { try { s.close(); } catch (IOException ioe) { } } }
    public void closeStream(OutputStream s) { Logger.debug(TAG, "closeStream"); if (s != null) { try { s.close(); } catch (IOException ioe) { } } }
    public void closeSocket(Socket s) { Logger.debug(TAG, "closeSocket"); if (s != null) { try { s.close(); } catch (IOException ioe) { } } }
    public void closeServer() { Logger.debug(TAG, "Close Server"); try { if (serverSocketAccept != null) { serverSocketAccept.close(); } } catch (IOException ioe) { } }

    /**
     * Accepts clients on loopback until accept throws. Each accepted socket goes through the
     * shared socketLocal field into a new connect thread.
     */
    class RTSPProxyListenThread implements Runnable {

        private final String TAG = RTSPProxyListenThread.class.getSimpleName();

        public RTSPProxyListenThread() {}

        public void run() {
            Logger.debug(TAG, "RTSPProxyListenThread run");

            try {
                serverSocketAccept = new ServerSocket();
                // The socket is bound to the loopback address, so only processes on the same
                // device can connect.
                serverSocketAccept.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), SERVERPORT));
                while (true) {
                    // Closing the server socket through closeServer makes this call throw, which
                    // ends the loop through the IOException handler.
                    socketLocal = serverSocketAccept.accept();
                    if (socketLocal != null) {
                        Logger.debug(TAG, "Accept succeeded");
                        inputStreamLocal = socketLocal.getInputStream();
                        outputStreamLocal = socketLocal.getOutputStream();
                        // The connect thread copies socketLocal in its field initializer during
                        // this constructor call, before the next accept can replace the field.
                        Thread thread = new Thread(new RTSPProxyConnectThread());
                        thread.start();
                    }
                    else {
                        Logger.debug(TAG, "socket is null :" + socketLocal);
                        throw new RuntimeException("socket is null :" + socketLocal);
                    }
                }
            }
            catch (IOException e) {
                Logger.debug(TAG, "IOException : " + e);
            }

        }
    }

    /**
     * Opens one camera connection for the client that was just accepted. It then starts one pump
     * thread for each direction, and both threads share the two sockets.
     */
    class RTSPProxyConnectThread implements Runnable {

        private final String TAG = RTSPProxyConnectThread.class.getSimpleName();

        // the client just accepted: the next accept replaces the proxy's field
        private final Socket socketLocal = RTSPProxy.this.socketLocal;
        /**
         * This is the camera connection for this session only.
         */
        private Socket socketRemote;

        public RTSPProxyConnectThread() {}

        public void run() {
            Logger.debug(TAG, "RTSPProxyConnectThread run");

            try {
                socketRemote = new Socket();
                // The connect call has no timeout, so this thread blocks until the camera answers
                // or refuses the connection.
                socketRemote.connect(new InetSocketAddress(remoteHost, remotePort));

                inputStreamRemote = socketRemote.getInputStream();
                outputStreamRemote = socketRemote.getOutputStream();
                Logger.debug(TAG, "Connect succeeded to " + remoteHost + ":" + remotePort);


                // Both pumps get the same pair of sockets. When either one reaches end of stream,
                // it closes both sockets, and that ends the other pump's read as well.
                Thread threadL2R = new Thread(new RTSPProxyL2RThread(socketLocal, socketRemote));
                threadL2R.start();

                Thread threadR2L = new Thread(new RTSPProxyR2LThread(socketLocal, socketRemote));
                threadR2L.start();
            }
            catch (IOException e) {
                Logger.debug(TAG, "IOException : " + e);
                throw new RuntimeException(e);
            }

        }

    }

    /**
     * Relays client data to the camera in chunks of up to 128 KiB. A chunk that starts with an
     * RTSP method is rewritten and parsed as text, and any other chunk passes through unchanged.
     */
    class RTSPProxyL2RThread implements Runnable {

        private final String TAG = RTSPProxyL2RThread.class.getSimpleName();

        Socket socketLocal;
        Socket socketRemote;
        // this session's own streams: another client's session replaces the proxy's fields
        InputStream inputStreamLocal;
        OutputStream outputStreamLocal;
        InputStream inputStreamRemote;
        OutputStream outputStreamRemote;

        public RTSPProxyL2RThread(Socket socketLocal, Socket socketRemote) throws IOException {
            this.socketLocal = socketLocal;
            this.socketRemote = socketRemote;
            inputStreamLocal = socketLocal.getInputStream();
            outputStreamLocal = socketLocal.getOutputStream();
            inputStreamRemote = socketRemote.getInputStream();
            outputStreamRemote = socketRemote.getOutputStream();
        }

        public void run() {
            Logger.debug(TAG, "RTSPProxyL2RThread run");

            try {
                while (true) {
                    byte[] data = new byte[1024 * 128];
                    int n = inputStreamLocal.read(data, 0, data.length);
                    if (n > 0) {
                        Logger.debug(TAG, "Read from Local : " + n);
                        byte[] readData = new byte[n];
                        // Only the n bytes that were read are copied, so the string built next
                        // contains no trailing zeros from the buffer.
                        for (int i = 0; i < n; i++) { readData[i] = data[i]; }

                        // The response pump reads this shared field to resend the request with
                        // authentication.
                        currentRequest = new String(readData);

                        if (isRtspRequest(currentRequest)) {

                            trace("Local Before", currentRequest);
                            Logger.debug(TAG, "Local Before - lastRtspRequest : " + String.valueOf(lastRtspRequest));

                            currentRequest = currentRequest.replaceAll("rtsp\\:\\/\\/localhost\\:" + SERVERPORT, "rtsp://" + remoteHost + ":" + remotePort);

                            // Parsing happens after the rewrite, so requestUri holds the camera's
                            // URL, and both the digest and the Content-Base rewrite use that URL.
                            parseRequest(currentRequest);

                            Logger.debug(TAG, "requestMethod : '" + requestMethod + "'");
                            Logger.debug(TAG, "requestUri : '" + requestUri + "'");
                            Logger.debug(TAG, "requestCSeq : '" + requestCSeq + "'");

                            trace("Local After", currentRequest);

                            outputStreamRemote.write(currentRequest.getBytes(), 0, currentRequest.length());
                            outputStreamRemote.flush();
                        }
                        else {
                            // Data that is not an RTSP request is relayed byte for byte.
                            outputStreamRemote.write(data, 0, n);
                            outputStreamRemote.flush();
                        }
                    }
                    else {
                        // For a non-empty buffer, read returns -1 only at end of stream, so this
                        // branch handles a client that has closed its side.
                        Logger.debug(TAG, "Read from Local : " + n);
                        local2RemoteErrors++;
                        // With MAX_ERRORS at 1, this condition holds on the first end of stream,
                        // so the sleep below is not reached.
                        if (local2RemoteErrors >= MAX_ERRORS) {
                            closeStream(inputStreamLocal);
                            closeStream(outputStreamLocal);
                            closeStream(inputStreamRemote);
                            closeStream(outputStreamRemote);
                            closeSocket(socketLocal);
                            closeSocket(socketRemote);
                            return;
                        }
                        Utils.sleep(100);
                    }
                }

            }
            catch (IOException e) {
                Logger.debug(TAG, "IOException : " + e);
            }
        }
    }

    /**
     * Relays camera data to the client. It handles a 401 by authenticating again, rewrites text
     * responses, and passes binary data through unchanged.
     */
    class RTSPProxyR2LThread implements Runnable {

        private final String TAG = RTSPProxyR2LThread.class.getSimpleName();

        Socket socketLocal;
        Socket socketRemote;
        // this session's own streams: another client's session replaces the proxy's fields
        InputStream inputStreamLocal;
        OutputStream outputStreamLocal;
        InputStream inputStreamRemote;
        OutputStream outputStreamRemote;

        public RTSPProxyR2LThread(Socket socketLocal, Socket socketRemote) throws IOException {
            this.socketLocal = socketLocal;
            this.socketRemote = socketRemote;
            inputStreamLocal = socketLocal.getInputStream();
            outputStreamLocal = socketLocal.getOutputStream();
            inputStreamRemote = socketRemote.getInputStream();
            outputStreamRemote = socketRemote.getOutputStream();
        }

        public void run() {
            Logger.debug(TAG, "RTSPProxyR2LThread run");

            try {
                while (true) {
                    byte[] data = new byte[1024 * 128];
                    int n = inputStreamRemote.read(data, 0, data.length);
                    if (n > 0) {
                        Logger.debug(TAG, "Read from Remote : " + n);
                        byte[] readData = new byte[n];
                        for (int i = 0; i < n; i++) { readData[i] = data[i]; }

                        // This shared field holds the latest chunk, which is parsed and rebuilt
                        // step by step below.
                        currentResponse = new String(readData);

                        // a refusal of the request already sent with the digest goes on to the client
                        if (isUnauthorized(currentResponse) && !currentRequest.contains("Authorization:")) {
                            trace("Remote Before", currentResponse);
                            // Parsing picks up the realm and nonce. It also overwrites requestCSeq
                            // with the CSeq that the camera echoed.
                            parseResponse(currentResponse);

                            Logger.debug(TAG, "requestRealm : '" + requestRealm + "'");
                            Logger.debug(TAG, "requestNonce : '" + requestNonce + "'");
                            Logger.debug(TAG, "requestCSeq : '" + requestCSeq + "'");

                            // Resend the last request to the camera with a digest Authorization header
                            if (ADD_AUTHENTICATION) {
                                // The digest is built from the method and URI of the last request
                                // that was forwarded, which is the one the camera refused.
                                String authentication = digestMD5();
                                Logger.debug(TAG, "Authentication : " + authentication);

                                String newRequest = currentRequest;

                                // A missing or non-numeric CSeq throws NumberFormatException here.
                                // The IOException handler does not catch it, so it ends this pump.
                                int newCSeq = Integer.parseInt(requestCSeq);
                                String oldCSeqString = String.format(CSEQ + " %d", newCSeq);
                                String newCSeqString = String.format(CSEQ + " %d", ++newCSeq);

                                // The header goes in before the blank line that ends the headers.
                                // For example, "CSeq: 3\r\n\r\n" becomes "CSeq:
                                // 3\r\nAuthorization: Digest ...\r\n\r\n". A request with no such
                                // blank line is sent unchanged.
                                newRequest = newRequest.replace(CR_LF_2, CR_LF + authentication + CR_LF_2);

                                // The resent request goes straight to the camera from this thread,
                                // and the 401 is not passed on to the client.
                                OutputStream nos = socketRemote.getOutputStream();
                                trace("Remote After (with Auth)", newRequest);
                                nos.write(newRequest.getBytes(), 0, newRequest.length());
                                nos.flush();
                                // The request now contains "Authorization:", so a further 401 for
                                // it takes the text path to the client.
                                currentRequest = newRequest;
                            }
                        }
                        else if (isTextResponse(currentResponse)) {

                            trace("Remote Before", currentResponse);

                            // Track IDs are read from the camera's original SDP, before any
                            // rewriting.
                            parseResponse(currentResponse);

                            Logger.debug(TAG, "audioTrackID : '" + audioTrackID + "'");
                            Logger.debug(TAG, "videoTrackID : '" + videoTrackID + "'");

                            Logger.debug(TAG, "REPLACE_CONTENT_BASE : " + String.valueOf(lastRtspRequest));
                            // The message is split, Content-Base is replaced, and the message is
                            // rebuilt so that Content-Length matches the edited body.
                            parseMessage(currentResponse);
                            replaceContentBase();
                            currentResponse = buildResponse();
                            currentResponse = currentResponse.replaceAll("rtsp\\:\\/\\/" + remoteHost + "\\:" + remotePort, "rtsp://localhost:" + SERVERPORT);

                            if (!enableAudio) {
                                Logger.debug(TAG, "REMOVE_AUDIO : " + String.valueOf(lastRtspRequest));
                                // lastRtspRequest reflects the client's latest chunk, so audio is
                                // stripped only while DESCRIBE is the most recent method seen.
                                if (lastRtspRequest.equals(RtspRequest.DESCRIBE)) {
                                    Logger.debug(TAG, "REMOVE_AUDIO DESCRIBE");
                                    // The rebuilt text is split again so that removeAudio works on
                                    // the final lines, and the next rebuild gives the shorter
                                    // Content-Length.
                                    parseMessage(currentResponse);
                                    removeAudio();
                                    currentResponse = buildResponse();
                                }
                            }

                            trace("Remote After", currentResponse);

                            outputStreamLocal.write(currentResponse.getBytes(), 0, currentResponse.length());
                            outputStreamLocal.flush();
                        }
                        else {
                            // Binary data, such as interleaved media, is relayed byte for byte.
                            outputStreamLocal.write(data, 0, n);
                            outputStreamLocal.flush();
                        }
                    }
                    else {
                        Logger.debug(TAG, "Read from Remote : " + n);
                        remote2LocalErrors++;
                        // Reaching end of stream once on the camera side closes both connections
                        // of this session.
                        if (remote2LocalErrors >= MAX_ERRORS) {
                            closeStream(inputStreamLocal);
                            closeStream(outputStreamLocal);
                            closeStream(inputStreamRemote);
                            closeStream(outputStreamRemote);
                            closeSocket(socketLocal);
                            closeSocket(socketRemote);
                            return;
                        }
                        Utils.sleep(100);
                    }
                }

            }
            catch (IOException e) {
                Logger.debug(TAG, "IOException : " + e);
            }
        }
    }
}
