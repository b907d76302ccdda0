/*
 * Holds one camera's configuration and turns its model's URL templates into concrete video, photo
 * and control URLs. Templates come from a CameraModel (video and photo) and a CameraControl
 * (reboot, reset, moves), both looked up by name. replaceKeywords fills their {host}, {port},
 * credential and timestamp placeholders from either the intranet or the internet fields, or from
 * Config's instance IP address when that is set. The is*Rtsp and is*Https helpers classify the
 * resolved URLs by their prefix. Most setters flag Config as changed before storing. The latest
 * Bitmap and its new-image flag are guarded by lockCamera.
 */
package org.syrovan.config;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Random;
import java.util.regex.Matcher;

import org.syrovan.proxy.RTSPProxy;
import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StringsUtils;

public class Camera implements Serializable {
	
	/**
	 * Tells replaceKeywords which port replaces the generic {port} token; in that method the
	 * specific {videoport}, {photoport} and {controlport} tokens are filled from their own fields
	 * whatever type is passed.
	 */
	public static enum CameraPortType {
		CAMERA_PHOTO_PORT,
		CAMERA_VIDEO_PORT,
		CAMERA_CONTROL_PORT;
	};
	

	private static final        String TAG = Camera.class.getSimpleName();
	
	/**
	 * Regex forms of the placeholders with the braces escaped, because String.replaceAll treats
	 * its first argument as a pattern and an unescaped {host} would be rejected as an illegal
	 * repetition.
	 */
	public static final String HOST_REPLACE = "\\{host\\}";
	public static final String PORT_REPLACE = "\\{port\\}";
	public static final String PARAM_PORT_REPLACE = "\\{paramport\\}";
	public static final String VIDEO_PORT_REPLACE = "\\{videoport\\}";
	public static final String PHOTO_PORT_REPLACE = "\\{photoport\\}";
	public static final String CONTROL_PORT_REPLACE = "\\{controlport\\}";
	public static final String HOSTNAME_REPLACE = "\\{hostname\\}";
	public static final String USER_REPLACE = "\\{user\\}";
	public static final String USERNAME_REPLACE = "\\{username\\}";
	public static final String PASS_REPLACE = "\\{pass\\}";
	public static final String PASSWORD_REPLACE = "\\{password\\}";
	public static final String DUMMY_REPLACE = "\\{dummy\\}";
	public static final String TIMESTAMP_REPLACE = "\\{timestamp\\}";
	public static final String RANDOM_REPLACE = "\\{random\\}";

	/**
	 * Literal placeholder text as it appears inside URL templates, for code that needs the token
	 * itself rather than a pattern; timestamp and random have only pattern forms here.
	 */
	public static final String HOST_REPLACEMENT = "{host}";
	public static final String PORT_REPLACEMENT = "{port}";
	public static final String PARAM_PORT_REPLACEMENT = "{paramport}";
	public static final String VIDEO_PORT_REPLACEMENT = "{videoport}";
	public static final String PHOTO_PORT_REPLACEMENT = "{photoport}";
	public static final String CONTROL_PORT_REPLACEMENT = "{controlport}";
	public static final String HOSTNAME_REPLACEMENT = "{hostname}";
	public static final String USER_REPLACEMENT = "{user}";
	public static final String USERNAME_REPLACEMENT = "{username}";
	public static final String PASS_REPLACEMENT = "{pass}";
	public static final String PASSWORD_REPLACEMENT = "{password}";
	public static final String DUMMY_REPLACEMENT = "{dummy}";
	
	/**
	 * Monitor for the bitmap state; the constructors replace this field-initialised instance with
	 * one built from the camera itself, and getBitmap, setBitmap, resetBitmap, isNewBitmap and
	 * setNewBitmap all synchronise on whatever object is assigned there.
	 */
	private LockUtils lockCamera = new LockUtils("camera")	;
	
	private String name;
	private String description; // Can be null
	private String intranetHost;
	private Integer intranetVideoPort;
	private Integer intranetPhotoPort;
	private Integer intranetControlPort;
	private String internetHost;
	private Integer internetVideoPort;
	private Integer internetPhotoPort;
	private Integer internetControlPort;
	private String username;
	private String password;
	private Boolean rtspOverTCP;
	private Boolean rtspOverTCPOnInternet;
	private Boolean useLiveView;
	private Boolean useVideoConversion;
	private Boolean onPanorama;
	private Boolean enableAudio;
	private Boolean skipRtspFrames;
	private CameraModel cameraModel;
	private CameraControl cameraControl;
	private Boolean ownedBySystem;
	/**
	 * The current frame and its new-image flag are read and written only inside
	 * synchronized(lockCamera); the flag is raised by setBitmap and cleared by resetBitmap or
	 * setNewBitmap(false).
	 */
	private Bitmap bitmap;
	private boolean newBitmap;
	private Boolean useSSL;

	/**
	 * Optional per-camera size overrides; the width and height getters use a stored value only
	 * when it is above zero, otherwise they fall back to the model's defaults.
	 */
	private CameraDimension photoDimension;
	private CameraDimension videoDimension;
	
	/**
	 * Base constructor: the single video port given for each network is also copied into that
	 * network's photo and control ports, so a camera serving everything on one port needs no
	 * further setup, and separate ports are set afterwards through the setters. Flags start with
	 * RTSP over TCP off on the intranet and on for the internet, panorama on, and the rest off.
	 */
	public Camera(String name, String cameraModelName, String cameraControlName,
			String intranetHost, Integer intranetVideoPort,
			String internetHost, Integer internetVideoPort,
			String username, String password) {
		
		// Rebuilds the lock around this instance, discarding the one created by the field
		// initializer.
		lockCamera = new LockUtils(this)	;
		
		this.name = name;
		description = ""; // Can be reset by setter
		this.intranetHost = intranetHost;
		this.intranetVideoPort = intranetVideoPort;
		this.intranetPhotoPort = intranetVideoPort;
		this.intranetControlPort = intranetVideoPort;

		this.internetHost = internetHost;
		this.internetVideoPort = internetVideoPort;
		this.internetPhotoPort = internetVideoPort;
		this.internetControlPort = internetVideoPort;

		this.username = username;
		this.password = password;
		this.rtspOverTCP = false;
		this.rtspOverTCPOnInternet = true;
		this.useLiveView = false;
		this.useVideoConversion = false ;
		this.onPanorama = true ;
		this.enableAudio = false; 
		this.skipRtspFrames = false; 
		// An unknown name leaves the model or control null; the URL getters then log and return an
		// empty string rather than throwing, and the size getters return 640 by 480.
		this.cameraModel = CameraModelList.getInstanceModelByName(cameraModelName);
		this.cameraControl = CameraControlList.getInstanceControlByName(cameraControlName);
		ownedBySystem = false;
		bitmap = null;
		newBitmap = false;
		
		// SSL can be set with Public Setter
		useSSL = false ;

		Logger.debug(TAG, "Camera "+ name + " "+intranetHost + ":" + intranetVideoPort) ;
		Logger.debug(TAG, "Camera "+ name + " "+ username) ;
	}
	
	/**
	 * Same as the base constructor but overrides the intranet RTSP-over-TCP flag; the internet
	 * flag keeps its default of true.
	 */
	public Camera(String name, String cameraModelName, String cameraControlName,
			String intranetHost, Integer intranetVideoPort,
			String internetHost, Integer internetVideoPort,
			String username, String password, Boolean rtspOverTCP) {
		this(name, cameraModelName, cameraControlName,
				intranetHost, intranetVideoPort,
				internetHost, internetVideoPort,
				username, password);
		this.rtspOverTCP = rtspOverTCP;
		Logger.debug(TAG, "Camera "+ name + " "+intranetHost + ":" + intranetVideoPort + " - "+ rtspOverTCP) ;
	}
	
	/**
	 * For a camera reachable by one address: the internet host and port are passed as both the
	 * intranet and internet values, so both modes resolve to the same endpoint unless Config
	 * supplies an instance IP.
	 */
	public Camera(String name, String cameraModelName, String cameraControlName,
			String internetHost, Integer internetVideoPort,
			String username, String password, Boolean rtspOverTCP) {
		this(name, cameraModelName, cameraControlName,
				internetHost, internetVideoPort,
				internetHost, internetVideoPort,
				username, password);
		this.rtspOverTCP = rtspOverTCP;
		Logger.debug(TAG, "Camera "+ name + " "+intranetHost + ":" + intranetVideoPort) ;
	}
	
	/*
	 *  Getter Setter Definition
	 */
	
	public Integer getIntranetPhotoPort() {
		return this.intranetPhotoPort;
	}

	/**
	 * The Integer overload stores the value as given, null included; this port must be non-null by
	 * the time replaceKeywords formats it.
	 */
	public void setIntranetPhotoPort(Integer intranetPhotoPort) {
		Config.setConfigurationHasChanged("Camera IntranetPhotoPort", true);
		this.intranetPhotoPort = intranetPhotoPort;
	}

	/**
	 * Config is flagged as changed before parsing, so a non-numeric or null string such as "abc"
	 * still marks the configuration as changed while the stored port keeps its previous value.
	 */
	public void setIntranetPhotoPort(String intranetPhotoPortStr) {
		Config.setConfigurationHasChanged("Camera IntranetPhotoPort", true);
		try {
			this.intranetPhotoPort = Integer.parseInt(intranetPhotoPortStr);
		} catch (Exception e) {
			//Do nothing
		}
	}

	public Integer getInternetPhotoPort() {
		return this.internetPhotoPort;
	}

	public void setInternetPhotoPort(Integer internetPhotoPort) {
		Config.setConfigurationHasChanged("Camera InternetPhotoPort", true);
		this.internetPhotoPort = internetPhotoPort;
	}

	/**
	 * Same parse-and-ignore behaviour as the intranet string overload: bad input raises the change
	 * flag but leaves the port as it was.
	 */
	public void setInternetPhotoPort(String internetPhotoPortStr) {
		Config.setConfigurationHasChanged("Camera InternetPhotoPort", true);
		try {
			this.internetPhotoPort = Integer.parseInt(internetPhotoPortStr);
		} catch (Exception e) {
			//Do nothing
		}
	}

	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		Config.setConfigurationHasChanged("Camera Name", true);
		this.name = name;
	}
	
	public CameraModel getCameraModel() {
		return cameraModel;
	}

	/**
	 * Looks the model up by name; an unknown name stores null instead of keeping the previous
	 * model, and the change flag is raised either way.
	 */
	public void setCameraModel(String cameraModelName) {
		Config.setConfigurationHasChanged("Camera CameraModel", true);
		this.cameraModel = CameraModelList.getInstanceModelByName(cameraModelName);
		if (this.cameraModel == null) {
			Logger.debug(TAG, "Model Name Not found :" + cameraModelName) ;
 		}
	}

	public void setCameraModel(CameraModel cameraModel) {
		Config.setConfigurationHasChanged("Camera CameraModel", true);
		this.cameraModel = cameraModel;
	}
	
	public CameraControl getCameraControl() {
		return cameraControl;
	}

	/**
	 * Same lookup rule as setCameraModel(String): an unknown control name replaces the current
	 * control with null.
	 */
	public void setCameraControl(String cameraControlName) {
		Config.setConfigurationHasChanged("Camera CameraControl", true);
		this.cameraControl = CameraControlList.getInstanceControlByName(cameraControlName);
		if (this.cameraControl == null) {
			Logger.debug(TAG, "Control Name Not found :" + cameraControlName) ;
		}
	}

	public void setCameraControl(CameraControl cameraControl) {
		Config.setConfigurationHasChanged("Camera CameraControl", true);
		this.cameraControl = cameraControl;
	}

	public String getIntranetHost() {
		return this.intranetHost;
	}

	public void setIntranetHost(String intranetHost) {
		Config.setConfigurationHasChanged("Camera IntranetHost", true);
		this.intranetHost = intranetHost;
	}

	public Integer getIntranetVideoPort() {
		return this.intranetVideoPort;
	}

	/**
	 * Parse failures are swallowed, so the video port keeps its old value while Config is still
	 * flagged as changed.
	 */
	public void setIntranetVideoPort(String intranetPortStr) {
		Config.setConfigurationHasChanged("Camera IntranetVideoPort", true);
		try{
			this.intranetVideoPort = Integer.parseInt(intranetPortStr);
		} catch (Exception e) {
			//Do nothing
		}
	}
	
	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		Config.setConfigurationHasChanged("Camera Username", true);
		this.username = username;
	}
	
	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		Config.setConfigurationHasChanged("Camera Password", true);
		this.password = password;
	}
	
	private String replaceKeywords(String url, CameraPortType cameraPortType, boolean internet) {
		
		String address = internetHost ;
		String host = intranetHost;
		// A non-empty instance IP from Config overrides both hosts, so intranet and internet URLs
		// then share that address; the returned value must be non-null because length() is called
		// on it directly.
		if (Config.getInstanceIpAddress().length() > 0) {
			address = Config.getInstanceIpAddress();
			host = Config.getInstanceIpAddress();
		}
		
		// Every port field used by the chosen branch must be non-null, since toString() is called
		// on each one unconditionally, even when the template lacks that token.
		if (internet) {
			url = url.replaceAll(HOST_REPLACE, address)
					 .replaceAll(HOSTNAME_REPLACE, address)
					 .replaceAll(PARAM_PORT_REPLACE, internetControlPort.toString())
					 .replaceAll(CONTROL_PORT_REPLACE, internetControlPort.toString())
					 .replaceAll(VIDEO_PORT_REPLACE, internetVideoPort.toString())
					 .replaceAll(PHOTO_PORT_REPLACE, internetPhotoPort.toString());
			// Only the generic {port} depends on the requested port type; for example a
			// CAMERA_CONTROL_PORT request on internet with internetControlPort 81 turns
			// {host}:{port} into host:81, while a {videoport} in the same template still gets
			// internetVideoPort.
			if ( cameraPortType.equals(CameraPortType.CAMERA_CONTROL_PORT) ) 
				url = url.replaceAll(PORT_REPLACE, internetControlPort.toString());
			else if ( cameraPortType.equals(CameraPortType.CAMERA_VIDEO_PORT)) 
				url = url.replaceAll(PORT_REPLACE, internetVideoPort.toString());
			else if ( cameraPortType.equals(CameraPortType.CAMERA_PHOTO_PORT)) 
				url = url.replaceAll(PORT_REPLACE, internetPhotoPort.toString());
			else
				url = url.replaceAll(PORT_REPLACE, internetVideoPort.toString());
			
		} else {
			url = url.replaceAll(HOST_REPLACE, host)
					 .replaceAll(HOSTNAME_REPLACE, host)
					 .replaceAll(PARAM_PORT_REPLACE, intranetControlPort.toString())
					 .replaceAll(CONTROL_PORT_REPLACE, intranetControlPort.toString())
					 .replaceAll(VIDEO_PORT_REPLACE, intranetVideoPort.toString())
					 .replaceAll(PHOTO_PORT_REPLACE, intranetPhotoPort.toString());
			if ( cameraPortType == CameraPortType.CAMERA_CONTROL_PORT) 
				url = url.replaceAll(PORT_REPLACE, intranetControlPort.toString());
			else if ( cameraPortType.equals(CameraPortType.CAMERA_VIDEO_PORT)) 
				url = url.replaceAll(PORT_REPLACE, intranetVideoPort.toString());
			else if ( cameraPortType.equals(CameraPortType.CAMERA_PHOTO_PORT)) 
				url = url.replaceAll(PORT_REPLACE, intranetPhotoPort.toString());
			else
				url = url.replaceAll(PORT_REPLACE, intranetVideoPort.toString());

		}
		// Credentials go through Matcher.quoteReplacement so a dollar sign or backslash in a
		// password is inserted literally instead of being read as a group reference. {dummy} and
		// {timestamp} each read the clock separately, so the two values can differ by a
		// millisecond; {random} becomes a number from 0 to 999.
		url = url.replaceAll(USERNAME_REPLACE, Matcher.quoteReplacement(username))
				.replaceAll(USER_REPLACE, Matcher.quoteReplacement(username))
				.replaceAll(PASSWORD_REPLACE, Matcher.quoteReplacement(password))
				.replaceAll(PASS_REPLACE, Matcher.quoteReplacement(password))
				.replaceAll(DUMMY_REPLACE, String.valueOf(System.currentTimeMillis()))
				.replaceAll(TIMESTAMP_REPLACE, String.valueOf(System.currentTimeMillis()))
				.replaceAll(RANDOM_REPLACE, String.valueOf((new Random()).nextInt(1000)));
		
		// Runs after substitution and rewrites every literal http: occurrence, including any
		// inside query parameters; an existing https: is untouched because it does not contain
		// http:. useSSL must be non-null for the unboxing.
		if ( useSSL ) {
			// Convert to https
			url = url.replace("http:", "https:");
		}
		
		return url;
	}
	
	/**
	 * Builds the URL the local RTSP proxy is reached on: the host becomes localhost and {port}
	 * becomes the proxy's SERVERPORT whatever the camera ports are. Only host, port, credential
	 * and {dummy} tokens are filled; {timestamp}, {random} and the specific port tokens stay
	 * literal, and no https rewrite is applied.
	 */
	private String replaceKeywordsProxy(String url) {
		
		String address = "localhost";
		
		url = url.replaceAll(HOST_REPLACE, address)
				 .replaceAll(HOSTNAME_REPLACE, address)
				 .replaceAll(PORT_REPLACE, RTSPProxy.SERVERPORT.toString())
				 .replaceAll(USERNAME_REPLACE, Matcher.quoteReplacement(username))
				 .replaceAll(USER_REPLACE, Matcher.quoteReplacement(username))
				 .replaceAll(PASSWORD_REPLACE, Matcher.quoteReplacement(password))
				 .replaceAll(PASS_REPLACE, Matcher.quoteReplacement(password))
				 .replaceAll(DUMMY_REPLACE, String.valueOf(System.currentTimeMillis()));
		
		return url;
	}
	
	/**
	 * The video and photo URL getters share one shape: resolve the model's template with the
	 * matching port type, or log and return an empty string when no model is set, which the prefix
	 * checks below then treat as matching nothing.
	 */
	public String getVideoUrl(boolean internet) {
		if (cameraModel != null)
			return replaceKeywords(cameraModel.getCameraVideoUrls().getUrl(), CameraPortType.CAMERA_VIDEO_PORT, internet);
		else {
			Logger.debug(TAG, "camera model is NULL") ;
			return "" ;
		}
	}

	/**
	 * Always uses the video template, so the proxy URL carries the camera's video path and
	 * credentials but points at the local proxy.
	 */
	public String getProxyUrl() {
		if (cameraModel != null)
			return replaceKeywordsProxy(cameraModel.getCameraVideoUrls().getUrl());
		else {
			Logger.debug(TAG, "camera model is NULL") ;
			return "" ;
		}
	}

	public String getVideoInitUrl(boolean internet) {
		if (cameraModel != null)
			return replaceKeywords(cameraModel.getCameraVideoUrls().getInitUrl(), CameraPortType.CAMERA_VIDEO_PORT, internet);
		else {
			Logger.debug(TAG, "camera model is NULL") ;
			return "" ;
		}
	}

	/**
	 * Two-step lookup: control picks a CameraControlURL (reboot and reset directly, the move, zoom
	 * and focus actions through getCameraMove(), which may be absent), then startStop picks its
	 * start or stop template. Any missing piece, or an enum value outside the handled ones, yields
	 * an empty string; only a found template is resolved against the control port.
	 */
	public String getControlUrl(boolean internet, ControlEnum control, ControlEnum startStop) {
		
		String url = "";
				
		if (cameraControl != null) {
			CameraControlURL currentURL = null;
			// control must be non-null, as switching on a null enum throws.
			switch (control) {
			case REBOOT:
				currentURL = cameraControl.getCameraReboot();
				break;
			case RESET:
				currentURL = cameraControl.getCameraReset();
				break;
			case HOME:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraHome();
				break;
			case UP:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraUp();
				break;
			case DOWN:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraDown();
				break;
			case LEFT:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraLeft();
				break;
			case RIGHT:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraRight() ;
				break;
			case ZOOM_IN:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraZoomIn() ;
				break;
			case ZOOM_OUT:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraZoomOut() ;
				break;
			case FOCUS_FAR:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraFocusFar() ;
				break;
			case FOCUS_NEAR:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraFocusNear() ;
				break;
			default:
				Logger.debug(TAG, "Nothing found for : " + control + "/" + startStop) ;
				return url;
			}

			if (currentURL != null) {
				String middleUrl = null;
				// Only START and STOP are accepted as the second argument; passing a movement
				// value here falls to default and returns an empty string.
				switch (startStop) {
				case START:
					middleUrl = currentURL.getStartUrl();
					break;
				case STOP:
					middleUrl = currentURL.getStopUrl();
					break;
				default:
					Logger.debug(TAG, "Nothing found for START / STOP : " + startStop) ;
					return url;
				}
				if (middleUrl != null) {
					url = replaceKeywords(middleUrl, CameraPortType.CAMERA_CONTROL_PORT, internet);
				}
			} else {
				Logger.debug(TAG, "Nothing found for : " + control + "/" + startStop) ;
			}
		} else {
			Logger.debug(TAG, "camera model is NULL") ;
		}
		
		return url;
	}
	
	/**
	 * Mirrors the lookup of getControlUrl but only reports whether a start or stop template exists
	 * and is non-empty; placeholders are not resolved, and missing control configuration gives
	 * false.
	 */
	public Boolean isMoveEnable (ControlEnum control) {
		
		Boolean isEnabled = false;
				
		if (cameraControl != null) {
			CameraControlURL currentURL = null;
			switch (control) {
			case REBOOT:
				currentURL = cameraControl.getCameraReboot();
				break;
			case RESET:
				currentURL = cameraControl.getCameraReset();
				break;
			case HOME:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraHome();
				break;
			case UP:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraUp();
				break;
			case DOWN:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraDown();
				break;
			case LEFT:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraLeft();
				break;
			case RIGHT:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraRight() ;
				break;
			case ZOOM_IN:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraZoomIn() ;
				break;
			case ZOOM_OUT:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraZoomOut() ;
				break;
			case FOCUS_FAR:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraFocusFar() ;
				break;
			case FOCUS_NEAR:
				if (cameraControl.getCameraMove() != null) currentURL = cameraControl.getCameraMove().getCameraFocusNear() ;
				break;
			default:
				return isEnabled;
			}

			if (currentURL != null) {
				String middleUrl = currentURL.getStartUrl();
				if (middleUrl != null && !middleUrl.equals("")) {
					isEnabled = true; 
				} else {
					middleUrl = currentURL.getStopUrl();
					if (middleUrl != null && !middleUrl.equals("")) {
						isEnabled = true; 
					}
				}
			}
		} 

		return isEnabled;
	}

	/**
	 * Reboot shortcuts for getControlUrl; each returns an empty string when the control has no
	 * reboot template.
	 */
	public String getRebootStartUrl(boolean internet) {
		return getControlUrl(internet, ControlEnum.REBOOT, ControlEnum.START);
	}

	public String getRebootStopUrl(boolean internet) {
		return getControlUrl(internet, ControlEnum.REBOOT, ControlEnum.STOP);
	}
	
	/**
	 * Width precedence: an override above zero, then the model's video default, then 640; for
	 * example an override width of 0 with a model width of 1280 returns 1280.
	 */
	public Integer getVideoWidth() {
		if ( this.videoDimension != null && this.videoDimension.getWidth() > 0 )
			return this.videoDimension.getWidth();
		else 
			if ( cameraModel != null )
				return cameraModel.getCameraVideoUrls().getWidth(); // From Model
			else {
				Logger.debug(TAG, "camera model is NULL") ;
				return 640;
				} 
	}

	/**
	 * Same precedence as getVideoWidth, with 480 as the last fallback.
	 */
	public Integer getVideoHeight() {
		if ( this.videoDimension != null && this.videoDimension.getHeight() > 0 )
			return this.videoDimension.getHeight();
		else 
			if ( cameraModel != null )
				return cameraModel.getCameraVideoUrls().getHeight(); // From Model
			else {
				Logger.debug(TAG, "camera model is NULL") ;
				return 480;
			}
	}

	public String getPhotoUrl(boolean internet) {
		if (cameraModel != null)
			return replaceKeywords(cameraModel.getCameraPhotoUrls().getUrl(), CameraPortType.CAMERA_PHOTO_PORT, internet);
		else {
			Logger.debug(TAG, "camera model is NULL") ;
			return "" ;
		}
	}

	public String getPhotoInitUrl(boolean internet) {
		if (cameraModel != null)
			return replaceKeywords(cameraModel.getCameraPhotoUrls().getInitUrl(), CameraPortType.CAMERA_PHOTO_PORT, internet);
		else {
			Logger.debug(TAG, "camera model is NULL") ;
			return "" ;
		}
	}

	/**
	 * Photo sizes follow the video rule but read the photo override and the model's photo
	 * defaults.
	 */
	public Integer getPhotoWidth() {
		if ( this.photoDimension != null && this.photoDimension.getWidth() > 0 )
			return this.photoDimension.getWidth();
		else 
			if ( cameraModel != null )
				return cameraModel.getCameraPhotoUrls().getWidth(); // From Model
			else {
				Logger.debug(TAG, "camera model is NULL") ;
				return 640;
				} 
	}

	public Integer getPhotoHeight() {
		if ( this.photoDimension != null && this.photoDimension.getHeight() > 0 )
			return this.photoDimension.getHeight();
		else 
			if ( cameraModel != null )
				return cameraModel.getCameraPhotoUrls().getHeight(); // From Model
			else {
				Logger.debug(TAG, "camera model is NULL") ;
				return 480;
			}
	}

	public String getInternetHost() {
		return this.internetHost;
	}

	public void setInternetHost(String internetHost) {
		Config.setConfigurationHasChanged("Camera InternetHost", true);
		this.internetHost = internetHost;
	}

	public Integer getInternetVideoPort() {
		return this.internetVideoPort;
	}

	public void setInternetVideoPort(String internetVideoPortStr) {
		Config.setConfigurationHasChanged("Camera InternetVideoPort", true);
		try {
			this.internetVideoPort = Integer.parseInt(internetVideoPortStr);
		} catch (Exception e) {
			//Do nothing
		}
	}

	/**
	 * Classification is by the prefix of the fully resolved URL, so it follows the internet flag
	 * and useSSL; an empty URL from a missing model gives false.
	 */
	public boolean isPhotoRtsp(boolean internet) {
		if (this.getPhotoUrl(internet).startsWith("rtsp://")) {
			return true;
		}
		
		return false;
	}

	public boolean isPhotoThruVideoRtsp(boolean internet) {
		String url = this.getPhotoUrl(internet) ;
		if ( StringsUtils.isEmpty(url) ) {
			url = this.getVideoUrl(internet) ;
		}
		if(url.startsWith("rtsp://"))
			return true;
		
		return false;
	}

	/**
	 * Only the reboot START URL is probed, so the answer reflects that URL alone; with no reboot
	 * template the empty result gives false.
	 */
	public boolean isControlHttps(boolean internet) {
		if (this.getControlUrl(internet, ControlEnum.REBOOT, ControlEnum.START).startsWith("https://")) {
			return true;
		}
		
		return false;
	}

	public boolean isPhotoHttps(boolean internet) {
		if (this.getPhotoUrl(internet).startsWith("https://")) {
			return true;
		}

		return false;
	}
	
	public boolean isVideoRtsp(boolean internet) {
		if (this.getVideoUrl(internet).startsWith("rtsp://")) {
			return true;
		}
		
		return false;
	}

	public boolean isVideoHttps(boolean internet) {
		if (this.getVideoUrl(internet).startsWith("https://")) {
			return true;
		}
		return false;
	}

	/**
	 * Two separate TCP flags: rtspOverTCP comes from the constructors' optional argument, while
	 * rtspOverTCPOnInternet defaults to true.
	 */
	public Boolean getRtspOverTCP() {
		return rtspOverTCP;
	}

	public void setRtspOverTCP(Boolean rtspOverTCP) {
		Config.setConfigurationHasChanged("Camera RtspOverTCP", true);
		this.rtspOverTCP = rtspOverTCP;
	}
	
	public Boolean getRtspOverTCPOnInternet() {
		return rtspOverTCPOnInternet;
	}

	public void setRtspOverTCPOnInternet(Boolean rtspOverTCPOnInternet) {
		Config.setConfigurationHasChanged("Camera RtspOverTCPOnInternet", true);
		this.rtspOverTCPOnInternet = rtspOverTCPOnInternet;
	}
	
	public Boolean getUseLiveView() {
		return useLiveView;
	}

	public void setUseLiveView(Boolean useLiveView) {
		Config.setConfigurationHasChanged("Camera UseLiveView", true);
		this.useLiveView = useLiveView;
	}

	public Boolean getUseVideoConversion() {
		return useVideoConversion;
	}

	public void setUseVideoConversion(Boolean useVideoConversion) {
		Config.setConfigurationHasChanged("Camera UseVideoConversion", true);
		this.useVideoConversion = useVideoConversion ;
	}

	public Boolean getEnableAudio() {
		return enableAudio;
	}

	public void setEnableAudio(Boolean enableAudio) {
		Config.setConfigurationHasChanged("Camera EnableAudio", true);
		this.enableAudio = enableAudio ;
	}

	public boolean isSnapshotEnabled(boolean internetMode) {
		if ( ! isVideoRtsp(internetMode) ) return true ;
		if ( useVideoConversion ) return true ;
		
		return false ;
	}
			
	public Integer getIntranetControlPort() {
		return this.intranetControlPort;
	}

	/**
	 * The control port string overloads ignore unparsable input the same way the video port
	 * setters do.
	 */
	public void setIntranetControlPort(String intranetControlPortStr) {
		Config.setConfigurationHasChanged("Camera IntranetControlPort", true);
		try {
			this.intranetControlPort = Integer.parseInt(intranetControlPortStr);
		} catch (Exception e) {
			//Do nothing
		}
	}

	public void setIntranetControlPort(Integer intranetControlPort) {
		Config.setConfigurationHasChanged("Camera IntranetControlPort", true);
		this.intranetControlPort = intranetControlPort;
	}
	
	public Integer getInternetControlPort() {
		return this.internetControlPort;
	}

	public void setInternetControlPort(String internetControlPortStr) {
		Config.setConfigurationHasChanged("Camera InternetControlPort", true);
		try {
			this.internetControlPort = Integer.parseInt(internetControlPortStr);
		} catch (Exception e) {
			//Do nothing
		}
	}
	
	public void setInternetControlPort(Integer internetControlPort) {
		Config.setConfigurationHasChanged("Camera InternetControlPort", true);
		this.internetControlPort = internetControlPort ;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		Config.setConfigurationHasChanged("Camera Description", true);
		this.description = description;
	}
	
	public Boolean getOwnedBySystem() {
		return this.ownedBySystem;
	}

	public void setOwnedBySystem(Boolean ownedBySystem) {
		Config.setConfigurationHasChanged("Camera OwnedBySystem", true);
		this.ownedBySystem = ownedBySystem;
	}

	public Boolean getSkipRtspFrames() {
		return this.skipRtspFrames;
	}

	public void setSkipRtspFrames(Boolean skipRtspFrames) {
		Config.setConfigurationHasChanged("Camera SkipRtspFrames", true);
		this.skipRtspFrames = skipRtspFrames;
	}

	public Boolean getOnPanorama() {
		return this.onPanorama ;
	}
	
	public void setOnPanorama(Boolean onPanorama ) {
		Config.setConfigurationHasChanged("Camera OnPanorama", true);
		this.onPanorama = onPanorama ;
	}
	
	public Bitmap getBitmap() {
		synchronized (lockCamera) {
			return this.bitmap;
		}
	}
	
	/**
	 * A null frame is ignored. With alwayReset the frame is stored and flagged new; without it the
	 * flag is raised only when no frame was held, so later frames replace the image and keep
	 * whatever flag value was there, for example false after setNewBitmap(false).
	 */
	public void setBitmap(Bitmap bm, boolean alwayReset) {
		synchronized (lockCamera) {
			if ( bm != null ) {
				if ( alwayReset ) {
					this.bitmap = bm;
					this.newBitmap = true;
					} else {
					if ( this.bitmap == null) {
						this.bitmap = bm ;
						this.newBitmap = true;
						} else {
						this.bitmap = bm;
						}
					}
				}
			}
	}
	
	/**
	 * Clears both frame and flag, so the next setBitmap call flags its frame as new even without
	 * alwayReset.
	 */
	public void resetBitmap() { 
		synchronized (lockCamera) {
			this.bitmap = null;
			this.newBitmap = false; 
		}
	}
	
	public boolean isNewBitmap() {
		synchronized (lockCamera) {
			return this.newBitmap;
		}
	}
	
	public void setNewBitmap(boolean newBitmap) {
		synchronized (lockCamera) {
			this.newBitmap = newBitmap;
		}
	}
	
	public Boolean getUseSSL() {
		return useSSL;
	}

	/**
	 * Unlike most setters here, setUseSSL and the dimension setters below do not call
	 * Config.setConfigurationHasChanged.
	 */
	public void setUseSSL(Boolean useSSL) {
		this.useSSL = useSSL;
	}
	

	/**
	 * The dimension getters return null when no override has been set; the size getters handle
	 * that by using the model's defaults.
	 */
	public CameraDimension getPhotoDimension() {
		return photoDimension;
	}

	public void setPhotoDimension(CameraDimension photoDimension) {
		this.photoDimension = photoDimension;
	}

	public CameraDimension getVideoDimension() {
		return videoDimension;
	}

	public void setVideoDimension(CameraDimension videoDimension) {
		this.videoDimension = videoDimension;
	}

	
}
