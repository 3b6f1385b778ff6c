/*
 * Holds the endpoint strings the network layer uses, as public compile-time constants. Some are
 * complete addresses. Others carry positional placeholders such as %1$s that String.format fills
 * before use. The backup group holds only a path and query, which go after BACKUP_BASE_URL; the
 * remote-template entries already include that base. The scene entries are concatenated onto
 * BASE_URL, so changing that base moves all of them. Every value is a constant expression, so the
 * compiler copies it into each class that reads it, and those classes must be rebuilt to pick up a
 * change.
 */
package com.norvidor.honyar.net.data;

public class ApiUrls {
	/** 小循环的BASE URL **/
	public static final String BASE_URL = "http://clouddb.vendor-cloud.example/";

	/**
	 * A complete address with no placeholders, so it needs no formatting.
	 */
	public static final String M1_VERSION_URL = "http://cloud.vendor-cloud.example/sw/musicbox/stable/version.html";

	/**
	 * Both radio-list entries use the same host and port and differ only in the method query
	 * parameter, which selects the operation.
	 */
	public static final String SPK_GET_ALL_RADIO_LIST = "http://ms1.vendor-cloud.example:8090/spkchannel?method=getall";

	public static final String SPK_GET_NET_RADIO_UPDATE_TIME = "http://ms1.vendor-cloud.example:8090/spkchannel?method=getupdatetime";

	/** ACON服务地址 **/
	public static final String ACON_CLOUD_URL_HOST = "%1$s-aconcloud.vendor-iot.example";
	/** S1小循环地址 **/
	public static final String S1_FIR_GET_IFTTT_INFO = "http://%1$s-ifttt.vendor-iot.example/sensor/tasklist/download";

	/**
	 * Like the other S1 entries, the single %1$s fills the front of the host name.
	 * String.format(S1_EDIT_IFTTT, prefix) therefore gives a host whose name begins with prefix,
	 * and the path picks the task-list operation.
	 */
	public static final String S1_EDIT_IFTTT = "http://%1$s-ifttt.vendor-iot.example/sensor/tasklist/modify";
	/**
	 * The clouddb entries share one host pattern and differ only in path, so one prefix value
	 * serves all four.
	 */
	public static final String S1_GET_HISTORY_INFO = "http://%1$s-clouddb.vendor-iot.example/sensor/history/status";
	public static final String S1_GET_HISTORY_INFO2 = "http://%1$s-clouddb.vendor-iot.example/sensor/history/query";
	public static final String S1_GET_ALL_SENSOR_HISTORY_INFO = "http://%1$s-clouddb.vendor-iot.example/sensor/history/allstatus";
	public static final String S1_GET_SENSOR_INFO = "http://%1$s-clouddb.vendor-iot.example/sensor/getinfo";
	/**
	 * S1_ADD_IFTTT, S1_EDIT_IFTTT and S1_GET_IFTTT_INFO share the ifttt host and differ only in
	 * their last path segment. The app download here ends in downapp, while S1_FIR_GET_IFTTT_INFO
	 * ends in download.
	 */
	public static final String S1_ADD_IFTTT = "http://%1$s-ifttt.vendor-iot.example/sensor/tasklist/upload";
	public static final String S1_GET_IFTTT_INFO = "http://%1$s-ifttt.vendor-iot.example/sensor/tasklist/downapp";
	/**
	 * Register and query share the push host and take the same single prefix argument.
	 */
	public static final String S1_PUSH_REGISTER = "http://%1$s-push.vendor-iot.example/push/register"; // 推送注册
	public static final String S1_PUSH_REGISTER_QUERY = "http://%1$s-push.vendor-iot.example/push/query";//推送注册查找

	/** 获取微信接口token **/
	public static final String WEIXIN_REQUEST_TOKEN = "http://wechat.vendor-cloud.example/control/key";

	/**
	 * BASE_URL already ends with a slash, so each scene path is appended without a leading one;
	 * adding one would put a double slash in the address.
	 */
	public static final String QUERY_SCENE_TIMER_URL = BASE_URL + "scene/tmquery";

	/** 设置情景模式定时 **/
	public static final String SCENE_TIMER_URL = BASE_URL + "scene/timing";

	/** 删除模式定时 **/
	public static final String DELETE_SCENE_TIMER_URL = BASE_URL + "scene/tmdelete";

	/**
	 * Built the same way as the other scene entries, with no placeholder, so it is used as-is.
	 */
	public static final String QUERY_SCENE_EXCECUTE_RESULT_URL = BASE_URL + "scene/tmresult";

	/** 关闭模式定时 **/
	public static final String CLOSE_SCENE_TIMER_URL = BASE_URL + "scene/close";

	/** 恢复模式定时 **/
	public static final String OPEN_SCENE_TIMER_URL = BASE_URL + "scene/open";

	/** 删除模式 **/
	public static final String DELETE_SCENE_URL = BASE_URL + "scene/scdelete";

	/** 查询模式 **/
	public static final String GET_SCENE_LIST_URL = BASE_URL + "scene/scenelist";

	/** 执行情景模式 **/
	public static final String EXECUTE_SCENE_URL = BASE_URL + "scene/trigger";

	/** 下载DNA数据地址 **/
	public static final String DOWN_LOAD_DNA_DATA_URL = BASE_URL + "rest/1.0/dnadb";

	/** 喜马拉雅网络电台的地址 **/
	/** 获取网络电台的顶部分类 **/
	public static final String XIMA_GET_CATEGORIES = "http://3rd.ximalaya.com/categories";
	/** 获取网络电台顶部分类下面通道列表 **/
	public static final String XIMA_GET_CATEGORIES_ALBUMS = "http://3rd.ximalaya.com/categories/%1$s/hot_albums";
	/** 获取网络电台顶部分类下标签类别 **/
	public static final String XIMA_GET_CATEGORIES_TAGS = "http://3rd.ximalaya.com/categories/%1$s/tags";
	/** 搜索电台中关键字 **/
	public static final String XIMA_SEARCH_ALBUMS = "http://3rd.ximalaya.com/search/albums";
	/** 搜索节目 **/
	public static final String XIMA_SEARCH_VOICE = "http://3rd.ximalaya.com/search/tracks";

	/**
	 * The id and deviceid parameters are fixed in the query string, and only deviceid is a
	 * placeholder; it takes the single format argument.
	 */
	public static final String QT_FM_CATEGORIES = "http://api.qingting.fm/api/tongli/qtradiov4/categories?id=507&deviceid=%1$s";
	/**
	 * Uses a different API version segment and id than the entry above, with the same deviceid
	 * placeholder.
	 */
	public static final String QT_FM_RADIO_CATEGORY = "http://api.qingting.fm/api/tongli/qtradiov2/categories?id=100002&deviceid=%1$s";
	/**
	 * These three list entries carry no query string or placeholder and need no formatting.
	 */
	public static final String QT_FM_CHANNEL_LIST = "http://api.qingting.fm/api/tongli/qtradiov4/items";
	public static final String QT_FM_PROGRAM_LIST = "http://api.qingting.fm/api/tongli/qtradiov4/programs";
	public static final String QT_FM_RADIO_STATION_LIST = "http://api.qingting.fm/api/tongli/qtradiov2/items";

	/** 云备份地址 **/
	public static final String BACKUP_BASE_URL = "http://ebackup.vendor-iot.example/";
	/** 获取备份列表 **/
	public static final String GET_APP_BACK_LIST = "rest/1.0/backup?method=list&user=%1$s&id=%2$s&timestamp=%3$s&token=%4$s";
	/** 上传数据 **/
	public static final String UPLOAD_APP_DATA = "rest/1.0/backup?method=upload&user=%1$s&ID=%2$s&timestamp=%3$s&token=%4$s";
	/** 删除数据 **/
	public static final String DELETE_CLOUD_BACK = "rest/1.0/backup?method=delete&pathname=%1$s&Openid=%2$s&timestamp=%3$s&token=%4$s";
	/** 下载备份 **/
	public static final String DOWN_APP_DATA = "rest/1.0/backup?method=download&pathname=%1$s&timestamp=%2$s&token=%3$s";

	// ------------------------------------------------ RM Temp --------------------------------------------//
	/** 上传遥控模板 **/
	public static final String UPLOAD_TEMP_URL = BACKUP_BASE_URL + "rest/1.0/share?method=upload&user=%1$s&id=%2$s&factory=%3$s&model=%4$s&type=%5$s&template=%6$s&&desc=%7$s&share=%8$s&timestamp=%9$s&token=%10$s";
	/** 查询遥控模板 **/
	public static final String CHECK_RM_TEMP = BACKUP_BASE_URL + "rest/1.0/share?method=query&keyword=%1$s&timestamp=%2$s&token=%3$s";
	/** 下载遥控模板 **/
	public static final String DOWN_RM_TEMP = BACKUP_BASE_URL + "rest/1.0/share?method=download&path=%1$s&timestamp=%2$s&token=%3$s";

	// ------------------------------------------------ 电视宝 --------------------------------------------//
	/** 获取请求二维码 **/
	public static final String WEIXIN_REQUEST_QR = "https://api.weixin.qq.com/device/create_qrcode?access_token=";
	/** 请求授权注册设备 **/
	public static final String WEIXIN_REQUEST_AUTHORIZE = "https://api.weixin.qq.com/device/authorize_device?access_token=";
	
	/** 查询固件版本 **/
	public static final String FIRMWARE_UPDATA_LIST = "https://cloud.vendor-cloud.example/version/%1$s";

}
