package org.syrovan.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * HTTP Digest authentication, MD5 without qop (RFC 2617)
 */
public class DigestMD5Utils {

	private static String md5Hexa(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hexa = new StringBuilder();
		for (byte b : digest) {
			hexa.append(String.format("%02x", b & 0xFF));
		}
		return hexa.toString();
	}

	/** HA1 = MD5(username:realm:password) */
	public static String digestCalcHashOneHexa(String username, String realm, String password) throws NoSuchAlgorithmException {
		return md5Hexa(username + ":" + realm + ":" + password);
	}

	/** response = MD5(HA1:nonce:MD5(method:uri)) */
	public static String digestCalcResponseHexa(String hashOne, String nonce, String method, String uri) throws NoSuchAlgorithmException {
		return md5Hexa(hashOne + ":" + nonce + ":" + md5Hexa(method + ":" + uri));
	}
}
