/*
 * Collects settings from one ONVIF device over the network and keeps the results as plain strings,
 * lists and ports for callers to read. Each getter builds a fresh request object from the stored
 * host, port, path "/" and credentials, calls startAndWait(), reads values by dotted response
 * path, and returns that request object. Missing values become empty strings rather than null.
 * getProfiles stores the profile token that getProfile, getHttpStreamUri, getRtspStreamUri and
 * getSnapshotUri send, so it should run before them; otherwise those requests carry an empty
 * token.
 */
package org.syrovan.onvif;

import java.util.ArrayList;
import java.util.List;

import org.syrovan.onvif.deviceservice.GetDNS;
import org.syrovan.onvif.deviceservice.GetDeviceInformation;
import org.syrovan.onvif.deviceservice.GetHostname;
import org.syrovan.onvif.deviceservice.GetNetworkDefaultGateway;
import org.syrovan.onvif.deviceservice.GetNetworkInterfaces;
import org.syrovan.onvif.deviceservice.GetNetworkProtocols;
import org.syrovan.onvif.deviceservice.GetScopes;
import org.syrovan.onvif.deviceservice.GetServices;
import org.syrovan.onvif.media.GetProfile;
import org.syrovan.onvif.media.GetProfiles;
import org.syrovan.onvif.media.GetSnapshotUri;
import org.syrovan.onvif.media.GetStreamUri;
import org.syrovan.onvif.media.GetVideoSources;
import org.syrovan.utils.IntegerUtils;
import org.syrovan.utils.Logger;

/**
 * Holds connection parameters plus the latest parsed results; every getter overwrites the matching
 * public fields, so a field reflects only the most recent call.
 */
public class OnVifInformation {
	/**
	 * The class name used for the debug Logs
	 */
	private static final String TAG  = OnVifInformation.class.getSimpleName();
	
	/**
	 * =================================================================================
	 * Last request of each kind, kept so the result can be reused
	 * =================================================================================
	 */
	private GetDeviceInformation    deviceInformation    ;
	/**
	 * Each request field is replaced on every call of its getter, so it always refers to the last
	 * request of that kind, not to a history.
	 */
	private GetNetworkProtocols     networkProtocols     ;
	private GetServices 			services             ;
	private GetProfiles     		profiles             ;
	private GetProfile      		profile              ;
	/**
	 * The same request type is kept twice, told apart only by the transport string passed to it,
	 * "HTTP" here and "RTSP" below.
	 */
	private GetStreamUri    		httpStreamUri        ;
	private GetStreamUri    		rtspStreamUri        ;
	private GetSnapshotUri  		snapshotUri          ;
	private GetNetworkInterfaces    networkInterfaces    ;
	private GetDNS                  dns                  ;
	private GetNetworkDefaultGateway networkDefaultGateway ;
	private GetScopes               scopes               ;
	private GetHostname             hostname             ;
	private GetVideoSources         videoSources         ;	
    
    /**
     * =================================================================================
     * Our ONVIF Parameters
     * =================================================================================
     */
    private String onVifHostname ;
    /**
     * The port stays a String and is handed unchanged to every request, so no numeric range is
     * checked here.
     */
    private String onVifPort     ;
    private String username      ;
    private String password      ;
    /**
     * These four lists start empty and are replaced wholesale by getNetworkProtocols with whatever
     * the response yields, which may be null, as that method's own null checks show.
     */
    public List<String> protocols;
    public List<String> protocolNames;            
    public List<String> protocolPorts;
    public List<String> protocolEnabled;

    /**
     * =================================================================================
     * Request counters
     * =================================================================================
     */
    public int countRequest= 0;
    public int countSuccess= 0;
    public int countBasic= 0;
    public int countDigest= 0;
                        
    /**
     * =================================================================================
     * Results that we want to keep as String
     * =================================================================================
     */                
    public String profileToken = "";
    public String ptzName = "";
    public String ptzNodeToken = "";
    public String width = "";
    public String height = "";
    public String httpVideoStream = "";
    public String rtspVideoStream = "";
    public String httpPhotoStream = "";
    public String videoSourceWidth = "" ;
    public String videoSourceHeight = "";
    public String name = "";
    public String deviceName = "";
    public String manufacturer = "";
    public String model = "";
    public String firmwareVersion = "";
    public String hardwareId = "";
    public String manualAddress = "";
    public String linkAddress = "";
    public String dhcpAddress = "";
    public String hwAddress = "";
    public String dns1 = "";
    public String dns2 = "";
    public String gateway = "" ;
    /**
     * Left at its current value when no protocol name matches or the matching index has no port
     * entry.
     */
    public Integer httpPort = 0; // TODO remove zero and set unknown 
    public Integer rtspPort = 0; // TODO remove zero and set unknown 

   /**
     * =================================================================================
     * Constructor where we 
     * - keep Parameters 
     * - create and initialize Java objects that we use
     * =================================================================================
     */
	public OnVifInformation(String hostname, String port, String username, String passwd) {
        onVifHostname = hostname;
        onVifPort = port;
        this.username = username;
        password = passwd;
        
	    // List and arrays.
        protocols        = new ArrayList<String>();
        protocolNames    = new ArrayList<String>();
        protocolPorts    = new ArrayList<String>();
        protocolEnabled  = new ArrayList<String>();
        
    }
	
	
	/**
	 * =================================================================================
	 * This method will get the Device Information and save the next values:
	 * 
	 * - manufacturer
	 * - model
	 * - firmwareVersion
	 * - hardwareId
	 * =================================================================================
	 */	
	public GetDeviceInformation getDeviceInformation() {

		// The values below are read straight after startAndWait() returns, so this code relies on
		// the response being complete by then.
		deviceInformation = new GetDeviceInformation(onVifHostname , onVifPort, "/", username, password);
		deviceInformation.startAndWait();
                            
        // Get Device info
		manufacturer    = deviceInformation.getValue("GetDeviceInformationResponse.Manufacturer");
        // Null means the path was absent from the response; it is turned into "" so later string
        // use needs no null check, and the same pattern repeats throughout the class.
        if(manufacturer == null) manufacturer = "";
        model           = deviceInformation.getValue("GetDeviceInformationResponse.Model");
        if(model == null) model = "";
        Logger.debug(TAG, "manufacturer :" + manufacturer + " - model :" + model);

        firmwareVersion = deviceInformation.getValue("GetDeviceInformationResponse.FirmwareVersion");
        if(firmwareVersion == null) firmwareVersion = "";
        hardwareId      = deviceInformation.getValue("GetDeviceInformationResponse.HardwareId");
        if(hardwareId == null) hardwareId = "";
        Logger.debug(TAG, "firmwareVersion :" + firmwareVersion + " - hardwareId :" + hardwareId);

        return deviceInformation;
	}
    /**
     * =================================================================================
     * Get the GetNetworkProtocol information of the device
     * =================================================================================
     */
    
	public GetNetworkProtocols getNetworkProtocols() {
    	// Runs a new protocol query; the port fields are updated only for names that match below.
    	networkProtocols = new GetNetworkProtocols(onVifHostname , onVifPort, "/", username, password);
    	networkProtocols.startAndWait();
                            
    	// Get Protocols
    	protocols       = networkProtocols.getValuesStarting("GetNetworkProtocolsResponse.NetworkProtocols.");
    	
    	// Names, ports and enabled flags come back as separate lists; the loop below pairs them by
    	// index, assuming entry i in each list describes the same protocol.
    	protocolNames   = networkProtocols.getValues("GetNetworkProtocolsResponse.NetworkProtocols.Name");
    	protocolPorts   = networkProtocols.getValues("GetNetworkProtocolsResponse.NetworkProtocols.Port");
    	protocolEnabled = networkProtocols.getValues("GetNetworkProtocolsResponse.NetworkProtocols.Enabled");
    	// Log the protocols
    	if(protocols != null ) {
    		for(int i = 0; i < protocols.size(); i++) {
    			String p = protocols.get(i);
    			Logger.debug(TAG, "Protocols :" + p);    			
    		}
    	}
    	
    	// Log the protocol names and keep the HTTP and RTSP ports
    	if(protocolNames != null ) {
    		for(int i =0 ; i < protocolNames.size(); i++) {
    			String pn = protocolNames.get(i);
    			Logger.debug(TAG, "Protocols Name :" + pn);    
    			// Lower-casing makes the match case-insensitive; names containing "https" are
    			// excluded, so "HTTP" sets httpPort while "HTTPS" sets nothing and "RTSP" falls to
    			// the else branch. A later matching entry overwrites an earlier one.
    			if((pn != null) && (pn.toLowerCase().contains("http")) && !(pn.toLowerCase().contains("https"))) {
    				// Guards against the ports list being shorter than the names list; without it
    				// get(i) would throw.
    				if(i < protocolPorts.size()) {
    					httpPort = IntegerUtils.parse(protocolPorts.get(i));
    				}    				
    			}
    			else {
    				// Reached only for names that did not pass the plain-HTTP test, so an "HTTPS"
    				// entry is checked here too but matches only if it also contains "rtsp".
    				if((pn != null) && (pn.toLowerCase().contains("rtsp"))) {
        				if(i < protocolPorts.size()) {
        					rtspPort = IntegerUtils.parse(protocolPorts.get(i));
        				}    				
        			}    		    				
    				
    			}
    		}
    	}
    	// Log the protocol ports
    	if(protocolPorts != null ) {
    		for(int i =0 ; i < protocolPorts.size(); i++) {
    			String pp = protocolPorts.get(i);
    			Logger.debug(TAG, "Protocols Port :" + pp);    			
    		}
    	}
    	return networkProtocols;
	}

	/**
	 * =================================================================================
	 * This method will get the services
	 * =================================================================================
	 */
	public GetServices getServices() {
        // Unlike most getters, no value is extracted here; callers read what they need from the
        // returned object.
        services = new GetServices(onVifHostname , onVifPort, "/" , username, password);
        services.startAndWait();
        return services;
	}

	/**
	 * =================================================================================
	 * THis method will get the Scopes  
	 * =================================================================================
	 */
	public GetScopes getScopes() {
        scopes = new GetScopes(onVifHostname , onVifPort, "/", username, password);                                
        scopes.startAndWait();                    
        return scopes;
	}
	
	
	
	/**
	 * =================================================================================
	 * This method will get the profiles and save the profile token
	 */
	public GetProfiles getProfiles() {
        profiles = new GetProfiles(onVifHostname , onVifPort, "/", username, password);
        profiles.startAndWait();
        
        // Get Profile token
        profileToken    = profiles.getValue("GetProfilesResponse.Profiles._token");
        // Only the one value getValue yields for this path is kept, even if the device lists
        // several profiles.
        if(profileToken == null) profileToken = "";
                               
        return profiles;        
	}
	
	public GetProfile getProfile() {
    	// Depends on profileToken from getProfiles; called first, it sends "" as the token.
    	profile = new GetProfile(onVifHostname , onVifPort, "/", username, password, profileToken);
        profile.startAndWait();  
                        
        // Get Profile
        width    = profile.getValue("GetProfileResponse.Profile.VideoSourceConfiguration.Bounds._width");
        // These bounds come from the profile's video source configuration, which is separate from
        // the resolution read by getVideoSources.
        if(width == null) width = "";
        height   = profile.getValue("GetProfileResponse.Profile.VideoSourceConfiguration.Bounds._height");
        if(height == null) height = "";
        // PTZ name and node token come from the same profile; a profile without PTZ configuration
        // leaves both "".
        ptzName  = profile.getValue("GetProfileResponse.Profile.PTZConfiguration.Name");
        if(ptzName == null) ptzName  = "";
        ptzNodeToken  = profile.getValue("GetProfileResponse.Profile.PTZConfiguration.NodeToken");
        if(ptzNodeToken == null) ptzNodeToken = "";

        if((ptzName != null) && (ptzNodeToken != null)) {
        	Logger.debug(TAG, "PTZ infos : " + ptzName + "/" + ptzNodeToken);        		
        }
        else {
        	Logger.debug(TAG, "PTZ infos not Found");        		
        }
                            	
        return profile;
	}

	public GetStreamUri getHttpStreamUri() {
    	// "HTTP" selects the transport asked of the device; the RTSP getter differs only in this
    	// string and the fields it fills.
    	httpStreamUri = new GetStreamUri(onVifHostname , onVifPort, "/", username, password, "HTTP", profileToken);                                
    	httpStreamUri.startAndWait();
                            
        // Get Stream URIs
        httpVideoStream = httpStreamUri.getValue("GetStreamUriResponse.MediaUri.Uri");
        if(httpVideoStream == null) httpVideoStream = "";
        Logger.debug(TAG, "httpVideoStream :" + httpVideoStream);
        return httpStreamUri;
	}

	public GetStreamUri getRtspStreamUri() {
        rtspStreamUri = new GetStreamUri(onVifHostname , onVifPort, "/", username, password, "RTSP", profileToken);                                
        rtspStreamUri.startAndWait();
        rtspVideoStream = rtspStreamUri.getValue("GetStreamUriResponse.MediaUri.Uri");
        if(rtspVideoStream == null) rtspVideoStream = "";
        Logger.debug(TAG, "rtspVideoStream :" + rtspVideoStream);
        return rtspStreamUri;
	}

	public GetSnapshotUri getSnapshotUri() {
    	// Uses the same profileToken as the stream URIs, so snapshot and streams refer to the same
    	// profile.
    	snapshotUri = new GetSnapshotUri(onVifHostname , onVifPort, "/" , username, password, profileToken);                                
        snapshotUri.startAndWait();        
        httpPhotoStream = snapshotUri.getValue("GetSnapshotUriResponse.MediaUri.Uri");
        if(httpPhotoStream == null) httpPhotoStream = "";
        Logger.debug(TAG, "httpPhotoStream :" + httpPhotoStream);
		return snapshotUri;
	}

	/**
	 * =================================================================================
	 * This method will get the Network Interfaces informations
	 */
	public GetNetworkInterfaces getNetworkInterfaces() {
    	// Reads one name, one hardware address and three IPv4 addresses (manual, link-local,
    	// DHCP); any of them the device does not report stays "".
    	networkInterfaces = new GetNetworkInterfaces(onVifHostname , onVifPort, "/", username, password);                                
    	networkInterfaces.startAndWait();
                          
        // Get IP Address
        name          = networkInterfaces.getValue("GetNetworkInterfacesResponse.NetworkInterfaces.Info.Name");
        if(name == null) name = "";
        manualAddress = networkInterfaces.getValue("GetNetworkInterfacesResponse.NetworkInterfaces.IPv4.Config.Manual.Address");
        if(manualAddress == null) manualAddress = "";
        linkAddress   = networkInterfaces.getValue("GetNetworkInterfacesResponse.NetworkInterfaces.IPv4.Config.LinkLocal.Address");
        if(linkAddress == null) linkAddress = "";
        hwAddress     = networkInterfaces.getValue("GetNetworkInterfacesResponse.NetworkInterfaces.Info.HwAddress");
        if(hwAddress == null) hwAddress = "";
        dhcpAddress   = networkInterfaces.getValue("GetNetworkInterfacesResponse.NetworkInterfaces.IPv4.Config.FromDHCP.Address");
        if(dhcpAddress == null) dhcpAddress = "";
        return networkInterfaces;
	}
	
	/**
	 * =================================================================================
	 * This method will get the DNS infos from the device
	 */
	public GetDNS getDns() {
        dns = new GetDNS(onVifHostname , onVifPort, "/", username, password);
        dns.startAndWait();
                                
        // Get DNS
        List<String> dnsAddress = dns.getValues("GetDNSResponse.DNSInformation.DNSManual.IPv4Address");
        // Only the first two manual IPv4 DNS entries are kept; for a one-entry list dns1 is set
        // and dns2 keeps its previous value, initially "". A null or empty list leaves both
        // unchanged.
        if((dnsAddress != null) && (dnsAddress.size() >= 1)) {
        	dns1 = dnsAddress.get(0);
        	if(dnsAddress.size() >= 2) {
        		dns2 = dnsAddress.get(1);
        	}
        }
		return dns;
	}
	
	public GetNetworkDefaultGateway getNetworkDefaultGateway() {
    	networkDefaultGateway = new GetNetworkDefaultGateway(onVifHostname , onVifPort, "/" , username, password);
    	networkDefaultGateway.startAndWait();
                                                            
        // Only the IPv4 gateway path is read; an IPv6-only answer leaves gateway as "".
        gateway = networkDefaultGateway.getValue("GetNetworkDefaultGatewayResponse.NetworkGateway.IPv4Address");
        if(gateway == null) gateway  = "";
		return networkDefaultGateway;
	}

	public GetHostname getHostname() {
        hostname = new GetHostname(onVifHostname , onVifPort, "/", username, password);
        hostname.startAndWait();
                                    
        // The name the device reports for itself, distinct from onVifHostname, which is the
        // address used to reach it.
        deviceName = hostname.getValue("GetHostnameResponse.HostnameInformation.Name");
        if(deviceName == null) deviceName = "";
		return hostname;
	}

	public GetVideoSources getVideoSources() {
        videoSources = new GetVideoSources(onVifHostname , onVifPort, "/", username, password);                                
        videoSources.startAndWait();
                                
        // Resolution of the physical video source, read independently of the profile bounds in
        // width and height.
        videoSourceWidth  = videoSources.getValue("GetVideoSourcesResponse.VideoSources.Resolution.Width");
        if(videoSourceWidth == null) videoSourceWidth  = "";
        videoSourceHeight = videoSources.getValue("GetVideoSourcesResponse.VideoSources.Resolution.Height");
        if(videoSourceHeight == null) videoSourceHeight = "";
		return videoSources;
	}

	/**
	 * Replaces only the stored request object; videoSourceWidth and videoSourceHeight are not
	 * refreshed from it.
	 */
	public void setVideoSources(GetVideoSources getVideoSources) {
		 videoSources = getVideoSources;
	}
	

}
