/*
 * Stand-in for the user's push server (for runs and tests), not part of the app. It listens on 127.0.0.1 only.
 *
 * It answers what registerfcm.pl (res/raw, shown by Settings > Example) answers: a POST of the
 * application/x-www-form-urlencoded form PublishFCMToken sends (token, id, fcm, version, then mf + md or
 * unregister=true) gets 200 "REGISTERED <id>" / "UNREGISTERED <id>", or 400 without id or token.
 * Each form is recorded as the script parses it (values URL-decoded, without ';', CR or LF).
 * Settings' push server URL for it: url() + "?token={token}&id={id}&fcm={fcm}&version={version}".
 */
package org.syrovan.stubs.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubPushServer implements AutoCloseable {

	public static final String PATH = "/cgi-bin/registerfcm.pl";

	private final HttpServer server;
	private final List<Map<String, String>> forms = new ArrayList<>();

	private StubPushServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(PATH, this::serve);
		server.start();
	}

	public static StubPushServer start() throws IOException {
		return new StubPushServer();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	/** The forms received, in order */
	public List<Map<String, String>> forms() {
		synchronized (forms) {
			return new ArrayList<>(forms);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8).replaceAll("[;\r\n]", ""));
			}
		}
		if ("POST".equals(exchange.getRequestMethod())) {
			synchronized (forms) {
				forms.add(form);
			}
		}
		String id = form.getOrDefault("id", "");
		boolean ok = !id.isEmpty() && !form.getOrDefault("token", "").isEmpty();
		byte[] reply = ((ok ? (form.containsKey("unregister") ? "UNREGISTERED " : "REGISTERED ") : "ERROR missing id or token ") + id + "\n")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(ok ? 200 : 400, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}
}
