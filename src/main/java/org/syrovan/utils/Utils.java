/*
 * Helpers to turn an exception into text, sleep without a checked exception, and put the four-byte
 * H264_PREFIX start code in front of a byte array.
 */
package org.syrovan.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class Utils {
    public static final byte[] H264_PREFIX = {0x00, 0x00, 0x00, 0x01};
	private static final String TAG = Utils.class.getSimpleName();

    public static String getStacktrace(Exception e) {
    	Writer writer = new StringWriter(); 
    	e.printStackTrace(new PrintWriter(writer));
    	String s = writer.toString();
    	// The result is the exception's message followed by every "Caused by:" line of the trace.
    	// When getMessage is null, the string concatenation yields "null" before the first cause,
    	// and with no causes the method returns null.
    	String[] parsingContent = s.split("\n");
    	String message = e.getMessage();
    	for (String line : parsingContent)  {
    		if (line.startsWith("Caused by:")) {
    			message += "\n" + line;
    		}
    	}
    	return message;
    }

    public static String getFullStacktrace(Exception e) {
    	Writer writer = new StringWriter(); 
    	e.printStackTrace(new PrintWriter(writer));
    	return writer.toString();
    }

    public static void sleep(int milliSeconds) {
    	try {
    		Thread.sleep(milliSeconds);			    		
    	} catch (InterruptedException ie) {
    		// The interruption is logged and swallowed, so the caller's interrupt status stays
    		// cleared after Thread.sleep throws.
    		Logger.debug(TAG, "InterruptedException :" + ie);
    	}
    }

    public static byte[] addPrefix(byte[] byteArray) {
		if (byteArray != null) {
			// A 10-byte input gives a 14-byte output: the 4 prefix bytes first, then the input
			// unchanged; null input gives null.
			byte[] out = new byte[H264_PREFIX.length + byteArray.length];
			System.arraycopy(H264_PREFIX, 0, out, 0, H264_PREFIX.length);
			System.arraycopy(byteArray, 0, out, H264_PREFIX.length, byteArray.length);
			return out;
		}
		return null;
	}
}
