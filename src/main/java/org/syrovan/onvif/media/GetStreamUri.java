/*
 * Builds a media-service GetStreamUri request whose body holds a StreamSetup complex value and a
 * ProfileToken string. The constructor nests the caller's protocol inside a transport object,
 * wraps that in a stream setup, and appends both properties to the inherited list. The two inner
 * classes implement ksoap2's KvmSerializable, so their fields can be read by index.
 */
package org.syrovan.onvif.media;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.syrovan.onvif.OnVif;
import org.syrovan.utils.Logger;
import org.xmlpull.v1.XmlPullParserException;

public class GetStreamUri extends OnVif {
	
	private static final String TAG = GetStreamUri.class.getSimpleName();
	private static String NAMESPACE = "http://www.onvif.org/ver10/media/wsdl";
	private static final String ACTION = "GetStreamUri";

	public GetStreamUri(String hostname, String port, String uri, String user, String password, String protocol, String profileToken) {
		super(hostname, port, uri, user, password);

		Logger.debug(TAG, "Property protocol : '" + protocol + "'");
        
		// StreamSetup is added first and ProfileToken second, so the list holds the properties in
		// that order.
		propertyInfoList = new ArrayList<PropertyInfo>();

    	// StreamSetup
    	GetStreamTransport streamTransport = new GetStreamTransport(protocol);
    	// For example, protocol "RTSP" gives a setup whose Stream is "RTP-Unicast" and whose
    	// Transport carries Protocol "RTSP".
    	GetStreamStreamSetup streamSetup = new GetStreamStreamSetup(streamTransport);
        PropertyInfo streamSetupProp = new PropertyInfo();
        streamSetupProp.setName("StreamSetup");
        streamSetupProp.setNamespace(NAMESPACE);
        streamSetupProp.setType(GetStreamStreamSetup.class);
        streamSetupProp.setValue(streamSetup);
        propertyInfoList.add(streamSetupProp);

        // ProfileToken
    	PropertyInfo profileTokenProp = new PropertyInfo();
    	profileTokenProp.setName("ProfileToken");
    	profileTokenProp.setNamespace(NAMESPACE);
    	profileTokenProp.setType(String.class);
    	profileTokenProp.setValue(profileToken);
        propertyInfoList.add(profileTokenProp);

	}

	@Override
	public AuthenticationType sendRequest() throws IOException,
			XmlPullParserException {
		return super.sendRequest(NAMESPACE, ACTION);
	}
	
    /**
     * Exposes Stream at position 0 and Transport at position 1. getPropertyCount must stay at 2 to
     * match these cases.
     */
    public class GetStreamStreamSetup implements KvmSerializable {
    	
    	/**
    	 * Defaults to "RTP-Unicast" because the constructor never sets it. Only setProperty at
    	 * position 0 changes it.
    	 */
    	public String stream = "RTP-Unicast";
    	public GetStreamTransport transport = null;
    	
    	public GetStreamStreamSetup(GetStreamTransport transport) {
    		this.transport = transport;
    	}
    	
    	public Object getProperty(int position) {
            switch(position) {
            case 0:
            	return stream;
            case 1:
            	return transport;
            default:
                return null;
            }
        }
    	
    	/**
    	 * Casts are unchecked, so a value of the wrong type throws ClassCastException. Other
    	 * positions are ignored.
    	 */
    	public void setProperty(int position, Object value) {
    		if(position == 0) {
    			stream = (String) value;
    		} else if(position == 1) {
    			transport = (GetStreamTransport) value;
    		}
    	}
    	
    	/**
    	 * Both children use the schema namespace, unlike StreamSetup itself, which uses the media
    	 * namespace. Positions other than 0 and 1 leave info untouched.
    	 */
    	public void getPropertyInfo(int position, Hashtable ht, PropertyInfo info){
    		switch (position) {
    		case 0:
                info.type = String.class;
                info.name = "Stream";
                info.setNamespace("http://www.onvif.org/ver10/schema");
                info.setValue(stream);
                break;
    		case 1:
                info.type = GetStreamTransport.class;
                info.name = "Transport";
                info.setNamespace("http://www.onvif.org/ver10/schema");
                info.setValue(transport);
                break;
    		}
    	}

    	public int getPropertyCount() {
    		return 2;
    	}
    }
    
    /**
     * Exposes a single Protocol child at position 0.
     */
    public class GetStreamTransport implements KvmSerializable {
    	
    	public String protocol = null;
    	
    	public GetStreamTransport(String protocol) {
    		this.protocol = protocol;
    	}
    	
    	public Object getProperty(int position) {
            switch(position) {
            case 0:
            	return protocol;
            default:
                return null;
            }
        }
    	
    	public void setProperty(int position, Object value) {
    		if(position == 0) {
    			protocol = (String) value;
    		}
    	}
    	
    	/**
    	 * Only position 0 is described, as Protocol in the schema namespace.
    	 */
    	public void getPropertyInfo(int position, Hashtable ht, PropertyInfo info){
    		switch (position) {
    		case 0:
                info.type = String.class;
                info.name = "Protocol";
                info.setNamespace("http://www.onvif.org/ver10/schema");
                info.setValue(protocol);
                break;
            default: 
                break;
    		}
    	}

        /**
         * This count must match the single case handled by getProperty and getPropertyInfo.
         */
        public int getPropertyCount() {
    		return 1;
    	}
    }
}
