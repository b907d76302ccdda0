package org.syrovan.fcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.syrovan.applicationid.ApplicationId;
import org.syrovan.camera.normal.MCActivity;
import org.syrovan.config.Config;
import org.syrovan.utils.CloseUtils;
import org.syrovan.utils.Logger;

import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.ThreadUtils;

//Publish FCM Token to Server

@SuppressLint("DefaultLocale")
public class PublishFCMToken extends Thread {
	private static final String TAG = "PublishFCMToken";
	private Context context;
	private MCActivity activity;
	
    private static String contentUrlencoded="application/x-www-form-urlencoded";
    private static String utf8 = "utf-8";
	
    private boolean doPublish = false;
    private boolean result = false;
    private boolean unregister = false;
    private boolean showExtras = false;
    
    
    @SuppressWarnings("boxing")
	public boolean publish(MCActivity activity, Context context, boolean unregister, boolean showExtras) {
        Logger.debug(TAG, "PublishFCMToken - Starting Thread publish");
        this.context = context;
        this.activity = activity;
        this.unregister = unregister;
        this.showExtras = showExtras;
        
        doPublish = true;
        result = false;
		this.start();
		
		int timeOut = Config.getInstanceConnectTimeOutMillis() + Config.getInstanceConnexionRequestTimeOutMillis();
		ThreadUtils.join(this, timeOut);
        return result;
    }
	
	private void publish() {
		String tokenFcm = Config.getInstanceFcmToken();
    	String urlServer = Config.getInstancePushServerUrl();
        String identifier = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID); 

        String manufacturer = Build.MANUFACTURER;    // This is the manufacturer
        String model = Build.MODEL; 		// This is the end-user-visible name for the end product
        
        Logger.debug(TAG, "MANUFACTURER: " + Build.MANUFACTURER);
        Logger.debug(TAG, "MODEL: " + Build.MODEL);
        Logger.debug(TAG, "BRAND: " + Build.BRAND);
        Logger.debug(TAG, "PRODUCT: " + Build.PRODUCT);
        
        // UrlStart  server address before the '?'
        // urlParms  fcm={token}&id={id}&version={version}&application={fcm}
        String[] lines = urlServer.split("\\?",2);
        
        if (lines == null || lines.length != 2) {
        	Logger.error(TAG, "Unable to Split URL");
        	result = false;
        	return;
        }
        
        String urlStart = lines[0];
        String urlParms = lines[1];
        Logger.debug(TAG, "UrlStart :"+urlStart);
        Logger.debug(TAG, "UrlParms :"+urlParms);
        
        DataOutputStream dos = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        HttpURLConnection urlConn = null;
        HttpsURLConnection httpsUrlConn = null;
        
		try {
			String postData = urlParms.replaceAll("\\{token\\}",URLEncoder.encode(tokenFcm,"UTF-8"));
			postData = postData.replaceAll("\\{id\\}",URLEncoder.encode(identifier,"UTF-8"));
			postData = postData.replaceAll("\\{version\\}",URLEncoder.encode("normal","UTF-8"));
			postData = postData.replaceAll("\\{fcm\\}", "notUsed");

			if (!StringsUtils.isNotEmpty(tokenFcm) || !StringsUtils.isNotEmpty(postData)) {
				return;
			}

			if (this.unregister) {
				postData += "&unregister=true";
			}
			else {
				postData += "&mf="+URLEncoder.encode(manufacturer,"UTF-8");
				postData += "&md="+URLEncoder.encode(model,"UTF-8");
				
				
				// extra fields only when requested
				if (this.showExtras) {
					postData += "&auth="+URLEncoder.encode(ApplicationId.FCM_AUTH,"UTF-8");
					postData += "&json1="+URLEncoder.encode(JsonFCM.JSON_SEND_DATA_TOKEN + JsonFCM.JSON_SEND_DATA_CONTENT + JsonFCM.JSON_SEND_DATA_END,"UTF-8");
					postData += "&json2="+URLEncoder.encode(JsonFCM.JSON_SEND_MSG_TOKEN + JsonFCM.JSON_SEND_MSG_CONTENT + JsonFCM.JSON_SEND_MSG_END,"UTF-8");
					postData += "&json3="+URLEncoder.encode("","UTF-8");
				}
			}
			
			postData = postData + "\r\n";
			byte[] data = postData.getBytes("UTF-8");
			int dataLength = data.length;
			
			
			Logger.debug(TAG, "PublishFCMToken - PostData Length :"+dataLength);
			Logger.debug(TAG, "PublishFCMToken - Publishing to :"+urlStart);
          
			if (urlStart.toLowerCase().startsWith("http://") ) {
				urlConn = (HttpURLConnection) new URL(urlStart).openConnection();
			}
			else if (urlStart.toLowerCase().startsWith("https://") ) {
				URL url = new URL(urlStart);
				httpsUrlConn = (HttpsURLConnection) url.openConnection();
			}
			else {
            	Logger.error(TAG, "URL Will not be used : "+urlStart);
				result = false;
			}
      
			if (httpsUrlConn != null) {
				httpsUrlConn.setConnectTimeout(Config.getInstanceConnectTimeOutMillis());
				httpsUrlConn.setReadTimeout(Config.getInstanceConnexionRequestTimeOutMillis());
				httpsUrlConn.setRequestMethod("POST");
				httpsUrlConn.setRequestProperty("Content-Type", contentUrlencoded );
				httpsUrlConn.setRequestProperty("charset", utf8);
				httpsUrlConn.setRequestProperty("Content-Length", Integer.toString(dataLength));
				httpsUrlConn.setUseCaches(false);
				httpsUrlConn.setDoInput(true);
				httpsUrlConn.setDoOutput(true);
            
				// a failed write is logged, the request still goes on
				try {
					dos=new DataOutputStream(httpsUrlConn.getOutputStream());
					dos.write(data);
					dos.flush();
				}
				catch (Exception dosE) {
					Logger.error(TAG, "Exception Data Input Stream : "+dosE);
					result = false;
				}
            
				httpsUrlConn.connect();
				int responseCode = httpsUrlConn.getResponseCode();
				Logger.debug(TAG, "Response Code :"+responseCode);
				if ( !(responseCode < 200 || responseCode > 399) ) {
					try {
						is = httpsUrlConn.getInputStream();
						result = true;
					}
					catch (Exception isE) {
						Logger.error(TAG, "Exception Input Stream : "+isE);
						result = false;
					}
				}
				else {
					try {
						is = httpsUrlConn.getErrorStream();
					}
					catch (Exception isE) {
						Logger.error(TAG, "Exception Error Stream : "+isE);
						result = false;
					}   
				}

			}
			else if (urlConn != null) {
				urlConn.setConnectTimeout(Config.getInstanceConnectTimeOutMillis());
				urlConn.setReadTimeout(Config.getInstanceConnexionRequestTimeOutMillis());
				urlConn.setRequestMethod("POST");
				urlConn.setRequestProperty("Content-Type", contentUrlencoded );
				urlConn.setRequestProperty("charset", utf8);
				urlConn.setRequestProperty("Content-Length", Integer.toString(dataLength));
				urlConn.setUseCaches(false);
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
            
				// a failed write is logged, the request still goes on
				try {
					dos=new DataOutputStream(urlConn.getOutputStream());
					dos.write(data);
					dos.flush();
				}
				catch (Exception dosE) {
					Logger.error(TAG, "Exception Data Input Stream : "+dosE);
					result = false;
				}
            
				urlConn.connect();
				int responseCode = urlConn.getResponseCode();
				Logger.debug(TAG, "Response Code :"+responseCode);
				if ( !(responseCode < 200 || responseCode > 399) ) {
					try {
						is = urlConn.getInputStream();
						result = true;
					}
					catch (Exception isE) {
						Logger.error(TAG, "Exception Input Stream : "+isE);
						result = false;
					}
				}
				else {
					try {
						is = urlConn.getErrorStream();
					}
					catch (Exception isE) {
						Logger.error(TAG, "Exception Error Stream : "+isE);
						result = false;
					}   
				}
			}

			if (is == null) {
				Logger.debug(TAG, "Publish Response is null");
				return;
			}
			Logger.debug(TAG, "Publish Response");
			bis = new BufferedInputStream(is);
			int read;
			do {
				byte[] buffer = new byte[256];
				read = bis.read(buffer, 0, 256);
				if (read > 0) {
					String response = new String(buffer, 0, read);
					Logger.debug(TAG, "Publish Response : "+response);
				}
			} while (read > 0);
		} 
		catch (Exception e) {
			Logger.error(TAG, "Exception : "+e);
			result = false;
		}
		finally {
			Logger.debug(TAG, "Closing");
			CloseUtils.close(is);
			CloseUtils.close(bis);
			CloseUtils.close(dos);
			CloseUtils.close(urlConn);
			CloseUtils.close(httpsUrlConn);
		}
	}


	@Override
	@SuppressWarnings("synthetic-access")
	public void run() {
            if (doPublish) {
            	publish();
            }
    }
}
