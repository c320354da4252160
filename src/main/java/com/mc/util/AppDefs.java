/*
 * Holds the server base address, the API version path segment, the request-signing credentials and
 * the service endpoint URLs, and builds signed request URLs. Every endpoint constant is fixed when
 * the class initialises, as HTTPURL + VERSION + a service path, so the xinweibao.api system
 * property must be set before the class is first used; setting it later changes nothing.
 * getPostURL signs a payload by hashing it together with the three credentials, then appends the
 * credentials and the signature as query parameters.
 */
package com.mc.util;

public class AppDefs {
	
	/** The API base; the system property xinweibao.api points the app at another server. */
	public static final String  HTTPURL=System.getProperty("xinweibao.api", "https://api.carcare.example/"); 
 
	/**
	 * Path segment placed between HTTPURL and each service path, so changing it moves every
	 * endpoint; HTTPURL must end with "/" because no separator is inserted, e.g. LOGIN is HTTPURL
	 * + "0_1/service/user/logUser.ashx".
	 */
	public static final String  VERSION="0_1"; 
	/**
	 * Sent as the luser query parameter and also included in every signature.
	 */
	public static final String USERINFO = "YOUR_USER_INFO";
	
	/**
	 * Sent as the appCode query parameter and also included in every signature.
	 */
	public static final String APPCODE = "YOUR_APP_CODE";
	

	/**
	 * Used only inside the hashed signature text; getPostURL never puts it into the URL itself.
	 */
	public static final String SIGNKEY = "YOUR_SIGN_KEY";
	
	/**
	 * Same bracketed layout that getPostURL hashes, but without the leading payload field.
	 */
	public static final String SIGNCHECK = "["+AppDefs.APPCODE+"]["+AppDefs.USERINFO+"]["+AppDefs.SIGNKEY+"]";
	
	
	
	
    /**
     * Payment notification addresses under the pay path; they share the base and version with all
     * the service endpoints below.
     */
    public static final String NOTIFYURLB2C = HTTPURL+VERSION+"/pay/NotifyUrlAPI.aspx";
    public static final String NOTIFYALIPAYAPI = HTTPURL+VERSION+"/pay/NotifyAlipayAPI.aspx";
	
    /**
     * Service endpoints, grouped by the path segment after /service/ (order, auto, user, station,
     * maintain and so on); each is a complete URL with no query string, ready to pass to
     * getPostURL.
     */
    public static final String SUBMITORDER = HTTPURL+VERSION+"/service/order/submitorder.ashx";
    public static final String GETAUTOBRAND = HTTPURL+VERSION+"/service/auto/getautobrand.ashx";
    public static final String GETAUTOSERIES = HTTPURL+VERSION+"/service/auto/getautoseries.ashx";
    public static final String GETCARYEAR = HTTPURL+VERSION+"/service/auto/getyearsbyseriesdisplace.ashx";
    public static final String GETPREPAREPAYORDERS = HTTPURL+VERSION+"/service/order/getpreparepayorders.ashx";
    public static final String GETDISPLACEMENTBYSERIES = HTTPURL+VERSION+"/service/auto/getdisplacementbyseries.ashx";//获取一个车系的排量分组信息
    public static final String GETSSERAUTOMODELDETAIL = HTTPURL+VERSION+"/service/user/getsserautomodeldetail.ashx";//获取一个车型的具体数据
    public static final String GETMODELBYPARAMS = HTTPURL+VERSION+"/service/auto/getmodelbyparams.ashx";//依据车系与参数获取年款
    public static final String GETAREA=HTTPURL+VERSION+"/service/area/getarea.ashx";
    public static final String GETPROJECT=HTTPURL+VERSION+"/service/project/getproject.ashx";
    public static final String GETPROJECTALL=HTTPURL+VERSION+"/service/common/getprojectall.ashx";
    /**
     * A service path like the others; it neither reads nor changes the VERSION constant.
     */
    public static final String GETVERSION=HTTPURL+VERSION+"/service/common/getVersion.ashx";
    public static final String GETHOME=HTTPURL+VERSION+"/service/home/gethome.ashx";
    public static final String UPLOADIMG= HTTPURL+VERSION+"/service/common/uploadimg.ashx";
    public static final String GETMAINTAINPARAMS= HTTPURL+VERSION+"/service/maintain/getmaintainparams.ashx";
    public static final String GETMAINTAININFO= HTTPURL+VERSION+"/service/maintain/getmaintaininfo.ashx";
    public static final String BOOKSERVICETIME= HTTPURL+VERSION+"/service/maintain/bookservicetime.ashx";
    /**
     * Distinct from GETAREA: this one sits under the common path and uses a different file name.
     */
    public static final String GETLOCALAREA=HTTPURL+VERSION+"/service/common/getArea.ashx";
    public static final String SELFSERVICESIGNIN= HTTPURL+VERSION+"/service/station/selfservicesignin.ashx";
    public static final String GETSELFSERVICELIST = HTTPURL+VERSION+"/service/station/getselfservicelist.ashx";
    public static final String LOGIN= HTTPURL+VERSION+"/service/user/logUser.ashx";
    public static final String REGISTER= HTTPURL+VERSION+"/service/user/reguser.ashx";
    /**
     * The V2 endpoints are separate server paths that exist alongside their unsuffixed
     * counterparts; they are not derived from them.
     */
    public static final String GETMAINTAININFOV2= HTTPURL+VERSION+"/service/maintain/getmaintaininfov2.ashx";
    public static final String GETMYINFO= HTTPURL+VERSION+"/service/user/getmyinfo.ashx";
    public static final String GETMYTOTALINFO= HTTPURL+VERSION+"/service/user/getmytotalInfo.ashx";
    public static final String GETUSEROPINIONTYPE= HTTPURL+VERSION+"/service/user/getuseropiniontype.ashx";
    public static final String GETPARAMSDESC= HTTPURL+VERSION+"/service/maintain/getparamsdesc.ashx";
    public static final String GETPROCESSINFO= HTTPURL+VERSION+"/service/process/getprocessinfo.ashx";
    public static final String GETSTATIONLIST= HTTPURL+VERSION+"/service/station/getstationlist.ashx";
    public static final String SELECTSTATION= HTTPURL+VERSION+"/service/station/selectstation.ashx";
    public static final String GETORDERLIST= HTTPURL+VERSION+"/service/order/getorderlist.ashx";
    public static final String GETORDER= HTTPURL+VERSION+"/service/order/getorder.ashx";
    public static final String CANCELORDER= HTTPURL+VERSION+"/service/order/cancelorder.ashx";
    public static final String COMPLETEORDER= HTTPURL+VERSION+"/service/order/completeorder.ashx";
    public static final String CREATEORDER= HTTPURL+VERSION+"/service/order/createorder.ashx";
    public static final String GETPROJECTLIST= HTTPURL+VERSION+"/service/station/getprojectlist.ashx";
    public static final String GETSHAREINFOLIST= HTTPURL+VERSION+"/service/evaluate/getshareinfolist.ashx";
    public static final String GETSHAREINFOLISTV2= HTTPURL+VERSION+"/service/evaluate/getshareinfolistv2.ashx";
    public static final String GETSELFSERVICECOUNT= HTTPURL+VERSION+"/service/station/getselfservicecount.ashx";
    public static final String GETSELFSERVICEALL= HTTPURL+VERSION+"/service/station/getselfserviceall.ashx";
    public static final String GETUSERATTENTIONSTATION= HTTPURL+VERSION+"/service/station/getuserattentionstation.ashx";
    public static final String REMOVEUSERATTENTIONSTATION= HTTPURL+VERSION+"/service/station/removeuserattentionstation.ashx";
    public static final String ADDUSERATTENTIONSTATION= HTTPURL+VERSION+"/service/station/adduserattentionstation.ashx";
    public static final String GETPROCESS = HTTPURL+VERSION+"/service/process/getProcess.ashx";
    public static final String SENDSMS = HTTPURL+VERSION+"/service/phone/sendsms.ashx";
    public static final String GETADVERTISE = HTTPURL+VERSION+"/service/advertise/getAdvertise.ashx";
    public static final String GETUSERAUTOMODELPARAMS= HTTPURL+VERSION+"/service/user/getuserautomodelparams.ashx";
    public static final String GETUSERAUTOMODEL= HTTPURL+VERSION+"/service/user/getuserautomodel.ashx";
    public static final String GETUSERAUTOMODELINFO = HTTPURL+VERSION+"/service/user/getuserautomodelinfo.ashx";
    public static final String SETUSERAUTOMODELINFO = HTTPURL+VERSION+"/service/user/setuserautomodelinfo.ashx";
    public static final String SETUSERAUTOMODELPARAMS = HTTPURL+VERSION+"/service/user/setuserautomodelparams.ashx";
    public static final String SETUSEROPINION = HTTPURL+VERSION+"/service/user/setuseropinion.ashx";
    public static final String PHONECHK = HTTPURL+VERSION+"/service/phone/phonechk.ashx";
    public static final String DELETEUSERAUTOMODEL = HTTPURL+VERSION+"/service/user/deleteuserautomodel.ashx";
    public static final String SETMYINFO = HTTPURL+VERSION+"/service/user/setmyinfo.ashx";
    public static final String SETDEFAULTAUTOMODEL = HTTPURL+VERSION+"/service/user/setdefaultautomodel.ashx";
    /**
     * Unlike the other user car-model endpoints, this one sits under the auto path rather than the
     * user path.
     */
    public static final String ADDUSERAUTOMODEL = HTTPURL+VERSION+"/service/auto/adduserautomodel.ashx";
    public static final String SETUSERATTENTION = HTTPURL+VERSION+"/service/user/setuserAttention.ashx";
    public static final String GETCANSERVICEAUTOMODEL=HTTPURL+VERSION+"/service/station/getcanserviceautomodel.ashx";
    public static final String SETCUSTOMERSERVICE = HTTPURL+VERSION+"/service/user/SetCustomerService.ashx";
    
	/**
	 * Returns URL followed by appCode, luser and Sign; mData itself is not added to the URL, only
	 * its signature is, and URL must not already carry a query string because "?" is always
	 * appended.
	 */
	public static String getPostURL(String URL, String mData) // 发送数据之前加入数据签名验证
	{
		
		// Example: mData abc gives the text [abc][APPCODE][USERINFO][SIGNKEY], with each
		// constant's value filled in; any change to the field order or the brackets changes every
		// signature.
		String signCode = "["+mData+"]["+APPCODE+"]["+USERINFO+"]["+SIGNKEY+"]";
		// Lowercased so that Sign has a single letter case whatever case MD5.toMD5 returns.
		signCode = MD5.toMD5(signCode).toLowerCase();
		return (URL + "?appCode=" + APPCODE + "&luser=" + USERINFO + "&Sign=" + signCode);
	}
}
