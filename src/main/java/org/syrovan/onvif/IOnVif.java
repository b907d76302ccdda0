/*
 * Contract for a Runnable that sends a request, with or without a user name and password, returns
 * an OnVif.AuthenticationType, and looks up one or many string values by item.
 */
package org.syrovan.onvif;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public interface IOnVif extends Runnable {

    void startAndWait();

    OnVif.AuthenticationType sendRequest() throws IOException, XmlPullParserException;

    OnVif.AuthenticationType sendRequest(String userName, String password) throws IOException, XmlPullParserException;

    String getValue(String item);

    List<String> getValues(String item);
}
