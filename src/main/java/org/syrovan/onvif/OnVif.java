package org.syrovan.onvif;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.syrovan.config.Config;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.ThreadUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Base of the ONVIF requests: sends the SOAP 1.2 request built from the namespace, the action and the
 * properties of the subclass, and keeps the response values under the dotted local names of the body
 * (attributes as "._name"), e.g. "GetProfilesResponse.Profiles._token".
 */
public abstract class OnVif implements IOnVif {

	private static final String TAG = OnVif.class.getSimpleName();
	private static final String SOAP_ENVELOPE = "http://www.w3.org/2003/05/soap-envelope";
	private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	private static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	private static final String PASSWORD_TEXT = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";
	private static final String PASSWORD_DIGEST = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest";
	private static final String BASE64_BINARY = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";
	private static final String SERVICE = "onvif/device_service";

	/**
	 * SOAP_NONE: answered without authentication, SOAP_BASIC: with a WS-Security text password,
	 * SOAP_DIGEST: with a WS-Security password digest, SOAP_ERROR: not answered
	 */
	public enum AuthenticationType { SOAP_NONE, SOAP_BASIC, SOAP_DIGEST, SOAP_ERROR }

	protected List<PropertyInfo> propertyInfoList;

	private String hostname;
	private String port;
	private String uri;
	private String user;
	private String password;
	private AuthenticationType resultAuthenticationType = AuthenticationType.SOAP_ERROR;
	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public OnVif(String hostname, String port, String uri, String user, String password) {
		this.hostname = hostname;
		this.port = port;
		this.uri = uri;
		this.user = user;
		this.password = password;
	}

	public abstract AuthenticationType sendRequest() throws IOException, XmlPullParserException;

	/**
	 * Sends the request without authentication, then with a password digest, then with a text password
	 */
	public AuthenticationType sendRequest(String namespace, String action) throws IOException, XmlPullParserException {
		String url = "http://" + hostname + ":" + port + uri + SERVICE;
		if (post(url, namespace, action, AuthenticationType.SOAP_NONE)) {
			return AuthenticationType.SOAP_NONE;
		}
		if (!StringsUtils.isEmpty(user)) {
			if (post(url, namespace, action, AuthenticationType.SOAP_DIGEST)) {
				return AuthenticationType.SOAP_DIGEST;
			}
			if (post(url, namespace, action, AuthenticationType.SOAP_BASIC)) {
				return AuthenticationType.SOAP_BASIC;
			}
		}
		return AuthenticationType.SOAP_ERROR;
	}

	@Override
	public void run() {
		try {
			resultAuthenticationType = sendRequest();
		} catch (Exception e) {
			Logger.error(TAG, "sendRequest " + hostname + ":" + port + " : " + e);
			resultAuthenticationType = AuthenticationType.SOAP_ERROR;
		}
		Logger.debug(TAG, getClass().getSimpleName() + " : " + resultAuthenticationType);
	}

	public void startAndWait() {
		Thread thread = new Thread(this);
		thread.start();
		ThreadUtils.join(thread);
	}

	public AuthenticationType getResultAuthenticationType() {
		return resultAuthenticationType;
	}

	public String getValue(String path) {
		int i = keys.indexOf(path);
		return i >= 0 ? values.get(i) : null;
	}

	public List<String> getValues(String path) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < keys.size(); i++) {
			if (keys.get(i).equals(path)) {
				list.add(values.get(i));
			}
		}
		return list;
	}

	public List<String> getValuesStarting(String prefix) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < keys.size(); i++) {
			if (keys.get(i).startsWith(prefix)) {
				list.add(keys.get(i) + "=" + values.get(i));
			}
		}
		return list;
	}

	private boolean post(String url, String namespace, String action, AuthenticationType authenticationType) throws IOException, XmlPullParserException {
		byte[] request = buildRequest(namespace, action, authenticationType);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(Config.getInstanceConnectTimeOutMillis());
			connection.setReadTimeout(Config.getInstanceConnexionRequestTimeOutMillis());
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8; action=\"" + namespace + "/" + action + "\"");
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(request);
			outputStream.close();
			int code = connection.getResponseCode();
			Logger.debug(TAG, action + " " + authenticationType + " : HTTP " + code);
			if (code != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream inputStream = connection.getInputStream();
			try {
				return parseResponse(inputStream);
			} finally {
				CloseUtils.close(inputStream);
			}
		} finally {
			CloseUtils.close(connection);
		}
	}

	private byte[] buildRequest(String namespace, String action, AuthenticationType authenticationType) throws IOException, XmlPullParserException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
		serializer.setOutput(outputStream, "UTF-8");
		serializer.startDocument("UTF-8", null);
		serializer.setPrefix("s", SOAP_ENVELOPE);
		serializer.startTag(SOAP_ENVELOPE, "Envelope");
		if (authenticationType != AuthenticationType.SOAP_NONE) {
			writeSecurityHeader(serializer, authenticationType);
		}
		serializer.startTag(SOAP_ENVELOPE, "Body");
		serializer.setPrefix("a", namespace);
		serializer.startTag(namespace, action);
		if (propertyInfoList != null) {
			for (PropertyInfo propertyInfo : propertyInfoList) {
				writeProperty(serializer, propertyInfo, namespace);
			}
		}
		serializer.endTag(namespace, action);
		serializer.endTag(SOAP_ENVELOPE, "Body");
		serializer.endTag(SOAP_ENVELOPE, "Envelope");
		serializer.endDocument();
		return outputStream.toByteArray();
	}

	private void writeProperty(XmlSerializer serializer, PropertyInfo propertyInfo, String parentNamespace) throws IOException {
		String namespace = propertyInfo.getNamespace() != null ? propertyInfo.getNamespace() : parentNamespace;
		serializer.startTag(namespace, propertyInfo.getName());
		Object value = propertyInfo.getValue();
		if (value instanceof KvmSerializable) {
			KvmSerializable kvm = (KvmSerializable) value;
			for (int i = 0; i < kvm.getPropertyCount(); i++) {
				PropertyInfo child = new PropertyInfo();
				kvm.getPropertyInfo(i, null, child);
				writeProperty(serializer, child, namespace);
			}
		} else if (value != null) {
			serializer.text(value.toString());
		}
		serializer.endTag(namespace, propertyInfo.getName());
	}

	/**
	 * WS-Security UsernameToken: digest = Base64(SHA1(nonce + created + password))
	 */
	private void writeSecurityHeader(XmlSerializer serializer, AuthenticationType authenticationType) throws IOException {
		byte[] nonce = new byte[16];
		new SecureRandom().nextBytes(nonce);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String created = format.format(new Date());
		String pass = password != null ? password : "";
		String passwordType = PASSWORD_TEXT;
		if (authenticationType == AuthenticationType.SOAP_DIGEST) {
			passwordType = PASSWORD_DIGEST;
			try {
				MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
				sha1.update(nonce);
				sha1.update(created.getBytes("UTF-8"));
				sha1.update(pass.getBytes("UTF-8"));
				pass = Base64.encodeToString(sha1.digest(), Base64.NO_WRAP);
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
		}
		serializer.startTag(SOAP_ENVELOPE, "Header");
		serializer.setPrefix("wsse", WSSE);
		serializer.setPrefix("wsu", WSU);
		serializer.startTag(WSSE, "Security");
		serializer.attribute(SOAP_ENVELOPE, "mustUnderstand", "1");
		serializer.startTag(WSSE, "UsernameToken");
		serializer.startTag(WSSE, "Username").text(user).endTag(WSSE, "Username");
		serializer.startTag(WSSE, "Password").attribute(null, "Type", passwordType).text(pass).endTag(WSSE, "Password");
		serializer.startTag(WSSE, "Nonce").attribute(null, "EncodingType", BASE64_BINARY)
				.text(Base64.encodeToString(nonce, Base64.NO_WRAP)).endTag(WSSE, "Nonce");
		serializer.startTag(WSU, "Created").text(created).endTag(WSU, "Created");
		serializer.endTag(WSSE, "UsernameToken");
		serializer.endTag(WSSE, "Security");
		serializer.endTag(SOAP_ENVELOPE, "Header");
	}

	/**
	 * Keeps the values of the first element of the Body, false for a SOAP fault
	 */
	private boolean parseResponse(InputStream inputStream) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(inputStream, null);
		keys.clear();
		values.clear();
		List<String> path = new ArrayList<String>();
		int bodyDepth = -1;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				if (bodyDepth < 0) {
					if ("Body".equals(parser.getName())) {
						bodyDepth = parser.getDepth();
					}
					continue;
				}
				if ("Fault".equals(parser.getName()) && parser.getDepth() == bodyDepth + 1) {
					Logger.debug(TAG, "SOAP Fault");
					return false;
				}
				path.add(parser.getName());
				String name = TextUtils.join(".", path);
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					keys.add(name + "._" + parser.getAttributeName(i));
					values.add(parser.getAttributeValue(i));
				}
			} else if (event == XmlPullParser.TEXT && !path.isEmpty() && !parser.isWhitespace()) {
				keys.add(TextUtils.join(".", path));
				values.add(parser.getText().trim());
			} else if (event == XmlPullParser.END_TAG && !path.isEmpty()) {
				path.remove(path.size() - 1);
			}
		}
		return bodyDepth >= 0;
	}
}
