/*
 * Stand-in for an IP camera (for runs and tests), not part of the app. It listens on 127.0.0.1 only.
 *
 * Model: Foscam FI9828 as the app ships it: CameraModelList FOSCAM720 (HTTP), FOSCAMRTSPMAIN (RTSP),
 * CameraControlList FOSCAM_HD_PTZ; its ONVIF model string "FI9828W" makes CameraFound.detectOnVifModel pick them.
 * Paths served (after Camera.replaceKeywords, U/P = user/password):
 *   GET /cgi-bin/CGIProxy.fcgi?cmd=setSubStreamFormat&format=1&usr=U&pwd=P  video init   200 text/plain "ok"
 *   GET /cgi-bin/CGIStream.cgi?cmd=GetMJStream&usr=U&pwd=P                   MJPEG        multipart/x-mixed-replace
 *   GET /cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&usr=U&pwd=P                  snapshot     image/jpeg
 *   GET /cgi-bin/CGIProxy.fcgi?cmd=<CONTROLS>&...&usr=U&pwd=P                reboot/PTZ   200 text/plain "ok"
 *   GET /cgi-bin/hi3510/param.cgi?cmd=...                                    Heden HD CGI 200 text/plain var name="stub"
 *   POST (any path, the app uses /onvif/device_service)                      ONVIF SOAP   Get* of OnVifActivity
 *   UDP discoveryPort                                                        WS-Discovery ProbeMatches
 *   rtsp://U:P@127.0.0.1:<rtspPort>/videoMain                                H.264 by rtsp_server.py (withRtsp())
 * With a user or password set, HTTP needs usr/user+pwd in the query or Basic auth (else 401), SOAP needs a
 * WS-Security UsernameToken (digest or text) or Basic auth (else 400 + NotAuthorized fault), RTSP needs Basic auth.
 */
package org.syrovan.stubs.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class StubCamera implements AutoCloseable {

	public static final String MODEL = "FOSCAM720";
	public static final String RTSP_MODEL = "FOSCAMRTSPMAIN";
	public static final String CONTROL = "FOSCAM_HD_PTZ";
	public static final String RTSP_PATH = "/videoMain";
	public static final int WIDTH = 320;
	public static final int HEIGHT = 240;
	private static final String BOUNDARY = "stubcamera";
	private static final Set<String> CONTROLS = Set.of("setSubStreamFormat", "rebootSystem", "resetImageSetting",
			"ptzGotoPresetPoint", "ptzMoveUp", "ptzMoveDown", "ptzMoveLeft", "ptzMoveRight", "ptzStopRun",
			"zoomIn", "zoomOut", "zoomStop", "focusFar", "focusNear", "focusStop");
	// seven segments a..g of the digits 0..9, and each segment as x, y, width, height in units of 6 pixels
	private static final int[] DIGITS = {0x7E, 0x30, 0x6D, 0x79, 0x33, 0x5B, 0x5F, 0x70, 0x7F, 0x7B};
	private static final int[][] SEGMENTS = {{0, 0, 5, 1}, {4, 0, 1, 5}, {4, 4, 1, 5}, {0, 8, 5, 1}, {0, 4, 1, 5}, {0, 0, 1, 5}, {0, 4, 5, 1}};

	private final String user;
	private final String password;
	private final ServerSocket http;
	private final DatagramSocket discovery;
	private final List<String> requests = new ArrayList<>();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private final AtomicInteger frames = new AtomicInteger();
	private volatile boolean running = true;
	private Process rtsp;
	private int rtspPort;

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private StubCamera(String user, String password) throws IOException {
		this.user = user == null ? "" : user;
		this.password = password == null ? "" : password;
		InetAddress local = InetAddress.getByName("127.0.0.1");
		http = new ServerSocket(0, 50, local);
		discovery = new DatagramSocket(new InetSocketAddress(local, 0));
		daemon(this::acceptLoop);
		daemon(this::discoveryLoop);
	}

	public static StubCamera start(String user, String password) throws IOException {
		return new StubCamera(user, password);
	}

	/** Starts rtsp_server.py (Debian's GStreamer RTSP server) and waits until it accepts connections */
	public synchronized StubCamera withRtsp() throws IOException {
		List<String> command = new ArrayList<>(List.of("/usr/bin/python3", Paths.get("stubs/camera/rtsp_server.py").toAbsolutePath().toString(), RTSP_PATH));
		if (!user.isEmpty() || !password.isEmpty()) {
			command.addAll(List.of(user, password));
		}
		rtsp = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(rtsp.getInputStream(), StandardCharsets.US_ASCII)).readLine();
		if (line == null) {
			throw new IOException("rtsp_server.py did not start");
		}
		rtspPort = Integer.parseInt(line.trim());
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", rtspPort).close();
				return this;
			} catch (IOException e) {
				if (i == 100) throw e;
				sleep(100);
			}
		}
	}

	public int httpPort() {
		return http.getLocalPort();
	}

	public int rtspPort() {
		return rtspPort;
	}

	public int discoveryPort() {
		return discovery.getLocalPort();
	}

	/** What it received, in order: "GET /path?query", "POST /path Action" (SOAP) or "PROBE host:port" (UDP) */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public void stop() {
		running = false;
		close(http);
		discovery.close();
		clients.forEach(StubCamera::close);
		synchronized (this) {
			if (rtsp != null) {
				rtsp.destroy();
				try {
					if (!rtsp.waitFor(3, TimeUnit.SECONDS)) rtsp.destroyForcibly();
				} catch (InterruptedException e) {
					rtsp.destroyForcibly();
				}
				rtsp = null;
			}
		}
	}

	@Override
	public void close() {
		stop();
	}

	void record(String request) {
		synchronized (requests) {
			requests.add(request);
		}
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket socket = http.accept();
				clients.add(socket);
				daemon(() -> {
					try {
						serve(socket);
					} catch (IOException e) {
						// the client went away
					} finally {
						clients.remove(socket);
						close(socket);
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		String[] requestLine = readLine(in).split(" ");
		Map<String, String> headers = new HashMap<>();
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			String[] header = line.split(":", 2);
			headers.put(header[0].trim().toLowerCase(), header.length > 1 ? header[1].trim() : "");
		}
		String target = requestLine.length > 1 ? requestLine[1].replaceFirst("^https?://[^/]*", "") : "/";
		String path = target.split("\\?", 2)[0];
		Map<String, String> query = new HashMap<>();
		for (String param : target.contains("?") ? target.substring(target.indexOf('?') + 1).split("&") : new String[0]) {
			String[] kv = param.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		boolean basic = ("Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)))
				.equals(headers.get("authorization"));
		if ("POST".equals(requestLine[0])) {
			String body = new String(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))), StandardCharsets.UTF_8);
			Onvif.answer(this, path, body, basic, out);
			return;
		}
		record(requestLine[0] + " " + target);
		boolean authorized = (user.isEmpty() && password.isEmpty()) || basic
				|| (user.equals(query.getOrDefault("usr", query.get("user"))) && password.equals(query.get("pwd")));
		String cmd = query.getOrDefault("cmd", "");
		if (!authorized) {
			reply(out, "401 Unauthorized", "text/plain", "unauthorized", "WWW-Authenticate: Basic realm=\"StubCamera\"\r\n");
		} else if ("/cgi-bin/CGIStream.cgi".equals(path) && "GetMJStream".equals(cmd)) {
			mjpeg(out);
		} else if ("/cgi-bin/CGIProxy.fcgi".equals(path) && "snapPicture2".equals(cmd)) {
			reply(out, "200 OK", "image/jpeg", frame(frames.incrementAndGet()), "");
		} else if ("/cgi-bin/CGIProxy.fcgi".equals(path) && CONTROLS.contains(cmd)) {
			reply(out, "200 OK", "text/plain", "ok", "");
		} else if ("/cgi-bin/hi3510/param.cgi".equals(path)) {
			reply(out, "200 OK", "text/plain", "var name=\"stub\";", "");
		} else {
			reply(out, "404 Not Found", "text/plain", "not found", "");
		}
	}

	private void mjpeg(OutputStream out) throws IOException {
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=" + BOUNDARY
				+ "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.flush();
		while (running) {
			byte[] jpeg = frame(frames.incrementAndGet());
			ByteArrayOutputStream part = new ByteArrayOutputStream();
			part.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			part.write(jpeg);
			part.write("\r\n".getBytes(StandardCharsets.US_ASCII));
			out.write(part.toByteArray());
			out.flush();
			sleep(200);
		}
	}

	/** A 320x240 JPEG whose colour, bar and drawn number change with n */
	public static byte[] frame(int n) throws IOException {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((n % 20) / 20f, 0.5f, 0.8f));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		for (int x = 0; x < WIDTH; x += 4) {
			g.setColor(new Color((x * 0x10305 + n * 0x20F07) & 0xFFFFFF));
			g.fillRect(x, HEIGHT - 60, 2, 40);
		}
		g.setColor(Color.WHITE);
		g.fillRect((n * 8) % WIDTH, HEIGHT - 20, 20, 20);
		g.setColor(Color.BLACK);
		String digits = String.valueOf(n);
		for (int d = 0; d < digits.length(); d++) {
			int bits = DIGITS[digits.charAt(d) - '0'];
			for (int s = 0; s < 7; s++) {
				if ((bits & (0x40 >> s)) != 0) {
					int[] r = SEGMENTS[s];
					g.fillRect(20 + d * 42 + r[0] * 6, 60 + r[1] * 6, r[2] * 6, r[3] * 6);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		return jpeg.toByteArray();
	}

	static void reply(OutputStream out, String status, String type, Object body, String extraHeaders) throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		response.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
				+ "\r\n" + extraHeaders + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		response.write(bytes);
		out.write(response.toByteArray());
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) throw new IOException("connection closed");
			if (c != '\r') line.append((char) c);
		}
		return line.toString();
	}

	private void discoveryLoop() {
		byte[] buffer = new byte[32000];
		while (running) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				discovery.receive(packet);
				record("PROBE " + packet.getAddress().getHostAddress() + ":" + packet.getPort());
				byte[] answer = Onvif.probeMatches(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8), httpPort());
				discovery.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
			} catch (IOException e) {
				return;
			}
		}
	}

	String user() {
		return user;
	}

	String password() {
		return password;
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "StubCamera");
		thread.setDaemon(true);
		thread.start();
	}

	private static void close(AutoCloseable closeable) {
		try {
			closeable.close();
		} catch (Exception e) {
			// already closed
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
