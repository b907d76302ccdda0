/*
 * Stand-in for an IP camera (for runs and tests), not part of the app: the ONVIF side of StubCamera,
 * i.e. the WS-Discovery ProbeMatches and the SOAP 1.2 answers to the Get* requests that OnVifActivity sends.
 */
package org.syrovan.stubs.camera;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Onvif {

	static final String HOSTNAME = "stubcamera";
	private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\""
			+ " xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\" xmlns:tt=\"http://www.onvif.org/ver10/schema\""
			+ " xmlns:ter=\"http://www.onvif.org/ver10/error\"><env:Body>%s</env:Body></env:Envelope>";
	private static final String NOT_AUTHORIZED = "<env:Fault><env:Code><env:Value>env:Sender</env:Value><env:Subcode>"
			+ "<env:Value>ter:NotAuthorized</env:Value></env:Subcode></env:Code><env:Reason><env:Text xml:lang=\"en\">"
			+ "Sender not Authorized</env:Text></env:Reason></env:Fault>";
	private static final String NOT_SUPPORTED = "<env:Fault><env:Code><env:Value>env:Receiver</env:Value><env:Subcode>"
			+ "<env:Value>ter:ActionNotSupported</env:Value></env:Subcode></env:Code><env:Reason><env:Text xml:lang=\"en\">"
			+ "%s not supported</env:Text></env:Reason></env:Fault>";
	private static final String PROFILE = " token=\"Profile_1\" fixed=\"true\"><tt:Name>mainStream</tt:Name>"
			+ "<tt:VideoSourceConfiguration token=\"VideoSourceConfig_1\"><tt:Name>VideoSourceConfig</tt:Name><tt:UseCount>1</tt:UseCount>"
			+ "<tt:SourceToken>VideoSource_1</tt:SourceToken><tt:Bounds x=\"0\" y=\"0\" width=\"" + StubCamera.WIDTH + "\" height=\""
			+ StubCamera.HEIGHT + "\"/></tt:VideoSourceConfiguration><tt:PTZConfiguration token=\"PTZConfig_1\"><tt:Name>PTZ</tt:Name>"
			+ "<tt:UseCount>1</tt:UseCount><tt:NodeToken>PTZNode_1</tt:NodeToken></tt:PTZConfiguration>";
	private static final Pattern ACTION = Pattern.compile("<(?:[\\w.-]+:)?Body[^>]*>\\s*<(?:[\\w.-]+:)?(\\w+)");

	private Onvif() {
	}

	static byte[] probeMatches(String probe, int httpPort) {
		Matcher id = Pattern.compile("MessageID>([^<]*)<").matcher(probe);
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<e:Envelope xmlns:e=\"http://www.w3.org/2003/05/soap-envelope\""
				+ " xmlns:w=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\" xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
				+ " xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\"><e:Header><w:MessageID>uuid:" + UUID.randomUUID() + "</w:MessageID>"
				+ (id.find() ? "<w:RelatesTo>" + id.group(1) + "</w:RelatesTo>" : "")
				+ "<w:To>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</w:To>"
				+ "<w:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches</w:Action></e:Header><e:Body><d:ProbeMatches>"
				+ "<d:ProbeMatch><w:EndpointReference><w:Address>urn:uuid:5f0c1e2a-0000-4000-8000-" + String.format("%012d", httpPort)
				+ "</w:Address></w:EndpointReference><d:Types>dn:NetworkVideoTransmitter</d:Types><d:Scopes>onvif://www.onvif.org/name/"
				+ HOSTNAME + " onvif://www.onvif.org/hardware/FI9828W</d:Scopes><d:XAddrs>http://127.0.0.1:" + httpPort
				+ "/onvif/device_service</d:XAddrs><d:MetadataVersion>1</d:MetadataVersion></d:ProbeMatch></d:ProbeMatches></e:Body></e:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
	}

	static void answer(StubCamera camera, String path, String body, boolean basic, OutputStream out) throws IOException {
		Matcher matcher = ACTION.matcher(body);
		String action = matcher.find() ? matcher.group(1) : "";
		camera.record("POST " + path + " " + action);
		String content;
		String status = "200 OK";
		if (!basic && !(camera.user().isEmpty() && camera.password().isEmpty()) && !usernameToken(body, camera.user(), camera.password())) {
			status = "400 Bad Request";
			content = NOT_AUTHORIZED;
		} else {
			content = response(camera, action, body);
			if (content == null) {
				status = "400 Bad Request";
				content = String.format(NOT_SUPPORTED, action);
			}
		}
		StubCamera.reply(out, status, "application/soap+xml; charset=utf-8", String.format(ENVELOPE, content), "");
	}

	private static String response(StubCamera camera, String action, String body) {
		String host = "http://127.0.0.1:" + camera.httpPort();
		String credentials = "usr=" + xml(camera.user()) + "&amp;pwd=" + xml(camera.password());
		String inner;
		switch (action) {
		case "GetDeviceInformation":
			inner = "<tds:Manufacturer>Foscam</tds:Manufacturer><tds:Model>FI9828W</tds:Model><tds:FirmwareVersion>stand-in</tds:FirmwareVersion>"
					+ "<tds:SerialNumber>STUBCAMERA</tds:SerialNumber><tds:HardwareId>stand-in</tds:HardwareId>";
			break;
		case "GetHostname":
			inner = "<tds:HostnameInformation><tt:FromDHCP>false</tt:FromDHCP><tt:Name>" + HOSTNAME + "</tt:Name></tds:HostnameInformation>";
			break;
		case "GetDNS":
			inner = "<tds:DNSInformation><tt:FromDHCP>false</tt:FromDHCP><tt:DNSManual><tt:Type>IPv4</tt:Type>"
					+ "<tt:IPv4Address>127.0.0.1</tt:IPv4Address></tt:DNSManual></tds:DNSInformation>";
			break;
		case "GetNetworkInterfaces":
			inner = "<tds:NetworkInterfaces token=\"eth0\"><tt:Enabled>true</tt:Enabled><tt:Info><tt:Name>eth0</tt:Name>"
					+ "<tt:HwAddress>02:00:00:00:00:01</tt:HwAddress><tt:MTU>1500</tt:MTU></tt:Info><tt:IPv4><tt:Enabled>true</tt:Enabled>"
					+ "<tt:Config><tt:Manual><tt:Address>127.0.0.1</tt:Address><tt:PrefixLength>8</tt:PrefixLength></tt:Manual>"
					+ "<tt:DHCP>false</tt:DHCP></tt:Config></tt:IPv4></tds:NetworkInterfaces>";
			break;
		case "GetNetworkDefaultGateway":
			inner = "<tds:NetworkGateway><tt:IPv4Address>127.0.0.1</tt:IPv4Address></tds:NetworkGateway>";
			break;
		case "GetNetworkProtocols":
			inner = (camera.rtspPort() > 0 ? "<tds:NetworkProtocols><tt:Name>RTSP</tt:Name><tt:Enabled>true</tt:Enabled><tt:Port>"
					+ camera.rtspPort() + "</tt:Port></tds:NetworkProtocols>" : "")
					+ "<tds:NetworkProtocols><tt:Name>HTTP</tt:Name><tt:Enabled>true</tt:Enabled><tt:Port>" + camera.httpPort()
					+ "</tt:Port></tds:NetworkProtocols>";
			break;
		case "GetServices":
			inner = "<tds:Service><tds:Namespace>http://www.onvif.org/ver10/device/wsdl</tds:Namespace><tds:XAddr>" + host
					+ "/onvif/device_service</tds:XAddr><tds:Version><tt:Major>2</tt:Major><tt:Minor>0</tt:Minor></tds:Version></tds:Service>"
					+ "<tds:Service><tds:Namespace>http://www.onvif.org/ver10/media/wsdl</tds:Namespace><tds:XAddr>" + host
					+ "/onvif/media_service</tds:XAddr><tds:Version><tt:Major>2</tt:Major><tt:Minor>0</tt:Minor></tds:Version></tds:Service>";
			break;
		case "GetScopes":
			inner = "<tds:Scopes><tt:ScopeDef>Fixed</tt:ScopeDef><tt:ScopeItem>onvif://www.onvif.org/name/" + HOSTNAME
					+ "</tt:ScopeItem></tds:Scopes>";
			break;
		case "GetProfiles":
			inner = "<trt:Profiles" + PROFILE + "</trt:Profiles>";
			break;
		// GetProfile and GetStreamUri ignore the ProfileToken and always describe Profile_1; an
		// ONVIF device answers an unknown token with a ter:NoProfile fault.
		case "GetProfile":
			inner = "<trt:Profile" + PROFILE + "</trt:Profile>";
			break;
		case "GetVideoSources":
			inner = "<trt:VideoSources token=\"VideoSource_1\"><tt:Framerate>5</tt:Framerate><tt:Resolution><tt:Width>" + StubCamera.WIDTH
					+ "</tt:Width><tt:Height>" + StubCamera.HEIGHT + "</tt:Height></tt:Resolution></trt:VideoSources>";
			break;
		case "GetStreamUri":
			if (body.matches("(?s).*Protocol>\\s*RTSP.*")) {
				if (camera.rtspPort() == 0) return null;
				inner = mediaUri("rtsp://127.0.0.1:" + camera.rtspPort() + StubCamera.RTSP_PATH);
			} else {
				inner = mediaUri(host + "/cgi-bin/CGIStream.cgi?cmd=GetMJStream&amp;" + credentials);
			}
			break;
		case "GetSnapshotUri":
			inner = mediaUri(host + "/cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&amp;" + credentials);
			break;
		default:
			return null;
		}
		String prefix = "GetProfiles GetProfile GetVideoSources GetStreamUri GetSnapshotUri".contains(action) ? "trt" : "tds";
		return "<" + prefix + ":" + action + "Response>" + inner + "</" + prefix + ":" + action + "Response>";
	}

	private static String mediaUri(String uri) {
		return "<trt:MediaUri><tt:Uri>" + uri + "</tt:Uri><tt:InvalidAfterConnect>false</tt:InvalidAfterConnect>"
				+ "<tt:InvalidAfterReboot>false</tt:InvalidAfterReboot><tt:Timeout>PT0S</tt:Timeout></trt:MediaUri>";
	}

	/** WS-Security UsernameToken with a text password or a digest Base64(SHA1(nonce + created + password)) */
	private static boolean usernameToken(String body, String user, String password) {
		String username = element(body, "Username");
		Matcher pass = Pattern.compile("<(?:[\\w.-]+:)?Password\\b([^>]*)>([^<]*)<").matcher(body);
		if (!user.equals(username) || !pass.find()) {
			return false;
		}
		if (!pass.group(1).contains("PasswordDigest")) {
			return password.equals(pass.group(2).trim());
		}
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(Base64.getDecoder().decode(String.valueOf(element(body, "Nonce"))));
			sha1.update(String.valueOf(element(body, "Created")).getBytes(StandardCharsets.UTF_8));
			sha1.update(password.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(sha1.digest()).equals(pass.group(2).trim());
		} catch (NoSuchAlgorithmException | IllegalArgumentException e) {
			return false;
		}
	}

	private static String element(String body, String name) {
		Matcher matcher = Pattern.compile("<(?:[\\w.-]+:)?" + name + "\\b[^>]*>([^<]*)<").matcher(body);
		return matcher.find() ? matcher.group(1).trim() : null;
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;");
	}
}
