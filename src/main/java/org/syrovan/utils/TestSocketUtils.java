/*
 * Checks whether a host and port answer like an HTTP or RTSP server. testConnection starts a
 * TestConnectionThread, which connects, sends one request, reads one reply chunk and sets its
 * connected flag if the reply starts with the expected protocol token. The caller waits on join
 * for at most the configured timeout, interrupts the thread and returns whatever the flag holds at
 * that moment, so a probe still running then reports false.
 */
package org.syrovan.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.syrovan.config.Config;

public class TestSocketUtils {
	private static final String TAG = TestSocketUtils.class.getSimpleName();
	private static final String HTTP_PROTOCOL = "HTTP/1.1";
	private static final String RTSP_PROTOCOL = "RTSP/1.0";
	
	public boolean testConnection(String host, int port, boolean rtsp) {
		TestConnectionThread thread = new TestConnectionThread(host, port, rtsp);
		
		boolean connected;
    	
		thread.start();
		// A configured timeout of 0 makes join wait without limit, and the same value passed to
		// setSoTimeout turns off the read timeout too.
		try { thread.join(Config.getInstanceConnectTimeOutMillis()); } catch (Exception e) { Logger.debug(TAG, "Exception "  + e); }
		// The thread is interrupted whether or not it finished; the flag is read right after, so a
		// late success is not seen by this call.
		try { thread.interrupt(); } catch (Exception e) { Logger.debug(TAG, "Exception "  + e); } 
		connected = thread.connected;
    	
    	return connected;
	}
	
	/**
	 * Holds one probe target and its result; connected is written by this thread and read by
	 * testConnection after join.
	 */
	public class TestConnectionThread extends Thread {
		private String	 host;
		private int 	 port;
		private boolean  rtsp;
		private boolean  connected;
		
		public TestConnectionThread(String host, int port, boolean rtsp) {
			super();
			this.host 	    = host;
			this.port 	    = port;
			this.rtsp		= rtsp;
			this.connected  = false;
		}
		
		public void testConnection() {
			OutputStream outputStream = null;
			DataInputStream inputStream = null;
			Socket socket  = null;
			SocketAddress socketAddress; 
			String cmdSent = "";
			StringBuilder cmdStringBuilder = new StringBuilder();
			cmdStringBuilder.append("DESCRIBE rtsp://").append(host).append(":").append(port).append(" RTSP/1.0\r\n\r\n");
			String cmdRtsp = cmdStringBuilder.toString();
			try {
			    socketAddress = new InetSocketAddress(host, port);
			    socket = new Socket();
			    // SO_TIMEOUT bounds only the read below; connect is called without a timeout
			    // argument, so the caller's join is what limits the wait for it.
			    socket.setSoTimeout(Config.getInstanceConnectTimeOutMillis());
			    socket.setTcpNoDelay(true);
			    socket.setKeepAlive(false);
			    socket.setReuseAddress(false);
				Logger.debug(TAG, "Connect :" + host + ":" + port);
			    socket.connect(socketAddress);			
			    outputStream = new DataOutputStream(socket.getOutputStream());
			    inputStream = new DataInputStream(socket.getInputStream());
			    String cmd;
			    if (rtsp == false) {
			    	cmd = "GET / HTTP/1.1\r\n\r\n";
			    	cmdSent = cmd;
			    	outputStream.write(cmd.getBytes());
			    } else {
			    	cmd = cmdRtsp;
			    	cmdSent = cmd;
			    	outputStream.write(cmdRtsp.getBytes());
			    }
			    cmdSent = cmd.replace("\r\n", "");
			    Logger.debug(TAG, "Command Sent : " + cmdSent);
		       
			    byte[] buffer = new byte[1024]; 
			    // A single read of up to 1024 bytes is enough because only the start of the reply
			    // is checked; at end of stream len is -1 and connected stays false.
			    int len = inputStream.read(buffer, 0, 1024);
			    if (len > 0) {
			    	byte[] bites = new byte[len]; 
			    	for (int i=0; i<len; i++) { 
			    		bites[i] = buffer[i]; 
			    	}
			    	String returnedMessage = new String(bites).replace("\r"," ").replace("\n"," ");
			    	Logger.debug(TAG, "testConnection returns :" + returnedMessage);
			    	// An RTSP reply counts only in rtsp mode, while an HTTP/1.1 reply counts in
			    	// either mode; with rtsp false, a reply of "RTSP/1.0 200 OK" leaves connected
			    	// false.
			    	if  ((returnedMessage.startsWith(RTSP_PROTOCOL) == true) && rtsp == true) {
			    		connected = true;
			    	} else if ((returnedMessage.startsWith(HTTP_PROTOCOL) == true)) {
			    		connected = true;
			    	} 
			    }
		    } catch (IOException e) {
				// Read timeouts, refused connections and unknown hosts all arrive here as
				// IOException and report false.
				Logger.debug(TAG, "Exception (testConnection " + cmdSent + "):" + e);
		    	connected = false;
		    } finally {
				CloseUtils.close(outputStream);
				CloseUtils.close(inputStream);
				CloseUtils.close(socket);
		    }
		}
		
		public void run() {
			testConnection();
		}
		
	}
}
