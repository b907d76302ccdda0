/*
 * Holds one camera found by a network search: the raw response bytes from one of three discovery
 * sources, the network settings parsed from them, and the stream settings worked out from them.
 * The two vendor result setters parse their bytes through FoscamResponse or HedenResponse, then
 * call the matching detect method to fill models, controls, ports and resolution, and finally
 * build the information text. The ONVIF path is split into separate calls: setOnVifAddress fills
 * the identity fields, and callers set manufacturer and model before detectOnVifModel.
 * setDescriptionFromOnVif and setInformationFromOnVif then snapshot whatever fields, stream URLs
 * and request counters are set at that moment.
 */
package org.syrovan.config;

import java.text.DecimalFormat;

import org.syrovan.onvif.Discovery;
import org.syrovan.onvif.FoscamResponse;
import org.syrovan.onvif.HedenResponse;
import org.syrovan.utils.IntegerUtils;
import org.syrovan.utils.Logger;
import org.syrovan.utils.StringsUtils;
import org.syrovan.utils.TestSocketUtils;

/**
 * Ip Camera class in Search List
 */
public class CameraFound {
    private static final String TAG = "CameraFound";
    /**
     * Defaults that replace a port still at 0. FOSCAM_RTSP_PORT_1 has the same value, 88, as
     * FOSCAM_HTTP_PORT. So in detectFoscam a successful probe on 88 makes 88 the RTSP port before
     * 554 is considered.
     */
    private static final int FOSCAM_HTTP_PORT = 88;
    private static final int FOSCAM_RTSP_PORT_1 = 88;
    private static final int FOSCAM_RTSP_PORT_2 = 554;
    private static final int HEDEN_HTTP_PORT = 80;
    private static final int HEDEN_RTSP_PORT = 554;

    /**
     * Request and authentication counters are never incremented in this class; they arrive through
     * their setters. setInformationFromOnVif reads them to print a success rate, so they must be
     * set before that call.
     */
    private int countRequest=0;
    private int countSuccess=0;
    private int countBasic=0;
    private int countDigest=0;

    /**
     * Starts as UNKNOWN and is switched by each of the three result setters; whichever of those
     * runs last decides the type.
     */
    private CameraFoundList.CameraFoundType cameraType=CameraFoundList.CameraFoundType.UNKNOWN;

    private byte[] foscamResult=null;
    private byte[] hedenResult=null;
    private byte[] onVifResult=null;

    private String onVifKey;
    private String onVifAddress;
    private String id="";
    private String name="";
    private String description="";
    private String ipAddress="";
    private String username;
    private String password;
    private String subnet="";
    private String gateway="";
    private String dns1="";
    private String dns2="";
    private String firmwareVersion="";
    private String version1="";
    private String manufacturer="";
    private String model="";
    /**
     * Port parsed from a vendor response. detectFoscam and detectHeden copy it into httpVideoPort
     * and httpPhotoPort, with 0 meaning "use the vendor default". onVifPort is kept apart and
     * comes from the ONVIF address.
     */
    private Integer port = 0;
    private Integer onVifPort = 0;
    private Integer httpPhotoPort=0;
    private Integer httpVideoPort=0;
    private Integer rtspVideoPort=0;
    /**
     * Stays null until one of the builders runs or setInformation is called.
     */
    private String information;
    /**
     * Resolution is kept as text, and an empty string means unknown. The detect methods fill only
     * empty values, and getWidthInteger/getHeightInteger parse them for numeric use.
     */
    private String width="";
    private String height="";

    /**
     * Stream URLs are set only by callers and appear only in the text built by
     * setInformationFromOnVif.
     */
    private String httpVideoStream="";
    private String rtspVideoStream="";
    private String httpPhotoStream="";

    /**
     * Entries from CameraModelList and CameraControlList; an empty string means that kind of
     * stream was not identified. The builders add their "HTTP Model" or "RTSP Model" lines only
     * when these are non-empty.
     */
    private String httpModel="";
    private String rtspModel="";

    private String httpControl="";
    private String rtspControl="";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Replaces the description written by setOnVifAddress with one that adds manufacturer and
     * model. Those two are known only after callers set them, so this belongs after those setters.
     */
    public void setDescriptionFromOnVif()
    {
        this.description="ID:"+id+" - FW : "+firmwareVersion+" - V1 :"+version1+ " - Manufacturer :"+manufacturer+ " - Model : "+model;
    }
    public byte[] getFoscamResult() {
        return foscamResult;
    }

    /**
     * Parsing happens before detectFoscam because detection reads firmwareVersion, ipAddress and
     * port. The information text is built after detection so that it includes the resolution and
     * models detection fills in. Unlike setHedenResult, this leaves username, password and dns2
     * untouched.
     */
    public void setFoscamResult(byte[] foscamResult) {
        this.foscamResult = foscamResult;
        this.cameraType= CameraFoundList.CameraFoundType.FOSCAM;
        FoscamResponse response=new FoscamResponse();
        this.id=response.getID(foscamResult);
        this.name=response.getName(foscamResult);
        this.ipAddress=response.getIP(foscamResult);
        this.port=response.getPort(foscamResult);
        this.subnet=response.getSubnetMask(foscamResult);
        this.gateway=response.getGateway(foscamResult);
        this.dns1=response.getDns(foscamResult);
        this.version1=response.getVersion1(foscamResult);
        this.firmwareVersion=response.getVersion2(foscamResult);
        this.description="ID:"+id+" - FW : "+firmwareVersion+" - V1 :"+version1;
        // The boolean result is ignored. When the firmware matches no branch, models and
        // resolution keep their earlier values (empty by default), so the W/H, HTTP and RTSP parts
        // are left out of the information text.
        detectFoscam();

        // toString is called on port, so the parsed port must be non-null here.
        this.information="Address:"+this.ipAddress+" - Port: "+this.port.toString()+" - Subnet :"+this.subnet+" - Gateway :"+this.gateway+" - Dns: "+dns1;
        // Either value being non-empty is enough to add the W/H part. After a successful
        // detectFoscam both are always filled.
        if (StringsUtils.isNotEmpty(this.width)||StringsUtils.isNotEmpty(this.height))
        {

            this.information=this.information+" - W/H :"+this.width+"/"+this.height;
        }
        if (StringsUtils.isNotEmpty(httpModel))
        {
            this.information=this.information+"\r\n";
            this.information=this.information+"HTTP Model : "+httpModel+"("+httpVideoPort+")/"+httpControl+"("+httpPhotoPort+")";
        }
        if (StringsUtils.isNotEmpty(rtspModel))
        {
            this.information=this.information+"\r\n";
            // The RTSP line prints httpPhotoPort after the control name, just as the HTTP line
            // does.
            this.information=this.information+"RTSP Model : "+rtspModel+"("+rtspVideoPort+")/"+rtspControl+"("+httpPhotoPort+")";
        }

    }

    public byte[] getHedenResult() {
        return hedenResult;
    }

    public void setHedenResult(byte[] hedenResult) {
        this.hedenResult = hedenResult;
        this.cameraType= CameraFoundList.CameraFoundType.HEDEN;
        HedenResponse response=new HedenResponse();
        this.id=response.getID(hedenResult);
        this.name=response.getName(hedenResult);
        this.ipAddress=response.getIP(hedenResult);
        this.port=response.getPort(hedenResult);
        this.subnet=response.getSubnetMask(hedenResult);
        this.gateway=response.getGateway(hedenResult);
        this.dns1=response.getDns1(hedenResult);
        this.dns2=response.getDns2(hedenResult);
        String s=response.getUsername(hedenResult);
        // Credentials are overwritten only with non-empty values, so a username or password set
        // earlier survives a response that leaves them blank.
        if (s!=null&&s.length()>0){this.username=s;}
        s=response.getPassword(hedenResult);
        if (s!=null&&s.length()>0){this.password=s;}
        this.version1=response.getVersion1(hedenResult);
        this.firmwareVersion=response.getVersion2(hedenResult);
        this.description="ID:"+id+" - FW : "+firmwareVersion+" - V1 :"+version1;
        // detectHeden always sets httpModel, so the HTTP Model line always appears. rtspModel is
        // never set on this path, so the RTSP line shows only if a caller set it beforehand.
        detectHeden();
        this.information="Address:"+this.ipAddress+" - Port: "+this.port.toString()+" - Subnet :"+this.subnet+" - Gateway :"+this.gateway+" - Dns: "+dns1+"/"+dns2;
        if (StringsUtils.isNotEmpty(this.width)||StringsUtils.isNotEmpty(this.height))
        {
            this.information=this.information+" - W/H :"+this.width+"/"+this.height;
        }

        if (StringsUtils.isNotEmpty(httpModel))
        {
            this.information=this.information+"\r\n";
            this.information=this.information+"HTTP Model : "+httpModel+"("+httpVideoPort+")/"+httpControl+"("+httpPhotoPort+")";
        }
        if (StringsUtils.isNotEmpty(rtspModel))
        {
            this.information=this.information+"\r\n";
            this.information=this.information+"RTSP Model : "+rtspModel+"("+rtspVideoPort+")/"+rtspControl+"("+httpPhotoPort+")";
        }

    }

    public byte[] getOnVifResult() {
        return onVifResult;
    }

    /**
     * Only records the bytes and the type; nothing is parsed here. The ONVIF fields come from
     * setOnVifAddress and the plain setters instead.
     */
    public void setOnVifResult(byte[] onVifResult) {
        this.onVifResult = onVifResult;
        this.cameraType= CameraFoundList.CameraFoundType.ONVIF;

    }

    public String getOnVifKey() {
        return onVifKey;
    }

    public void setOnVifKey(String onVifKey) {
        this.onVifKey = onVifKey;
    }

    public String getOnVifAddress() {
        return onVifAddress;
    }

    public void setOnVifAddress(String onVifAddress) {
        this.onVifAddress = onVifAddress;

        // 402686060_http://[::203.0.113.22]:80
        String full =Discovery.getHttpHostPort(onVifAddress);
        // The host part becomes id, name and ipAddress at once, so all three hold the same text
        // after this call. The port part is parsed into onVifPort, and full is used only in the
        // description.
        String s=Discovery.getHttpHost(onVifAddress);
        String s1 =Discovery.getHttpPort(onVifAddress);
        id=s;
        name=s;
        ipAddress =s;
        onVifPort=IntegerUtils.parse(Discovery.getHttpPort(onVifAddress));
        description="ID:"+id+" - host Port:"+full+" - Port:"+s1;

    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getOnVifPort() {
        return onVifPort;
    }

    public void setOnVifPort(Integer onVifPort) {
        this.onVifPort = onVifPort;
    }

    public String getSubnet() {
        return subnet;
    }

    public void setSubnet(String subnet) {
        this.subnet = subnet;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDns1() {
        return dns1;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getVersion1() {
        return version1;
    }

    public void setVersion1(String version1) {
        this.version1 = version1;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDns2() {
        return dns2;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public CameraFoundList.CameraFoundType getCameraType() {
        return cameraType;
    }

    /**
     * Overrides the type chosen by a result setter; calling any result setter afterwards sets it
     * again.
     */
    public void setCameraType(CameraFoundList.CameraFoundType cameraType) {
        this.cameraType = cameraType;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public void setInformationFromOnVif()
    {
        Logger.debug(TAG, "setInformation");
        // Unlike the vendor builders, this prints httpVideoPort and rtspVideoPort rather than
        // port. It therefore shows 0 for any port that neither detectOnVifModel nor a caller has
        // set.
        this.information="Address:"+this.ipAddress+" - Ports: "+this.httpVideoPort.toString()+" & "+this.rtspVideoPort.toString()+" - Subnet :"+this.subnet+" - Gateway :"+this.gateway+" - Dns: "+dns1+"/"+dns2;
        if (StringsUtils.isNotEmpty(this.width)||StringsUtils.isNotEmpty(this.height))
        {
            this.information=this.information+" - W/H :"+this.width+"/"+this.height;
        }

        if (StringsUtils.isNotEmpty(this.httpPhotoStream))
        {
            this.information=this.information+"\r\n";
            this.information=this.information+"JPG : "+this.httpPhotoStream;
        }
        if (StringsUtils.isNotEmpty(this.httpVideoStream))
        {
            this.information=this.information+"\r\n";
            this.information=this.information+"MJPG : "+this.httpVideoStream;
        }

        if (StringsUtils.isNotEmpty(this.rtspVideoStream))
        {
            this.information=this.information+"\r\n";
            this.information=this.information+"RTSP : "+this.rtspVideoStream;
        }
        if (StringsUtils.isNotEmpty(httpModel))
        {
            this.information=this.information+"\r\n";
            this.information=this.information+"HTTP Model : "+httpModel+"("+httpVideoPort+")/"+httpControl+"("+httpPhotoPort+")";
        }
        if (StringsUtils.isNotEmpty(rtspControl))
        {
            this.information=this.information+"\r\n";
            this.information=this.information+"RTSP Model : "+rtspModel+"("+rtspVideoPort+")/"+rtspControl+"("+httpPhotoPort+")";
        }

        this.information=this.information+"\r\n";
        // The rate defaults to 100 when no requests were counted, which avoids dividing by zero.
        // For example, 7 successes out of 9 gives 77.777…, printed as "77.78". Nothing clamps the
        // result, so a success count above the request count prints more than 100.
        float rate=100;
        if (this.countRequest>0) {
            rate=((float) this.countSuccess) *100/((float) this.countRequest);
        }
        // "#.##" keeps at most two decimals and drops trailing zeros, so 75.0 prints as "75". The
        // separator follows the default locale, so it may be a comma.
        DecimalFormat df = new DecimalFormat("#.##");
        String delta =df.format(rate);
        this.information=this.information+"Requests :"+delta+"% - "+
                "("+this.countSuccess+"/"+this.countRequest+")";
        // Each authentication count is appended only when it is positive.
        if (this.countBasic>0)
        {
            this.information=this.information+" - "+
                    "Basic Authentication :"+this.countBasic;

        }
        if (this.countDigest>0)
        {
            this.information=this.information+" - "+
                    "Digest Authentication :"+this.countDigest;

        }

    }

    public Integer getHttpVideoPort() {
        return httpVideoPort;
    }

    public void setHttpVideoPort(Integer httpVideoPort) {
        this.httpVideoPort = httpVideoPort;
    }

    public Integer getRtspVideoPort() {
        return rtspVideoPort;
    }

    public void setRtspVideoPort(Integer rtspVideoPort) {
        this.rtspVideoPort = rtspVideoPort;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * Passes 640 as the second argument to IntegerUtils.parse, and getHeightInteger passes 480.
     * These equal the low-resolution defaults the detect methods write.
     */
    public int getWidthInteger() {
        return IntegerUtils.parse(width,640);
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
    public int getHeightInteger() {
        return IntegerUtils.parse(height,480);
    }

    public String getHttpVideoStream() {
        return httpVideoStream;
    }

    public void setHttpVideoStream(String httpVideoStream) {
        this.httpVideoStream = httpVideoStream;
    }

    public String getRtspVideoStream() {
        return rtspVideoStream;
    }

    public void setRtspVideoStream(String rtspVideoStream) {
        this.rtspVideoStream = rtspVideoStream;
    }

    public String getHttpPhotoStream() {
        return httpPhotoStream;
    }

    public void setHttpPhotoStream(String httpPhotoStream) {
        this.httpPhotoStream = httpPhotoStream;
    }

    /**
     * Tests model substrings in a fixed order, and the first match wins; indexOf is
     * case-sensitive. The specific FI9828/FI9805/FI9803/FI9816 checks therefore come before the
     * broader "FI98" test: "FI9803P" takes the FI9803 branch, while "FI9821" falls to "FI98".
     * Returns false, changing nothing, when model or manufacturer is null or no substring matches.
     * Within a branch, only ports still at 0 and empty width or height are replaced, so values set
     * by callers are kept.
     */
    public boolean detectOnVifModel()
    {
        if ((model!=null)&&(manufacturer!=null))
        {
            if (this.model.indexOf("FI9828")>=0) {
                this.httpModel = CameraModelList.FOSCAM_720;
                this.httpControl = CameraControlList.FOSCAM_HD_PTZ;
                this.rtspModel = CameraModelList.FOSCAM_RTSPMAIN;
                this.rtspControl = CameraControlList.FOSCAM_HD_PTZ;
                if (this.httpVideoPort == 0) {
                    this.httpVideoPort = FOSCAM_HTTP_PORT;
                }
                if (this.rtspVideoPort == 0) {
                    this.rtspVideoPort = FOSCAM_RTSP_PORT_1;
                }
                // The photo port follows the video port. For example, a caller-set httpVideoPort
                // of 8080 gives httpPhotoPort 8080; otherwise both end up 88.
                if (this.httpPhotoPort == 0) {
                    this.httpPhotoPort = this.httpVideoPort;
                }
                if (this.httpPhotoPort == 0) {
                    this.httpPhotoPort = FOSCAM_HTTP_PORT;
                }
                if (StringsUtils.isEmpty(this.width)) {
                    this.width = "1280";
                }
                if (StringsUtils.isEmpty(this.height)) {
                    this.height = "720";
                }
            } else if (this.model.indexOf("FI9805")>=0) {
                this.httpModel = CameraModelList.FOSCAM_720;
                this.httpControl = CameraControlList.FOSCAM_HD_FIX;
                this.rtspModel = CameraModelList.FOSCAM_RTSPMAIN;
                this.rtspControl = CameraControlList.FOSCAM_HD_FIX;
                if (this.httpVideoPort == 0) {
                    this.httpVideoPort = FOSCAM_HTTP_PORT;
                }
                if (this.rtspVideoPort == 0) {
                    this.rtspVideoPort = FOSCAM_RTSP_PORT_1;
                }
                if (this.httpPhotoPort == 0) {
                    this.httpPhotoPort = this.httpVideoPort;
                }
                if (this.httpPhotoPort == 0) {
                    this.httpPhotoPort = FOSCAM_HTTP_PORT;
                }
                if (StringsUtils.isEmpty(this.width)) {
                    this.width = "1280";
                }
                if (StringsUtils.isEmpty(this.height)) {
                    this.height = "720";
                }
            } else if (this.model.indexOf("FI9803")>=0) {
                // This branch and the later FI9816, FI98 and FI99 branches set only RTSP fields,
                // and they default the RTSP port to 554. httpModel keeps its earlier value (empty
                // by default), so no HTTP Model line is added.
                this.rtspModel = CameraModelList.FOSCAM_RTSPMAIN;
                this.rtspControl = CameraControlList.FOSCAM_HD_FIX;
                if (this.rtspVideoPort == 0) {
                    this.rtspVideoPort = FOSCAM_RTSP_PORT_2;
                }
                if (this.httpPhotoPort == 0) {
                    this.httpPhotoPort = FOSCAM_HTTP_PORT;
                }
                if (StringsUtils.isEmpty(this.width)) {
                    this.width = "1280";
                }
                if (StringsUtils.isEmpty(this.height)) {
                    this.height = "720";
                }


            } else if (this.model.indexOf("FI9816")>=0) {
                this.rtspModel = CameraModelList.FOSCAM_RTSPMAIN;
                this.rtspControl = CameraControlList.FOSCAM_HD_PT;
                if (this.rtspVideoPort == 0) {
                    this.rtspVideoPort = FOSCAM_RTSP_PORT_2;
                }
                if (this.httpPhotoPort == 0) {
                    this.httpPhotoPort = FOSCAM_HTTP_PORT;
                }
                if (StringsUtils.isEmpty(this.width)) {
                    this.width = "1280";
                }
                if (StringsUtils.isEmpty(this.height)) {
                    this.height = "720";
                }


            } else if (this.model.indexOf("FI98")>=0) {
                this.rtspModel = CameraModelList.FOSCAM_RTSPMAIN;
                this.rtspControl = CameraControlList.FOSCAM_HD_FIX;
                if (this.rtspVideoPort == 0) {
                    this.rtspVideoPort = FOSCAM_RTSP_PORT_2;
                }
                if (this.httpPhotoPort == 0) {
                    this.httpPhotoPort = FOSCAM_HTTP_PORT;
                }
                if (StringsUtils.isEmpty(this.width)) {
                    this.width = "1280";
                }
                if (StringsUtils.isEmpty(this.height)) {
                    this.height = "720";
                }


            } else if (this.model.indexOf("FI99")>=0) {
                this.rtspModel = CameraModelList.FOSCAM_RTSPMAIN;
                this.rtspControl = CameraControlList.FOSCAM_HD_FIX;
                if (this.rtspVideoPort == 0) {
                    this.rtspVideoPort = FOSCAM_RTSP_PORT_2;
                }
                if (this.httpPhotoPort == 0) {
                    this.httpPhotoPort = FOSCAM_HTTP_PORT;
                }
                // The only branch here that defaults to 1920×1080.
                if (StringsUtils.isEmpty(this.width)) {
                    this.width = "1920";
                }
                if (StringsUtils.isEmpty(this.height)) {
                    this.height = "1080";
                }

            } else if (this.model.indexOf("FI89")>=0) {
                // HTTP-only branch with low-resolution models and a 640×480 default; RTSP fields
                // stay as they were.
                this.httpModel = CameraModelList.FOSCAM_576;
                this.httpControl = CameraControlList.FOSCAM_LR_FIX;
                if (this.httpVideoPort == 0) {
                    this.httpVideoPort = FOSCAM_HTTP_PORT;
                }
                if (this.httpPhotoPort == 0) {
                    this.httpPhotoPort = FOSCAM_HTTP_PORT;
                }
                if (StringsUtils.isEmpty(this.width)) {
                    this.width = "640";
                }
                if (StringsUtils.isEmpty(this.height)) {
                    this.height = "480";
                }

            } else if (this.model.indexOf("C5F0S7Z0N0P0L0")>=0) {
                // The only branch that rewrites manufacturer. It also supplies the HEDEN_* models
                // and the ports 80 and 554.
                this.manufacturer="HEDEN";
                this.httpModel = CameraModelList.HEDEN_720;
                this.httpControl = CameraControlList.HEDEN_HD_FIX;
                this.rtspModel = CameraModelList.HEDEN_11_RTSP;
                this.rtspControl = CameraControlList.HEDEN_HD_FIX;
                if (this.httpVideoPort == 0) {
                    this.httpVideoPort = HEDEN_HTTP_PORT;
                }
                if (this.rtspVideoPort == 0) {
                    this.rtspVideoPort = HEDEN_RTSP_PORT;
                }
                if (this.httpPhotoPort == 0) {
                    this.httpPhotoPort = HEDEN_HTTP_PORT;
                }
                if (StringsUtils.isEmpty(this.width)) {
                    this.width = "1280";
                }
                if (StringsUtils.isEmpty(this.height)) {
                    this.height = "720";
                }

            } else {
                return false;
            }
            return true;
        } else {
            return false;
        }

    }
    /**
     * Chooses by firmwareVersion prefix, which must be non-null. "1.", "2." and anything starting
     * with "3" take the HD branch; "11." takes the low-resolution branch. For example, "11.37"
     * fails startsWith("1.") because its second character is '1', so it reaches the second test.
     * Any other prefix returns false and changes nothing.
     */
    public boolean detectFoscam()
    {
        if (this.firmwareVersion.startsWith("1.") ||
            this.firmwareVersion.startsWith("2.") ||
            this.firmwareVersion.startsWith("3"))
        {
            this.httpModel=CameraModelList.FOSCAM_720;
            this.httpControl=CameraControlList.FOSCAM_HD_FIX;
            if (new TestSocketUtils().testConnection(this.ipAddress,FOSCAM_HTTP_PORT,false))
            {
                Logger.debug(TAG,"Port :"+FOSCAM_HTTP_PORT+" is OK");
            }
            // Probes the camera address on 88 and then 554. Either success sets the RTSP model and
            // control. If both succeed, 88 wins because it is tried first, and a non-zero
            // rtspVideoPort set earlier is kept either way.
            boolean is88support=new TestSocketUtils().testConnection(this.ipAddress,FOSCAM_HTTP_PORT,true);
            if (is88support)
            {
                Logger.debug(TAG,"Port :"+FOSCAM_HTTP_PORT+" is OK");
            }
            boolean is554Support=new TestSocketUtils().testConnection(this.ipAddress,FOSCAM_RTSP_PORT_2,true);
            if (is554Support)
            {
                Logger.debug(TAG,"Port :"+FOSCAM_RTSP_PORT_2+" is OK");
            }
            if (is554Support||is88support)
            {
                this.rtspModel= CameraModelList.FOSCAM_RTSPMAIN;
                this.rtspControl=CameraControlList.FOSCAM_HD_FIX;
                if (this.rtspVideoPort==0&&is88support) {this.rtspVideoPort = FOSCAM_RTSP_PORT_1;}
                if (this.rtspVideoPort==0&&is554Support) {this.rtspVideoPort = FOSCAM_RTSP_PORT_2;}
            }

            // Unlike detectOnVifModel, these ports are overwritten from port every time, not only
            // when they are 0. For example, port 8090 gives 8090 and port 0 gives 88.
            this.httpVideoPort=this.port;
            if (this.httpVideoPort==0) {this.httpVideoPort = FOSCAM_HTTP_PORT;}
            this.httpPhotoPort=this.port;
            if (this.httpPhotoPort==0) {this.httpPhotoPort = FOSCAM_HTTP_PORT;}

            if (StringsUtils.isEmpty(this.width)) {this.width = "1280";}
            if (StringsUtils.isEmpty(this.height)) {this.height = "720";}
            return true;
        } else if (this.firmwareVersion.startsWith("11."))
        {
            // The firmware "11." branch never probes the network and leaves the RTSP fields
            // untouched.
            this.httpModel=CameraModelList.FOSCAM_576;
            this.httpControl=CameraControlList.FOSCAM_LR_FIX;
            this.httpVideoPort=this.port;
            if (this.httpVideoPort==0) {this.httpVideoPort = FOSCAM_HTTP_PORT;}
            this.httpPhotoPort=this.port;
            if (this.httpPhotoPort==0) {this.httpPhotoPort = FOSCAM_HTTP_PORT;}
            if (StringsUtils.isEmpty(this.width)) {this.width = "640";}
            if (StringsUtils.isEmpty(this.height)) {this.height = "480";}
            return true;
        } else
        {
            return false;
        }

    }

    /**
     * Always returns true and always resets the HTTP model, control and ports, so any earlier
     * values are replaced. The id prefix "MSE" or "MCI" upgrades the control to HEDEN_LR_PTZ.
     * "MTE", "MUI", any other prefix and a null id all end with HEDEN_LR_FIX.
     */
    public boolean detectHeden()
    {
        this.httpModel=CameraModelList.HEDEN_576;
        this.httpControl=CameraControlList.HEDEN_LR_FIX;
        this.httpVideoPort=this.port;
        if (this.httpVideoPort==0) {this.httpVideoPort = HEDEN_HTTP_PORT;}
        if (this.id!=null)
        {
            if (this.id.startsWith("MSE"))
            {
                this.httpControl=CameraControlList.HEDEN_LR_PTZ;
            }
            else if (this.id.startsWith("MCI"))
            {
                this.httpControl=CameraControlList.HEDEN_LR_PTZ;
            }
            else if (this.id.startsWith("MTE"))
            {
                this.httpControl=CameraControlList.HEDEN_LR_FIX;
            }
            else if (this.id.startsWith("MUI"))
            {
                this.httpControl=CameraControlList.HEDEN_LR_FIX;
            }
        }
        // As with the video port, port 0 falls back to 80 and any other port is used as is.
        this.httpPhotoPort=this.port;
        if (this.httpPhotoPort==0) {this.httpPhotoPort = HEDEN_HTTP_PORT;}
        if (StringsUtils.isEmpty(this.width)) {this.width = "640";}
        if (StringsUtils.isEmpty(this.height)) {this.height = "480";}
        return true;

    }

    public String getHttpModel() {
        return httpModel;
    }

    public void setHttpModel(String httpModel) {
        this.httpModel = httpModel;
    }

    public String getRtspModel() {
        return rtspModel;
    }

    public void setRtspModel(String rtspModel) {
        this.rtspModel = rtspModel;
    }

    public String getHttpControl() {
        return httpControl;
    }

    public void setHttpControl(String httpControl) {
        this.httpControl = httpControl;
    }

    public String getRtspControl() {
        return rtspControl;
    }

    public void setRtspControl(String rtspControl) {
        this.rtspControl = rtspControl;
    }

    public Integer getHttpPhotoPort() {
        return httpPhotoPort;
    }

    public void setHttpPhotoPort(Integer httpPhotoPort) {
        this.httpPhotoPort = httpPhotoPort;
    }

    public int getCountRequest() {
        return countRequest;
    }

    public void setCountRequest(int countRequest) {
        this.countRequest = countRequest;
    }

    public int getCountSuccess() {
        return countSuccess;
    }

    public void setCountSuccess(int countSuccess) {
        this.countSuccess = countSuccess;
    }

    public int getCountBasic() {
        return countBasic;
    }

    public void setCountBasic(int countBasic) {
        this.countBasic = countBasic;
    }

    public int getCountDigest() {
        return countDigest;
    }

    public void setCountDigest(int countDigest) {
        this.countDigest = countDigest;
    }
}
