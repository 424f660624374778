/*
 * Holds the addresses the app talks to: a socket host and port, base service URLs, outside service
 * URLs and one final endpoint URL per server script. A JVM system property, read once when the
 * class loads, can send every URL passed through at() and the socket host to one host:port. Two
 * helpers build date-based signature and auth strings.
 */
package com.example.wormim.engine;

import com.example.wormim.utils.DateUtils;
import com.example.wormim.utils.Utils;
import com.speedtong.sdk.platformtools.Base64;

/**
 * Static fields initialise in textual order, so SERVER must stay above the first field that calls
 * at(); placed below, at() would see null and leave every URL unchanged.
 */
public class HttpConstant {
	/** 设置 -Dwormim.server=host:port 时，下面所有服务器地址都指向这台机器 */
	private static final String SERVER = System.getProperty("wormim.server");

	private static String at(String url) {
		return SERVER == null ? url : url.replaceFirst("^\\w+://[^/]+", "http://" + SERVER);
	}

	/**
	 * Keeps the text before the first colon, so "box:9000" gives "box"; the property's port is
	 * ignored and SOCKET_PORT stays 5888.
	 */
	public static final String SOCKET_HOST = SERVER == null ? "203.0.113.10" : SERVER.split(":")[0];
	public static final int SOCKET_PORT=5888;
	public static String RETURN_SUCESS = "10000";//OK
	public static String RETURN_FAIL = "20000";//ERROR
	public static String RETURN_ERREO = "30000";//ERROR
	
	/**
	 * These base URLs are not final, but the endpoint constants below copy jsonServiceUrl when the
	 * class loads, so reassigning it later does not move them.
	 */
	public static String jsonServiceUrl=at("http://203.0.113.10/service");
	public static String jsonImgUrl=at("http://203.0.113.10/");
	public static String jsonHeadImgUrl=at("http://203.0.113.10");
	public static String jsonUrl = at("http://203.0.113.10");
	
	/**
	 * Under the property, both its https scheme and its own port are replaced by http and the
	 * property's port.
	 */
	public static String voipUrl = at("https://sandboxapp.cloopen.com:8883/2013-12-26/Accounts/YOUR_ACCOUNT_SID");
	/**
	 * Ends with "sig=" so the caller appends the signature value.
	 */
	public static String querySubAccoutnByName = voipUrl+"/QuerySubAccountByName?sig=";
	public static String subAccounts = voipUrl+"/SubAccounts?sig=";
	
	/**
	 * at() keeps the query string, so the parameter survives a redirect.
	 */
	public static String weatherUrl = at("http://api.lib360.net/open/weather.json?city=青岛");
	public static String areaId = "";
	public static String weatherId = "";
	public static String weatherKey = "YOUR_WEATHER_KEY";
	/**
	 * Copies weatherUrl's value at load; assigning either field later does not change the other.
	 */
	public static String weatherUrls = weatherUrl;
	public static String requestUrl = at("http://webservice.webxml.com.cn/WebServices/MobileCodeWS.asmx/getMobileCodeInfo");
	public static String juHeUrl = at("http://apis.juhe.cn/mobile/get");
	public static String juHeAppId = "";
	public static String APPId = "";
	
	
	/**
	 * Takes the current date string from DateUtils, hashes it with Utils.MD5 and upper-cases the
	 * result, so the value changes whenever that date string changes.
	 */
	public static String getSigParamStr(){
		StringBuilder sb = new StringBuilder();
		sb.append("").append("").append(DateUtils.getCurrentDate());
		return Utils.MD5(sb.toString()).toUpperCase();
	}
	
	
	/**
	 * Encodes the same date string's bytes, in the platform default charset, as Base64.
	 */
	public static String getBaseAuthStr(){
		String authStr = "" + DateUtils.getCurrentDate();
		return Base64.encode(authStr.getBytes());
	}

	/**
	 * 登录
	 */
	public static final String LOGIN = jsonServiceUrl + "/login.php";

	/**
	 * 注册
	 */
	public static final String REGISTER = jsonServiceUrl + "/register.php";

	/**
	 * 获取随机验证码
	 */
	public static final String RANDOMCODE = jsonServiceUrl + "/randomcode.php";

	/**
	 * 获取有效验证码
	 */
	public static final String GETCODE = jsonServiceUrl + "/getcode.php";

	/**
	 * 验证码有效性
	 */
	public static final String VALIDATE = jsonServiceUrl + "/validate.php";

	/**
	 * 修改密码
	 */
	public static final String RESETPASSWORD = jsonServiceUrl
			+ "/resetpassword.php";

	/**
	 * 用户信息
	 */
	public static final String MEMBER_INFO = jsonServiceUrl
			+ "/member_info.php";

	/**
	 * 修改用户信息
	 */
	public static final String MEMBER_UPDATE = jsonServiceUrl
			+ "/member_update.php";

	/**
	 * 获取或更新好友码
	 */
	public static final String FRIEND_INVITE = jsonServiceUrl
			+ "/friend_invite.php";

	/**
	 * 加为好友
	 */
	public static final String FRIEND_ADD = jsonServiceUrl + "/friend_add.php";

	/**
	 * 好友列表
	 */
	public static final String FRIEND_LIST = jsonServiceUrl + "/friend_list.php";

	/**
	 * 好友设置
	 */
	public static final String FRIEND_UPDATE = jsonServiceUrl
			+ "/friend_update.php";

	
	/* 地址列表 */
	public static final String ADDRESS_LIST = jsonServiceUrl + "/address.php";
	
	/* 地址管理，可添加地址 */
	public static final String ADDRESS_ADD = jsonServiceUrl + "/address_add.php";
	
	/* 地址管理，可删除地址 */
	public static final String ADDRESS_DEL = jsonServiceUrl + "/address_del.php";
	
	/* 地址管理，可更新地址 */
	public static final String ADDRESS_UPDATE = jsonServiceUrl + "/address_update.php";
	
	/*查询加好友的请求*/
	public static final String FRIEND_CHECK = jsonServiceUrl+"/friend_check.php"; 
	
	
	/**
	 * Each endpoint is final, but its initializer reads the non-final jsonServiceUrl, so it is
	 * computed at class load and is not a compile-time constant.
	 */
	public static final String GET_ACCOUNT = jsonServiceUrl+"/get_account.php";
	
	
	/**获取当前用户**/
	public static final String GET_USER = jsonServiceUrl+"/get_user.php";
	
	/**菜市场首页***/
	public static final String STORE_INDEX = jsonServiceUrl+"/shop_index.php";
	
	
	/**菜市场分类***/
	public static final String STORE_CATEGORY = jsonServiceUrl+"/ptype.php";
	
	
	/**菜市场分类商品列表**/
	public static final String STORE_CATEGORY_PRODUCT = jsonServiceUrl+"/products.php";
	
	
	/**菜市场商品详情**/
	public static final String STORE_PRODUCT_DETALI = jsonServiceUrl+"/product_detail.php";
	
	/**好友删除**/
	public static final String FRIEND_DEL = jsonServiceUrl+"/friend_del.php"; 
	
	
	/**订单提交**/
	public static final String CREATE_ORDER = jsonServiceUrl+"/order_add.php";
	
	
	/**正在进行中的订单****/
	public static final String CURRENT_ORDER = jsonServiceUrl+"/current_order.php";
	
	
	/**历史订单****/
	public static final String HISTORY_ORDER = jsonServiceUrl+"/history_order.php";

	
	/**查看订单详情***/
	public static final String ORDER_DETAIL = jsonServiceUrl+"/order_detail.php";
	
	
	/**订单取消***/
	public static final String ORDER_CANCEL = jsonServiceUrl+"/order_update.php";

	
	/**
	 * Same string as the service base, with no script path added.
	 */
	public static final String INDEX = jsonServiceUrl+"";
	
	
	/**話題首頁**/
	public static final String BLOG_INDEX = jsonServiceUrl+"/blog_index.php";
	
	
	/**話題列表**/
	public static final String BLOG_LIST = jsonServiceUrl+"/blog_list.php";
	
	
	/**
	 * Built from jsonServiceUrl as it stood at load, so the server property redirects it as well.
	 */
	public static final String FRIEND_TOP = jsonServiceUrl+"/friend_top.php";
	
	
	/**话题发布**/
	public static final String BLOG_ADD = jsonServiceUrl+"/blog_add.php";
	
	
	/**話題删除**/
	public static final String BLOG_DEL = jsonServiceUrl+"/blog_del.php";
	
	
	/**点赞**/
	public static final String BLOG_PRAISE = jsonServiceUrl+"/blog_praise.php";
	
	
	/**发表评论**/
	public static final String COMMENT_ADD = jsonServiceUrl+"/comment_add.php";
	
	
	/**话题评论列表**/
	public static final String COMMENT_LIST = jsonServiceUrl+"/comment.php";
	
	
	/**转发消息**/
	public static final String BLOG_FARWORD = jsonServiceUrl+"/blog_forward.php";
	
	/**支付宝支付**/
	public static final String ALI_PAY = jsonServiceUrl+"/alipay.php";

}
