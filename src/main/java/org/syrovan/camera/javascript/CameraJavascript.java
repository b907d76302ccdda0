/*
 * Exposes camera settings and helper functions to JavaScript in an Android WebView through methods
 * marked with JavascriptInterface, and keeps per-URL request state for subclasses that send
 * requests. The connection fields are static, so every instance and subclass shares one hostname,
 * port, username, password and connected flag. The set methods store results in resultMap and
 * statuses in queueMap, both keyed by URL, and the page reads them back with
 * getResultFromResultMap and getStatusFromQueueMap. cleanMap drops entries older than a minute.
 * The remaining methods return camera settings, local IP addresses, 64-bit shifts and time-zone
 * lists as strings.
 */
package org.syrovan.camera.javascript;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.syrovan.config.Camera;
import org.syrovan.config.CameraList;
import org.syrovan.config.Config;
import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;

public class CameraJavascript {

	private static final String TAG                    = CameraJavascript.class.getSimpleName();
	/**
	 * Longest wait, in milliseconds, for getStatusFromQueueMap to receive a status before it gives
	 * up.
	 */
	public static final int     MILLIS_TO_WAIT_ON_READ = 100;
	/**
	 * Wait in milliseconds for setStatusToQueueMap to find room in a full queue; after that the
	 * status is dropped.
	 */
	public static final int     MILLIS_TO_WAIT_ON_WRITE = 1;
	/**
	 * Most statuses a URL's queue holds unread.
	 */
	public static final int     BUFFER_CAPACITY = 5;
	/**
	 * Age limit of a result entry in milliseconds: 1000 * 60 * 1 = 60,000, one minute.
	 */
	public static final int     EXPIRED_AFTER = 1000*60*1;
	/**
	 * Static, so every instance shares these values; sendRequestAsync in the subclasses overwrites
	 * hostname and portNumber on each request.
	 */
	protected static String hostname = "";
	protected static String portNumber = "";
	protected static String username = "";
	protected static String password = "";
	protected static String connected = "";
	
	/**
	 * Latest result and status per request URL; guarded by resultMapLock.
	 */
	protected Map<String, JavascriptRequestResult> resultMap;
	/**
	 * Pending status messages per request URL, read in arrival order; guarded by queueMapLock.
	 */
	protected Map<String, LinkedBlockingQueue<String>> queueMap;
	/**
	 * Used as monitors in synchronized blocks; cleanMap takes resultMapLock before queueMapLock,
	 * so code that needs both should keep that order.
	 */
	protected LockUtils resultMapLock = new LockUtils(CameraJavascript.class.getSimpleName());
	protected LockUtils queueMapLock = new LockUtils(CameraJavascript.class.getSimpleName());
	
	protected Context context;
	
	private static final String[]instarCitiesArray = {
	"Etc/GMT-12", "Pacific/Apia","Pacific/Honolulu","America/Anchorage",
	"America/Los_Angeles","America/Denver","America/Tegucigalpa","America/Phoenix",
	"America/Winnipeg","America/Mexico_City","America/Chicago","America/Costa_Rica",
	"America/Indianapolis","America/New_York","America/Bogota","America/Santiago",
	"America/Caracas","America/Montreal","America/St_Johns","America/Thule",
	"America/Buenos_Aires","America/Sao_Paulo","Atlantic/South_Georgia",
	"Atlantic/Cape_Verde","Atlantic/Azores","Europe/Dublin","Africa/Casablanca","Europe/Amsterdam",
	"Europe/Belgrade","Europe/Brussels","Europe/Warsaw","Africa/Lagos",
	"Europe/Athens","Europe/Bucharest","Africa/Cairo","Africa/Harare",
	"Europe/Helsinki","Asia/Jerusalem","Asia/Baghdad","Asia/Kuwait",
	"Europe/Moscow","Africa/Nairobi","Asia/Tehran","Asia/Dubai",
	"Asia/Baku","Asia/Kabul","Asia/Yekaterinburg","Asia/Karachi",
	"Asia/Calcutta","Asia/Katmandu","Asia/Almaty","Asia/Dhaka",
	"Asia/Colombo","Asia/Rangoon","Asia/Bangkok","Asia/Krasnoyarsk",
	"Asia/Hong_Kong","Asia/Irkutsk","Asia/Kuala_Lumpur","Australia/Perth",
	"Asia/Taipei","Asia/Tokyo","Asia/Seoul","Asia/Yakutsk",
	"Australia/Adelaide","Australia/Brisbane","Australia/Sydney","Pacific/Guam",
	"Australia/Hobart","Asia/Vladivostok","Asia/Magadan","Pacific/Auckland",
	"Pacific/Fiji","Pacific/Tongatapu"	
	};

	/**
	 * Cities offered for time-zone choice; getTimeZoneListOffset matches them, with underscores
	 * removed, against the last segment of each time-zone ID.
	 */
	private static final String[]citiesArray = {
	"Apia","Honolulu","Anchorage",
	"Los_Angeles","Denver",
	"Phoenix",
	"Mexico_City","Chicago",
	"New_York","Bogota","Santiago","Caracas","Montreal",
	"St_Johns","Thule",
	"Buenos_Aires","Sao_Paulo","South_Georgia","Cape_Verde","Azores",
	"Dublin","Casablanca","Belgrade",
	"Brussels","Paris","Athens",
	"Helsinki",
	"Jerusalem","Moscow","Tehran",
	"Dubai",
	"Baku","Kabul","Yekaterinburg",
	"Karachi",
	"Calcutta","Katmandu","Almaty",
	"Dhaka","Colombo","Rangoon","Bangkok",
	"Krasnoyarsk",
	"Hong_Kong","Taipei","Tokyo",
	"Seoul","Yakutsk","Adelaide",
	"Sydney","Guam",
	"Vladivostok","Auckland",
	"Fiji","Tongatapu"	
	};	

/**
 * Both maps start empty; HashMap is not thread-safe, so every access below goes through the
 * matching lock.
 */
public CameraJavascript(final Context context) {
	this.context = context;
	resultMap = new HashMap<String, JavascriptRequestResult>();
	queueMap = new HashMap<String, LinkedBlockingQueue<String>>();
}




@JavascriptInterface
public String getConnected() {
	return connected;
}

@JavascriptInterface
public void setConnected(String connected) {
	CameraJavascript.connected = connected;
}

@JavascriptInterface
public String getHostname() {
	return hostname;
}

@JavascriptInterface
public void setHostname(String hostname) {
	CameraJavascript.hostname = hostname;
}

@JavascriptInterface
public String getPortNumber() {
	return portNumber;
}

@JavascriptInterface
public void setPortNumber(String portNumber) {
	CameraJavascript.portNumber = portNumber;
}

@JavascriptInterface
public String getUsername() {
	return username;
}

@JavascriptInterface
public void setUsername(String username) {
	CameraJavascript.username = username;
}

@JavascriptInterface
public String getPassword() {
	return password;
}

@JavascriptInterface
public void setPassword(String password) {
	CameraJavascript.password = password;
}

/**
 * Builds a JSON-style array of camera names, for example ["Front", "Back"] for two cameras; a null
 * list gives "[]".
 */
@JavascriptInterface
public String getCameraList() {
	String cameras = "[";
	int num =0;
	List<Camera> cameraList = CameraList.getInstanceCameraList();
	
	if (cameraList!= null) {
		for (Camera camera: cameraList) {
			// The separator goes before every name except the first.
			if (num > 0) {
				cameras += ", ";
			}
			cameras += "\"" + camera.getName() + "\"";
			num++;
		}
	}
	cameras += "]";
	return cameras;
}

/**
 * Unknown names give ""; otherwise Config's internet mode picks the internet host or the intranet
 * host.
 */
@JavascriptInterface
public String getCameraAddress(String cameraName) {
	Camera camera = CameraList.getInstanceCameraByName(cameraName);
	
	if (camera == null) {
		return "";
	}
	else {
		return (Config.getInstanceInternetMode()) ? camera.getInternetHost(): camera.getIntranetHost();
	}
	
}

/**
 * Same choice as getCameraAddress, applied to the control port and returned as a decimal string.
 */
@JavascriptInterface
public String getCameraPort(String cameraName) {
	Camera camera = CameraList.getInstanceCameraByName(cameraName);
	
	if (camera == null) {
		return "";
	}
	else {
		return (Config.getInstanceInternetMode()) ? "" + camera.getInternetControlPort(): "" + camera.getIntranetControlPort();
	}	
	
}

/**
 * Returns "" for an unknown camera name.
 */
@JavascriptInterface
public String getCameraUsername(String cameraName) {
	Camera camera = CameraList.getInstanceCameraByName(cameraName);
	
	if (camera == null) {
		return "";
	}
	else {
		return camera.getUsername();
	}
	
}

@JavascriptInterface
public String getCameraPassword(String cameraName) {
	Camera camera = CameraList.getInstanceCameraByName(cameraName);
	
	if (camera == null) {
		 
		return "";
	}
	else {
		return camera.getPassword();
	}
	
}

/**
 * Unknown cameras fall back to 1280 wide; the height methods fall back to 720.
 */
@JavascriptInterface
public String getPhotoWidth(String cameraName) {
	Camera camera = CameraList.getInstanceCameraByName(cameraName);
	String photoWidth = "";
	if (camera == null) {
		photoWidth = "1280";
	}
	else {
		photoWidth = "" + camera.getPhotoWidth();
	}
		return photoWidth;
}

@JavascriptInterface
public String getPhotoHeight(String cameraName) {
	Camera camera = CameraList.getInstanceCameraByName(cameraName);
	String photoHeight = "";
	if (camera == null) {
		photoHeight = "720";
	}
	else {
		photoHeight = ""+ camera.getPhotoHeight();
	}
		return photoHeight;
}

/**
 * Same fallback as the photo size, 1280 by 720, when the name is unknown.
 */
@JavascriptInterface
public String getVideoWidth(String cameraName) {
	Camera camera = CameraList.getInstanceCameraByName(cameraName);
	String videoWidth = "";
	if (camera == null) {
		videoWidth = "1280";
	}
	else {
		videoWidth = ""+ camera.getVideoWidth();
	}
		return videoWidth;
}

@JavascriptInterface
public String getVideoHeight(String cameraName) {
	Camera camera = CameraList.getInstanceCameraByName(cameraName);
	String videoHeight = "";
	if (camera == null) {
		videoHeight = "720";
	}
	else {
		videoHeight = ""+camera.getVideoHeight();
	}
		return videoHeight;
}

@JavascriptInterface
public String getCurrentIP(String useIPv4) {
	// Empty useIPv4 selects the last IPv4 address, anything else the last IPv6 address
	
	String result = "";
	
	try {
		
		// Interfaces and addresses are walked in the order the platform reports them, and each
		// match overwrites result, so the last matching address wins.
		for (NetworkInterface nif: Collections.list(NetworkInterface.getNetworkInterfaces())){
			

			
			for (InetAddress ia: Collections.list(nif.getInetAddresses())) {
				if (ia.isLoopbackAddress()==false)
				{
					
					String ipAddress = ia.getHostAddress();					
					// Only IPv6 text contains a colon, so its absence marks IPv4.
					boolean isIPv4 = ipAddress.indexOf(':')<0;
					if ("".equals(useIPv4)) {
						if (isIPv4) {
							result = ipAddress;
						}
					}
					else {
						if (!isIPv4)
						{
							// Drops the scope suffix and uppercases, e.g. "fe80::1%wlan0" becomes
							// "FE80::1".
							int percent = ipAddress.indexOf('%');
							if (percent>=0) {
								ipAddress = ipAddress.substring(0,percent);
							}
							result = ipAddress.toUpperCase();
						}
					}
					
				}
			}
		}
	}
	catch (Exception e) {
		// On failure, the address found so far, or "", is returned.
		Logger.debug(TAG, "Exception :" + e);
		
	}
	
	return result;
}

/**
 * Unsigned right shift by one of a 64-bit decimal string: "10" gives "5", and "-2" gives
 * "9223372036854775807" because a zero fills the top bit.
 */
@JavascriptInterface
public String shiftRight(String num) {
	String right="0";
	// Null or unparseable input leaves the "0" default.
	try {
		Long number = Long.parseLong(num);
		long newNumber = number >>> 1;
		Long l = Long.valueOf(newNumber);
		right = l.toString();
	}
	catch (Exception e) {
		Logger.debug(TAG, "Exception :" + e);
		
	}
	
	return right;
	
}

/**
 * Shifts num left by one and ORs in num2: "5" and "1" give "11"; the top bit of num is lost, and
 * num2 is not limited to one bit.
 */
@JavascriptInterface
public String shiftLeft(String num, String num2) {
	String left="0";
	// Any parse failure returns "0".
	try {
		Long number = Long.parseLong(num);
		Long number2 = Long.parseLong(num2);
		long newNumber = number << 1;
		newNumber = newNumber | number2;
		Long l = Long.valueOf(newNumber);
		left = l.toString();
	}
	catch (Exception e) {
		Logger.debug(TAG, "Exception :" + e);
		
	}
	
	return left;
	
}

	/**
	 * Drops every result entry whose stored date is more than EXPIRED_AFTER old, together with the
	 * status queue under the same URL; only queues whose URL has an expired result entry are
	 * removed.
	 */
	public void cleanMap()
	{
		// One timestamp serves the whole pass, so every entry is judged against the same moment.
		long now = new Date().getTime();
		synchronized(resultMapLock) {
			Set<String> keys = resultMap.keySet();
			if (keys != null)
			{
				// Removal goes through the iterator; calling resultMap.remove inside this loop
				// would make the next step throw ConcurrentModificationException.
				Iterator<String> iterator = keys.iterator();
				while (iterator.hasNext())
				{
					String key = iterator.next();
					JavascriptRequestResult jrr = resultMap.get(key);
					if (jrr != null)
					{
						Date d = jrr.getDate();
						// For example, an entry dated at 10,000 ms expires once now exceeds 70,000
						// ms.
						long expiry = d.getTime() + EXPIRED_AFTER;
						if (now > expiry)
						{	Logger.debug(TAG, "Removing : " + key);
							iterator.remove();
							// Nested inside resultMapLock; this is the lock order noted at
							// queueMapLock.
							synchronized(queueMapLock) {
								LinkedBlockingQueue<String> queue = queueMap.get(key);
								if (queue != null)
								{
									Logger.debug(TAG, "Removing Queue : " + key);
									queueMap.remove(key);									
								}
							}
						}
							
					}
				}
			}
		}
	}
	
	/**
	 * Creates the entry on first use and keeps any stored result, replacing only the status.
	 */
	public void setStatusToResultMap(final String url, final String status)
	{
		synchronized(resultMapLock) {
			JavascriptRequestResult result = resultMap.get(url);
			if (result == null)
			{
				result = new JavascriptRequestResult();
			}
			result.setStatus(status);
			resultMap.put(url, result);
		}

	}

	/**
	 * Adds a status to the URL's bounded queue and creates the queue on first use.
	 */
	public void setStatusToQueueMap(final String url, final String status)
	{
		LinkedBlockingQueue<String> queue;
		
		// The lock covers only the lookup and the later put; the offer runs outside it, so its
		// wait holds no lock.
		synchronized(queueMapLock) {
			queue = queueMap.get(url);
		}
		try {
			if (queue == null)
			{
				queue = new LinkedBlockingQueue<String> (BUFFER_CAPACITY);
			}
			
			// Waits up to 1 ms for room; if five statuses are still unread, offer returns false
			// and the new status is lost.
			queue.offer(status, MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS);
			
		}
		catch (Exception e) {
			Logger.debug(TAG, "Exception in setStatusToQueueMap :" + e);
			
		}
		synchronized(queueMapLock) {
			// Putting an existing queue back changes nothing; a newly created queue is registered
			// here.
			queueMap.put(url, queue);
		}

	}

	
	/**
	 * Same create-or-update as setStatusToResultMap, for the result field; the entry's status
	 * stays.
	 */
	public void setResultToResultMap(final String url, final String bitmap)
	{
		synchronized(resultMapLock) {
			
			JavascriptRequestResult result = resultMap.get(url);
			if (result == null)
			{
				result = new JavascriptRequestResult();			
			}
			result.setResult(bitmap);
			resultMap.put(url, result);
		}
	}
	
	/**
	 * Returns "" when the URL has no entry, otherwise the stored result as it is.
	 */
	@JavascriptInterface
	public String getResultFromResultMap(final String url)
	{
		String result = "";
		synchronized(resultMapLock) {
			JavascriptRequestResult jrr = resultMap.get(url);
			
			if (jrr==null)
			{
				result = "";
			}
			else {
				result = jrr.getResult();
			}			
		}
		return result;

	}

	/**
	 * Takes the oldest unread status for the URL, waiting up to 100 ms; gives "" when no queue
	 * exists or the wait is interrupted, and null when the wait runs out.
	 */
	@JavascriptInterface
	public String getStatusFromQueueMap(final String url)
	{
		String result = "";
		LinkedBlockingQueue<String> queue;
		
		synchronized(queueMapLock) {
			queue = queueMap.get(url);
		}			

		try {
		if (queue == null)
		{
			result = "";
		}
		else {
			result = queue.poll(MILLIS_TO_WAIT_ON_READ, TimeUnit.MILLISECONDS);
		}
		}
		catch (Exception e) {
			Logger.debug(TAG, "Exception in getStatusFromQueueMap :" + e);
			
		}

		return result;

	}	
	   
	/**
	 * Formats a zone's raw offset, without daylight saving, as hours and zero-padded minutes
	 * before the ID: 19,800,000 ms gives "(GMT+5:30) Asia/Calcutta", and -12,600,000 ms gives
	 * "(GMT-3:30) America/St_Johns".
	 */
	private String getFullTimeZone(final TimeZone tz) {
		long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
	    // toHours truncates toward zero, so the leftover minutes carry the offset's sign; abs
	    // removes it.
	    long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - TimeUnit.HOURS.toMinutes(hours));
	    // Negative hours print their own minus sign, and zero gets no sign, so a zero offset reads
	    // "(GMT0:00)".
	    return (hours>0) ? String.format("(GMT+%d:%02d) %s", hours, minutes, tz.getID()) : String.format("(GMT%d:%02d) %s", hours, minutes, tz.getID());
	}


	/**
	 * it will return the list of the available timezones, each with its GMT offset.
	 */
		@JavascriptInterface
	    public String getFullTimeZoneList() {
			// Entries are comma-separated in the order TimeZone.getAvailableIDs returns them.
			StringBuffer buffer = new StringBuffer();
			String ids[] = TimeZone.getAvailableIDs();
	        for(int idx = 0; idx < ids.length; idx++){
	            String id = ids[idx] ;
	            if (idx != 0) {
	            	buffer.append(",");
	            }
	    		TimeZone tZone = TimeZone.getTimeZone(id);
	    		buffer.append(getFullTimeZone(tZone));	            
	    		
	        }
	        return buffer.toString();
	    }
	
	/**
	 * it will return the list of the available timezones ids.
	 */
		@JavascriptInterface
	    public String getTimeZoneList() {
			// Same order and separator as getFullTimeZoneList, with the IDs only.
			StringBuffer buffer = new StringBuffer();
			String ids[] = TimeZone.getAvailableIDs();
	        for(int idx = 0; idx < ids.length; idx++){
	            String id = ids[idx] ;
	            TimeZone tZone = TimeZone.getTimeZone(id);
	            if (idx != 0) {
	            	buffer.append(",");
	            }
	    		buffer.append(tZone.getID());	            
	    		
	        }
	        return buffer.toString();
	    }

		/**
		 * Offset text without the GMT prefix or ID, e.g. "+5:30" or "-3:30", using the same
		 * arithmetic as getFullTimeZone.
		 */
		private String secondsToTime(String id) {
			TimeZone tZone = TimeZone.getTimeZone(id);
			long hours = TimeUnit.MILLISECONDS.toHours(tZone.getRawOffset());
		    long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(tZone.getRawOffset()) - TimeUnit.HOURS.toMinutes(hours));
		    return (hours>0) ? String.format("+%d:%02d", hours, minutes) : String.format("%d:%02d", hours, minutes);
		}
		    
		/**
		 * it will return the list of the available timezones ids and their offsets.
		 */
			@JavascriptInterface
		    public String getTimeZoneListOffset() {
				
				// Builds one entry per distinct raw offset in two passes over all IDs, then emits
				// the entries sorted.
				List<CityOffset> cityOffsetList = new ArrayList<CityOffset>();
				List<String> citiesList = new ArrayList<String>();
				
				

				
				// Names are compared without underscores, so "Buenos_Aires" matches the
				// "BuenosAires" taken from an ID.
				for (String city: citiesArray){
					String newCity = city.replaceAll("_", "");	
					citiesList.add(newCity);
				}
				
				
				String ids[] = TimeZone.getAvailableIDs();
				
				
		        for(int idx = 0; idx < ids.length; idx++){
		            String id = ids[idx] ;
		    		// Offset in seconds with its sign reversed: UTC+1 (3,600,000 ms) becomes
		    		// -3600, so zones east of Greenwich sort first.
		    		int offset = TimeZone.getTimeZone(id).getRawOffset()*-1/1000;		    		
		    		String city = TimeZone.getTimeZone(id).getID();	 
		    		// The last path segment serves as the city, e.g.
		    		// "America/Argentina/Buenos_Aires" gives "Buenos_Aires".
		    		String [] daArr = city.split("\\/");
		    		if ((daArr !=null) && (daArr.length >= 1))
		    		{
		    		
		    			city = daArr[daArr.length-1];

		    		}
		    		String cityNoUnderscores = city.replaceAll("_", "");
		    		
		    		// does the cityNotUnderscores exist in citiesList
		    		boolean havecity = citiesList.contains(cityNoUnderscores);

		    		// The first pass keeps only listed cities and adds each one to its offset's
		    		// entry without a cap.
		    		if (havecity) {
			    		int hasOffset = CityOffset.hasOffset(cityOffsetList, offset);
	
		    			if (hasOffset != -1)
		    			{
		    				// offset already present, append the city if it is not listed yet
		    				String existingCity = cityOffsetList.get(hasOffset).getCity();
		    				int existingCount = cityOffsetList.get(hasOffset).getCount();
			    			// contains is a substring test on the joined names, so a name already
			    			// present, even inside a longer name, is not added again.
			    			if (!existingCity.contains(cityNoUnderscores))
			    			{
				    			cityOffsetList.set(hasOffset, new CityOffset(id, offset, existingCity + "/" + cityNoUnderscores, existingCount +1));	    				
			    			}
		    			}
		    			else {
		    				cityOffsetList.add(new CityOffset(id, offset, cityNoUnderscores, 1));			    	    		
		    			}
		    
		    		}
		    		
		        }		
				
		        
		        // The second pass takes every ID, so offsets with no listed city still get an
		        // entry, named after the first ID seen.
		        for(int idx = 0; idx < ids.length; idx++){
		            String id = ids[idx] ;
		    		int offset = TimeZone.getTimeZone(id).getRawOffset()*-1/1000;		    		
		    		String city = TimeZone.getTimeZone(id).getID();	 
		    		String [] daArr = city.split("\\/");
		    		if ((daArr !=null) && (daArr.length >= 1))
		    		{
		    		
		    			city = daArr[daArr.length-1];

		    		}
		    		String cityNoUnderscores = city.replaceAll("_", "");
		    		
	    			int hasOffset = CityOffset.hasOffset(cityOffsetList, offset);

	    			if (hasOffset == -1)
	    			{
	    				cityOffsetList.add(new CityOffset(id, offset, cityNoUnderscores, 1));			    	    		
	    			}
	    			else {
	    				// offset already present, append the city while fewer than two are listed
	    				String existingCity = cityOffsetList.get(hasOffset).getCity();
	    				int existingCount = cityOffsetList.get(hasOffset).getCount();
		    			if (!existingCity.contains(cityNoUnderscores))
		    			{
		    				// Caps this pass at two names per entry; entries the first pass
		    				// already filled to two or more gain none.
		    				if (existingCount<2)
		    				{
		    					existingCount++;	
				    			cityOffsetList.set(hasOffset, new CityOffset(id, offset, existingCity + "/" + cityNoUnderscores, existingCount));	    				
		    				}
			    			}
	    			}
	    
		    		
		    		
		        }		
		        
		        // Sorted by the sign-reversed offset, then by city text, as CityOffset.compareTo
		        // defines.
		        Collections.sort(cityOffsetList);
		        StringBuffer buffer = new StringBuffer(); 
		        
		        // Each entry becomes the offset, a semicolon, the joined cities, a space and the
		        // offset text, e.g. "-3600;" then the names and "+1:00", with entries separated by
		        // commas.
		        for(int idx = 0; idx < cityOffsetList.size(); idx++){
		            String id = ids[idx] ;
		            if (idx != 0) {
		            	buffer.append(",");
		            }
		    		// The offset text comes from the entry's stored ID, the last one that updated
		    		// it; every ID in an entry has the same raw offset, so the text matches the
		    		// number.
		    		int offset = cityOffsetList.get(idx).getRawOffset();
		    		String city = cityOffsetList.get(idx).getCity();
		    		buffer.append(offset);
		    		buffer.append(";");
		    		buffer.append(city + " " + secondsToTime(cityOffsetList.get(idx).getId()));	            
		    		
		        }
		        Logger.debug(TAG, "Timezones :" + buffer.toString());
		        
		        return buffer.toString();
		    }		
	
}
