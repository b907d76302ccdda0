/*
 * Searches the local network for cameras by running up to three UDP probe threads at once and
 * collecting their raw replies. According to its three flags, the outer thread starts an ONVIF
 * WS-Discovery multicast probe and the FoscamDiscovery and HedenDiscovery broadcast probes. It
 * then joins each one, so it ends only after every started probe has stopped. Each probe sends
 * once, keeps receiving until a receive fails (normally after TIME_OUT of silence), then closes
 * its socket. Replies go into fields of the outer object: ONVIF replies keyed by sender IP, the
 * others as lists of payload copies. Static helpers pull the XAddrs address out of a reply and
 * split an http URL into host and port.
 */
package org.syrovan.onvif;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.syrovan.config.Config;
import org.syrovan.utils.IntegerUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.ThreadUtils;

public class Discovery extends Thread{

	private static final String TAG = Discovery.class.getSimpleName();
	

    /**
     * Receive timeout in milliseconds; a probe's loop ends once no reply arrives within 2 s,
     * because the timeout surfaces as an IOException and makes the receive method return false.
     */
    private static final int TIME_OUT = 2000;
    /**
     * Receive buffer size in bytes; DatagramPacket truncates a longer datagram to this length.
     */
    private static final int BUFFER_SIZE = 32000;

	/**
	 * These Boolean objects are unboxed in run(), so each must be non-null by then.
	 */
	private Boolean searchOnVif;
	private Boolean searchFoscam;
	private Boolean searchHeden;
	
	/**
	 * Keyed by sender IP, so a second reply from the same host replaces the first; the two lists
	 * keep every reply, duplicates included.
	 */
	private Map<String, byte[]> onVifResults;
	private List<byte[]> foscamResults;
	private List<byte[]> hedenResults;
	
	private static final byte[] BYTE_ZERO = {0};
	/**
	 * One-character string built from a single zero byte, used with replaceAll to strip the zero
	 * padding from a decoded receive buffer.
	 */
	private static final String STRING_ZERO = new String(BYTE_ZERO);


	public static String searchAddress(byte[] xml){
		String ret = null;
		if (xml != null){
			String text = new String(xml);
			int s = text.indexOf("XAddrs>");
			if (s >= 0){
				// The search starts after s, so e > s holds whenever any '<' follows; an empty
				// element yields an empty string.
				int e = text.indexOf("<", s + 1);
				if (e > s){
					ret = text.substring(s + "XAddrs>".length(), e);
				}
			}
		}
		return ret;
	}
	public static String getHttpHostPort(String address){
		String ret = null;
	    if (address != null && address.length() > "http://".length() &&
	    		address.toLowerCase().startsWith("http://".toLowerCase())){
	    	ret = address.substring("http://".length());	    				    	
	    	int slash = ret.indexOf("/");
	    	if (slash >= 0)
	    		ret = ret.substring(0, slash);	    				    	
	    }
	    return ret;
	}
	public static String getHttpHost(String address){
		String ret = null;
	    String hostport = getHttpHostPort(address);
	    if (hostport != null){
	    	// Splits at the first colon only, so both 'cam:8080' and plain 'cam' give 'cam'.
	    	String a[] = hostport.split(":", 2);
			if (a != null && a.length >= 1){
				ret = a[0];
			}
	    }
	    return ret;
	}
	public static String getHttpPort(String address){
		String ret = null;
	    String hostport = getHttpHostPort(address);
	    if (hostport != null){
	    	String a[] = hostport.split(":", 2);
			// A port is returned only when a colon exists: 'cam:8080' gives '8080', 'cam' gives
			// null and 'cam:' gives an empty string.
			if (a != null && a.length == 2){
				ret = a[1];
			}
	    }
		
	    return ret;
	}
	/* The Config discoveryAddress (host[:port]) replaces the multicast/broadcast address (and the WS-Discovery port) */
	public static String getDiscoveryHost(String address){
		// Example: a setting of 'cam:4000' gives host 'cam', while an empty setting keeps the
		// given default address.
		String setting = Config.getInstanceDiscoveryAddress();
		return setting.length() > 0 ? setting.split(":", 2)[0] : address;
	}
	public static int getDiscoveryPort(int port){
		String a[] = Config.getInstanceDiscoveryAddress().split(":", 2);
		// The port comes from the text after the first colon, parsed with the given port passed as
		// the default; an empty setting or one without a colon keeps the given port.
		return a.length == 2 ? IntegerUtils.parse(a[1], port) : port;
	}
	
	/**
	 * Sends one WS-Discovery Probe for NetworkVideoTransmitter devices to the multicast group or
	 * the configured host, and collects replies on the same socket.
	 */
	public class OnVifDiscovery extends Thread{
		
		private final String TAG = OnVifDiscovery.class.getSimpleName();
		
		
		private static final String MULTICAST_ADDRESS = "239.255.255.250";
	    private static final int MULTICAST_PORT = 3702;

	    /**
	     * Sent as-is on every run and encoded with the platform default charset by getBytes().
	     */
	    private String message = 
	    		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			    "<e:Envelope xmlns:e=\"http://www.w3.org/2003/05/soap-envelope\"\n" +
			    "xmlns:w=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\"\n" +
			    "xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\"\n" +
			    "xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\">\n" +
			    "<e:Header>\n" +
			    "<w:MessageID>uuid:84ede3de-7dec-11d0-c360-f01234567890</w:MessageID>\n" +
			    "<w:To e:mustUnderstand=\"true\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</w:To>\n" +
			    "<w:Action e:mustUnderstand=\"true\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</w:Action>\n" +
			    "</e:Header>\n" +
			    "<e:Body>\n" +
			    "<d:Probe>\n" +
			    "<d:Types>dn:NetworkVideoTransmitter</d:Types>\n" +
			    "</d:Probe>\n" +
			    "</e:Body>\n" +
			    "</e:Envelope>";
		
	    private MulticastSocket multicastSocket = null;
	    private InetAddress multicastGroup = null;
	    
	    private boolean sendMulticast(){
	        byte[] sbuf = message.getBytes();
	        boolean ok = false;
	        try{
                // Resolves the configured discovery host, or the standard group if none is set;
                // the local socket is bound to MULTICAST_PORT, while the destination port may come
                // from the setting.
                multicastGroup = InetAddress.getByName(getDiscoveryHost(MULTICAST_ADDRESS));
                multicastSocket = new MulticastSocket(MULTICAST_PORT);
                // Group membership is requested only for multicast addresses, so a configured
                // unicast host can be probed through the same socket.
                if (multicastGroup.isMulticastAddress())
                    multicastSocket.joinGroup(multicastGroup);
                DatagramPacket packet = new DatagramPacket(sbuf, sbuf.length, multicastGroup, getDiscoveryPort(MULTICAST_PORT));
                Logger.debug(TAG, "sendMulticast");
                multicastSocket.send(packet);
                Logger.debug(TAG, "sendMulticast Done");
                ok = true;
            }catch (UnknownHostException e) {
                Logger.error(TAG, "UnknownHostException:", e);
            }catch (IOException e){
                Logger.error(TAG, "IOException:", e);
            }catch (Exception e){
                Logger.error(TAG, "Exception:", e);
            }
	        return ok;
	    }	    

		/**
		 * Reads one reply: it blocks up to TIME_OUT, logs a cleaned copy of the whole buffer and
		 * stores only the received bytes under the sender IP. It returns false on a timeout or any
		 * error, which ends the loop in run().
		 */
		public boolean multicastResponse(){
	            boolean ok = false;
	            try {
	                byte[] buffer = new byte[BUFFER_SIZE];
	                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
	                multicastSocket.setSoTimeout(TIME_OUT);
	                multicastSocket.receive(packet);
	                
	                packet.getAddress();
	                String ipaddress = packet.getAddress().getHostAddress();
	                Logger.debug(TAG, "receiveMulticast : " + ipaddress);
	                // The decoded text spans the full 32000-byte buffer, so the zero padding after
	                // the datagram is removed before logging.
	                String xml = new String(buffer);
                    xml = xml.replaceAll("\r","");
                    xml = xml.replaceAll("\n","");
                    xml = xml.replaceAll(STRING_ZERO,"");
                    Logger.debug(TAG, "receiveMulticast :" + xml);

                    // Copies exactly getLength() bytes from the packet offset, so the stored reply
                    // carries no padding.
                    if (packet.getLength() > 0){
                    	byte[] data = new byte[packet.getLength()];
                    	System.arraycopy(packet.getData(), packet.getOffset(), data, 0, packet.getLength());
                    	onVifResults.put(ipaddress, data);	                                	
                    }
                    ok = true;
	            }catch (IOException ioex) {
	                Logger.error(TAG, "IOException:", ioex);
	            }catch (Exception ex) {
	                Logger.error(TAG, "Exception:", ex);
	            }
	        return ok;
	    }	    
	    
		/**
		 * Leaves the group only when one was joined; the finally block closes and clears the
		 * socket in every case, including a non-multicast target or a failed leave.
		 */
		private boolean closeMulticast(){
			boolean ok = false;
			try{
				if (multicastSocket != null && multicastGroup != null && multicastGroup.isMulticastAddress()){
					multicastSocket.leaveGroup(multicastGroup);					
					multicastSocket.close();
					multicastSocket = null;
					multicastGroup = null;
				}
				ok = true;
			}catch (IOException e){
				Logger.error(TAG, "IOException:", e);
			}
			catch (Exception e){
				Logger.error(TAG, "Exception:", e);
			}finally{
				if (multicastSocket != null)
					multicastSocket.close();
				multicastSocket = null;
				multicastGroup = null;				
			}
			return ok;
		}

		/**
		 * If the send fails, the receive loop is skipped; otherwise replies are read until one
		 * times out or fails, and then the socket is released.
		 */
		@Override
	    public void run(){
	    	boolean ok = false;
	    	ok = sendMulticast();
	    	if (!ok)
	    		return;

	    	while (true){
	    		ok = multicastResponse();
		        if (!ok)
		        	break;	    		
	    	}
	    	closeMulticast();
	    }
	
	}	

	/**
	 * Sends a fixed binary broadcast to UDP port 10000 and records the bytes of every non-empty
	 * reply in foscamResults.
	 */
	public class FoscamDiscovery extends Thread{
		
		private final String TAG = FoscamDiscovery.class.getSimpleName();
	
	    private static final String BROADCAST_ADDRESS = "255.255.255.255";
	    private static final int BROADCAST_PORT = 10000;
	
	    /**
	     * Sent unchanged as the whole payload of each probe.
	     */
	    private byte broadcastMessage[] = {77, 79, 95, 73, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 1};
	    private DatagramSocket datagramSocket = null;
	    
	    private boolean sendBroadcast(){
	        byte[] sbuf = broadcastMessage;
	        boolean ok = false;
	        try {
	            // Opens a socket on an ephemeral local port with broadcast enabled; the configured
	            // discovery host may replace the target host, but the port stays BROADCAST_PORT.
	            datagramSocket = new DatagramSocket();
	            datagramSocket.setBroadcast(true);
	            Logger.debug(TAG, "sendBroadcast");
	            DatagramPacket packet = new DatagramPacket(sbuf, sbuf.length, InetAddress.getByName(getDiscoveryHost(BROADCAST_ADDRESS)), BROADCAST_PORT);
	            datagramSocket.send(packet);
	            Logger.debug(TAG, "sendBroadcast done");
	            ok = true;
	        }catch (SocketException e) {
	            Logger.error(TAG, "SocketException:", e);
	        }catch (UnknownHostException e) {
	            Logger.error(TAG, "UnknownHostException:", e);
	        }
	        catch (IOException e) {
	            Logger.error(TAG, "IOException:", e);
	        }catch (Exception e) {
	            Logger.error(TAG, "Exception:", e);
	        }
	        return ok;
	    }
	    
	    
	    /**
	     * Uses the same timeout-driven read as the ONVIF path, but keeps replies as raw byte
	     * copies in a list with no check of their content.
	     */
	    public boolean broadcastResponse(){
	        boolean ok = false;
	        try {
	            DatagramPacket packet = null;
	            byte[] buffer = new byte[BUFFER_SIZE];
	            packet = new DatagramPacket(buffer, buffer.length);
                datagramSocket.setSoTimeout(TIME_OUT);
                datagramSocket.receive(packet);
                packet.getAddress();
	            String ipaddress = packet.getAddress().getHostAddress();
	            Logger.debug(TAG, "broadcastResponse : " + ipaddress);	            
                if (packet.getLength() > 0){
                	byte[] data = new byte[packet.getLength()];
                	System.arraycopy(packet.getData(), packet.getOffset(), data, 0, packet.getLength());
                	foscamResults.add(data);                	                                	
                }
	            ok = true;
	        }catch (SocketException e){
	            Logger.error(TAG, "SocketException:", e);
	        }catch (IOException ioe){
	            Logger.error(TAG, "IOException:", ioe);
	        }catch (Exception ex) {
	            Logger.error(TAG, "Exception:", ex);
	        }
	        return ok;
	    }
	    
	    /**
	     * Always returns true; the field is cleared, so a second call does nothing.
	     */
	    private boolean closeUnicast(){
	    	if (datagramSocket != null){
	    		datagramSocket.close();
	    		datagramSocket = null;
	    	}
	    	return true;
	    }
	    
	    /**
	     * Sends once, reads until a timeout or error, then closes; a failed send returns without
	     * reading.
	     */
	    @Override
	    public void run(){
	    	boolean ok = false;
	    	ok = sendBroadcast();
	    	if (!ok)
	    		return;

	    	while (true){
	    		ok = broadcastResponse();
		        if (!ok)
		        	break;	    		
	    	}
	    	closeUnicast();
	    }
	}

	
	/**
	 * Works like FoscamDiscovery, but on UDP port 8600 with a four-byte request, and keeps only
	 * replies that pass a signature check.
	 */
	public class HedenDiscovery extends Thread{
		
		private final String TAG = HedenDiscovery.class.getSimpleName();
	
	    private static final String BROADCAST_ADDRESS = "255.255.255.255";
	    private static final int BROADCAST_PORT = 8600;
	
	    private byte broadcastMessage[] = {68, 72, 1, 1};
	    private DatagramSocket datagramSocket = null;
	    
	    private boolean sendBroadcast(){
	        byte[] sbuf = broadcastMessage;
	        boolean ok = false;
	        try {
	            datagramSocket = new DatagramSocket();
	            datagramSocket.setBroadcast(true);
	            Logger.debug(TAG, "sendBroadcast");
	            DatagramPacket packet = new DatagramPacket(sbuf, sbuf.length, InetAddress.getByName(getDiscoveryHost(BROADCAST_ADDRESS)), BROADCAST_PORT);
	            datagramSocket.send(packet);
	            Logger.debug(TAG, "sendBroadcast done");
	            ok = true;
	        }catch (SocketException e) {
	            Logger.error(TAG, "SocketException:", e);
	        }catch (UnknownHostException e) {
	            Logger.error(TAG, "UnknownHostException:", e);
	        }
	        catch (IOException e) {
	            Logger.error(TAG, "IOException:", e);
	        }catch (Exception e) {
	            Logger.error(TAG, "Exception:", e);
	        }
	        return ok;
	    }
	    
	    
	    public boolean broadcastResponse(){
	        boolean ok = false;
	        try {
	            DatagramPacket packet = null;
	            byte[] buffer = new byte[BUFFER_SIZE];
	            packet = new DatagramPacket(buffer, buffer.length);
                datagramSocket.setSoTimeout(TIME_OUT);
                datagramSocket.receive(packet);
                packet.getAddress();
	            String ipaddress = packet.getAddress().getHostAddress();
	            Logger.debug(TAG, "broadcastResponse : " + ipaddress);	            
                if (packet.getLength() > 0){
                	int len = packet.getLength();
                	byte[] data = new byte[len];
                	System.arraycopy(packet.getData(), packet.getOffset(), data, 0, packet.getLength());
                	// Keeps a reply only if it has at least four bytes starting with 'D', 'H', 1,
                	// 8; shorter or different replies are read and dropped, and the loop still
                	// continues.
                	if (len >=4 && data[0] == 'D' && data[1] == 'H' && data[2] == 1 && data[3] == 8)
                		hedenResults.add(data);                	                                	
                }
	            ok = true;
	        }catch (SocketException e){
	            Logger.error(TAG, "SocketException:", e);
	        }catch (IOException ioe){
	            Logger.error(TAG, "IOException:", ioe);
	        }catch (Exception ex) {
	            Logger.error(TAG, "Exception:", ex);
	        }
	        return ok;
	    }
	    
	    private boolean closeUnicast(){
	    	if (datagramSocket != null){
	    		datagramSocket.close();
	    		datagramSocket = null;
	    	}
	    	return true;
	    }
	    
	    @Override
	    public void run(){
	    	boolean ok = false;
	    	ok = sendBroadcast();
	    	if (!ok)
	    		return;

	    	while (true){
	    		ok = broadcastResponse();
		        if (!ok)
		        	break;	    		
	    	}
	    	closeUnicast();
	    }
	}

	
	/**
	 * Sends an empty datagram on port 10000 to the broadcast address of every up, non-loopback
	 * interface, and reads replies into onVifResults; the datagramSocket field must be open before
	 * these methods are called.
	 */
	public class UnicastDiscovery extends Thread{
		
		private final String TAG = UnicastDiscovery.class.getSimpleName();
	
	    private static final int UNICAST_PORT = 10000;
	
	    private DatagramSocket datagramSocket;

	    
	    private boolean sendUnicast(){
	        byte[] sbuf = "".getBytes();
	        boolean ok = true;
	        try {
		        // Addresses without a broadcast address, such as IPv6 ones, are skipped; a failed
		        // send to one address is logged and the loop goes on.
		        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		        while (interfaces.hasMoreElements()) {
		    	  NetworkInterface networkInterface = interfaces.nextElement();
		    	  if (!networkInterface.isLoopback() && networkInterface.isUp()) {
		    	    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
			    		InetAddress broadcast = interfaceAddress.getBroadcast();
			    	    if (broadcast == null) {
			    	      continue;
			    	    }
	    		 	    try{
				        	DatagramPacket packet = new DatagramPacket(sbuf, sbuf.length, broadcast, UNICAST_PORT);
		                    Logger.debug(TAG, "sendUnicast");
				            datagramSocket.send(packet);
				            Logger.debug(TAG, "sendUnicast Done");
	          	    	}
	    		 	    catch (Exception e) {
		    		 		Logger.error(TAG, "Exception:", e);
		    		    }
			    		 Logger.debug(TAG, "sendUnicast : " + broadcast.getHostAddress() + "; Interface: " + networkInterface.getDisplayName());
			    	 }		    	
		    	  }
		        }
	        }catch (SocketException e) {
	            // Only a failure to list the interfaces makes this return false; per-address send
	            // errors leave it true.
	            Logger.error(TAG, "SocketException:", e);
	            ok = false;
	        }	    
	        return ok;
		}
	    
	    
		public boolean unicastResponse(){
	            boolean ok = false;
	            try {
	                byte[] buffer = new byte[BUFFER_SIZE];
	                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    datagramSocket.setSoTimeout(TIME_OUT);
                    datagramSocket.receive(packet);
	                packet.getAddress();
	                String ipaddress = packet.getAddress().getHostAddress();
	                Logger.debug(TAG, "unicastResponse : " + ipaddress);
	                // Unlike the multicast path, this stores the cleaned text of the whole buffer,
	                // with line breaks and zero bytes removed, rather than an exact copy of the
	                // received bytes.
	                String xml = new String(buffer);
                    xml = xml.replaceAll("\r","");
                    xml = xml.replaceAll("\n","");
                    xml = xml.replaceAll(STRING_ZERO,"");
                    Logger.debug(TAG, "unicastResponse :" + xml);
                    onVifResults.put(ipaddress, xml.getBytes());
                    ok = true;
	            }catch (SocketException e) {
	                Logger.error(TAG, "SocketException:", e);
	            }catch (IOException ioex) {
	                Logger.error(TAG, "IOException:", ioex);
	            }catch (Exception ex) {
	                Logger.error(TAG, "Exception:", ex);
	            }
	        return ok;
	    }

	    
	    private boolean closeUnicast(){
	    	if (datagramSocket != null){
	    		datagramSocket.close();
	    		datagramSocket = null;
	    	}

	    	return true;
	    }
	    
	}



	/**
	 * The flags choose which probe threads run() starts; results begin as empty collections that
	 * the probes fill.
	 */
	public Discovery(Boolean searchOnVif, Boolean searchFoscam, Boolean searchHeden) {
		super();
		this.searchOnVif = searchOnVif;
		this.searchFoscam = searchFoscam;
		this.searchHeden = searchHeden;
		
		this.onVifResults = new HashMap<String, byte[]>();
		this.foscamResults = new ArrayList<byte[]>();
		this.hedenResults = new ArrayList<byte[]>();
	}


	/**
	 * The probes run in parallel; the joins happen in order, but since every probe is already
	 * started, the total wait is set by the slowest one.
	 */
	@Override
    public void run(){
	  OnVifDiscovery onVifDiscovery = null;
	  FoscamDiscovery foscamDiscovery = null;
	  HedenDiscovery hedenDiscovery = null;
		
	  if (searchOnVif){
    	  onVifDiscovery = new OnVifDiscovery();
    	  onVifDiscovery.start();
	  }
	  if (searchFoscam){
    	  foscamDiscovery = new FoscamDiscovery();
    	  foscamDiscovery.start();
	  }
	  if (searchHeden){
    	  hedenDiscovery = new HedenDiscovery();
    	  hedenDiscovery.start();
	  }
	
	  if (onVifDiscovery != null){
		  try{
	    	  ThreadUtils.join(onVifDiscovery);
		  }catch (Exception e){
              Logger.error(TAG, "Exception :", e);
		  }
	  }
	  if (foscamDiscovery != null){
		  try{
	    	  // Joined directly rather than through ThreadUtils, so an interrupt is caught and
	    	  // logged here.
	    	  foscamDiscovery.join();
		  }catch (InterruptedException e){
              Logger.error(TAG, "InterruptedException :", e);
		  }catch (Exception e){
              Logger.error(TAG, "Exception :", e);
		  }
	  }
	  if (hedenDiscovery != null){
		  try{
	    	  ThreadUtils.join(hedenDiscovery);
		  }catch (Exception e){
              Logger.error(TAG, "Exception :", e);
		  }
	  }
    }
	
	
	/**
	 * Blocks the caller until run() and every probe it started have ended; as with any Thread,
	 * start() can succeed only once per instance, so each search needs a new Discovery.
	 */
	public void startAndWait(){
		  Logger.debug(TAG, "startAndWait Starts");
		  this.start();
		  ThreadUtils.join(this);
		  Logger.debug(TAG, "startAndWait Done");
	}


	/**
	 * Returns the live map, not a copy; its contents are complete once startAndWait has returned.
	 */
	public Map<String, byte[]> getOnVifResults() {
		return onVifResults;
	}
	public void setOnVifResults(Map<String, byte[]> onVifResults) {
		this.onVifResults = onVifResults;
	}
	/**
	 * Looks up the stored reply for a sender IP and extracts its XAddrs value; an unknown IP gives
	 * null.
	 */
	public String searchAddress(String address){
		byte[] onVif = onVifResults.get(address);
		return searchAddress(onVif);
	}


	/**
	 * Raw reply payloads in arrival order.
	 */
	public List<byte[]> getFoscamResults() {
		return foscamResults;
	}
	public void setFoscamResults(List<byte[]> foscamResults) {
		this.foscamResults = foscamResults;
	}

	public List<byte[]> getHedenResults() {
		return hedenResults;
	}
	public void setHedenResults(List<byte[]> hedenResults) {
		this.hedenResults = hedenResults;
	}
    
}
