/*
 * Requests the media-service GetProfiles action with an empty body. sendRequest supplies the media
 * namespace and action name to the parent.
 */
package org.syrovan.onvif.media;

import java.io.IOException;

import org.syrovan.onvif.OnVif;
import org.xmlpull.v1.XmlPullParserException;

public class GetProfiles extends OnVif {

    private static final String TAG = "GetProfiles";
    private static String NAMESPACE = "http://www.onvif.org/ver10/media/wsdl";
    private static final String ACTION = "GetProfiles";

    public GetProfiles(String hostname, String port, String uri, String user, String password) {
        super(hostname, port, uri, user, password);
    }

    @Override
    public AuthenticationType sendRequest() throws IOException, XmlPullParserException {
        // Delegates to the parent with the media namespace and the GetProfiles action name.
        return super.sendRequest(NAMESPACE, ACTION);
    }

}
