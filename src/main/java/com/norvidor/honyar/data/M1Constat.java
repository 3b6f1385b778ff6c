/*
 * Holds shared constants and has no logic: integer code groups in nested classes, request name
 * strings, source prefixes, and String.format templates that build source identifier strings. The
 * nested-class fields are static but not final, so they are not constant expressions. They cannot
 * be used as switch case labels, and a reassignment anywhere changes them for every reader. The
 * top-level fields are static final.
 */
package com.norvidor.honyar.data;

public class M1Constat {

	public static class AlarmMode {// 闹钟模式
		public static int NORMAL = 0; //普通
		public static int GET_UP = 1; //起床
	}
	
	/**
	 * The first two ids and the next eight reuse the same strings (FOREIGN and CUSTOM are both
	 * "0"), so a bare id only has meaning together with the group it was read from.
	 */
	public static class NetRadioId{
		public static String FOREIGN = "0";//国外
		public static String CHAINA = "1"; //国内
		public static String CUSTOM = "0"; //自定义
		public static String MUSIC = "1";  //音乐
		public static String TRAFFIC = "2";//交通
		public static String SPORTS = "3"; //体育
		public static String INTEGRATED = "4"; //综合
		public static String ECONOMIC = "5"; //经济
		public static String QUYI = "6"; //曲艺
		public static String NEWS = "7"; //新闻资
	}
	
	public static class PBType{
		public static int PLAY_LIST = 0;
		public static int PLAY_RANDOM = 1;
		public static int PLAY_SINGLE = 2;
		public static int PLAY_ORDER = 3;
	}
	
	/**
	 * Key codes run from 1 to 9 with no 0, so a code of 0 matches no key.
	 */
	public static class KEY{
		public static int PLAY = 1;
		public static int POWER_OFF = 2;
		public static int MUTE = 3;
		public static int VOL_ADD = 4;
		public static int VOL_SUB = 5;
		public static int AUX = 6;
		public static int NEXT = 7;
		public static int PREV = 8;
		public static int PAUSE = 9;
	}
	
	/**
	 * The codes are sparse rather than a range: 1, 10, 11 and 14, then the failure codes 41, 42
	 * and 51. Compare against each named value rather than by order.
	 */
	public static class UpdateState{
		public static int DOWNLOADING_SUCCESS = 1;
		public static int DOWNLOADING = 10;
		public static int ERASE_WRITE = 11;
		public static int SUCCESS = 14;
		
		public static int DOWNLOAD_FAIL = 41;
		public static int FAIL_CAUSE_CHECKSUM  = 42;
		public static int FAIL_CAUSE_BATTERY  = 51;
	}
	
	
	
	
	/**
	 * Each name must match exactly as written; VOICE_REMAIND and SLEEP_MODE use camel case while
	 * most of the others are hyphenated.
	 */
	public static final String VOICE_REMAIND="voiceRemaind";
	public static final String SOURCE_SET="source-setting";
	public static final String REQUEST_PB = "request-pb";
	public static final String REQUEST_DEV = "request-dev";
	public static final String QUERY_VERSION = "request-version";
	public static final String QUERY_SSID="get-networkinfo";
	public static final String SET_SSID="set-networkinfo";
	public static final String ALARM_SET = "alarm-setting";
	public static final String SLEEP_MODE = "sleepMode";
	public static final String SET_TIME = "set-time";
	public static final String SOURCE_QUERY ="source-query";
	public static final String COLLECT_MUSIC = "sourcelist-add";
	public static final String DELETE_COLLECT_MUSIC = "sourcelist-del";
	public static final String MUSIC_QUERY = "sourcemusic-query";
	public static final String UPDATE_START = "upgrade-start";  
	public static final String QUERY_UPDATE_PROGRESS="request-upgstatus";
	/**
	 * Twelve names, with index i holding "SOURCE" + i from SOURCE0 to SOURCE11; an index above 11
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final String SOURCE_ARRAY[]={"SOURCE0","SOURCE1","SOURCE2","SOURCE3","SOURCE4","SOURCE5","SOURCE6","SOURCE7","SOURCE8","SOURCE9","SOURCE10","SOURCE11"}; 
	public static final String LOADING="loading";
	public static final String PLAY="play";
	public static final String CONNECTION_PLAY="ConnectionPlay";
	public static final int CODE_NOT_AUTH = 401; //未认证
	/**
	 * Same values, 0 and 1, as UNENABLE and ENABLE in S1Constant.
	 */
	public static final int UNENABLE = 0;
	public static final int ENABLE = 1;
	
	public static final int SD_MISS = 1;//OPTION[0]
	
	/**
	 * Each source prefix ends with a colon, while FAVORITES_SOURCE and SD_ROOT below have none.
	 */
	public static final String NET_SOURCE = "IR:";
	public static final String XIMI_SOURCE = "XIMALAYA:";
	public static final String SD_SOURCE = "SD:";
	public static final String SD_ROOT = "sd root";
	public static final String QT_FM_SOURCE = "QINGTING:";
	/**
	 * The %1$s and %2$s arguments go into the id fields without quotes, so numeric text such as 7
	 * and 9 yields {"feature":2,"id1":7,"id2":9} after the prefix.
	 */
	public static final String QT_VOICE ="QINGTING:{\"feature\":2,\"id1\":%1$s,\"id2\":%2$s}";
	public static final String QT_RADIO = "QINGTING:{\"feature\":1,\"id1\":%1$s,\"id2\":%2$s}";
	/**
	 * Takes one argument; id2 is fixed at 0.
	 */
	public static final String QT_CHANNEL = "QINGTING:{\"feature\":3,\"id1\":%1$s,\"id2\":0}";
	public static final String FAVORITES_SOURCE = "FAVORITES";
	public static final String XIMA_ABLUM = "XIMALAYA:{\"feature\":1,\"id\":%1$s}";
	public static final String XIMA_VOICE = "XIMALAYA:{\"feature\":2,\"id\":%1$s}";
	public static final String QUERY_SOURCE_NUM="requestSourceNum"; 
	public static final String QUERY_SOURCE_INFO="requestSource";
	/**
	 * For example, String.format(FORMAT_NET_URL, "abc") gives IR:abc:-:-, and FORMAT_SD_MUSIC does
	 * the same with the SD: prefix.
	 */
	public static final String FORMAT_NET_URL="IR:%1$s:-:-";
    public static final String FORMAT_SD_MUSIC="SD:%1$s:-:-"; 
    public static final String BAIDU_API_KEY = "YOUR_BAIDU_API_KEY";
    public static final String BAIDU_SOURCE = "CLOUD:BAIDU";  
    /**
     * Uses a plain %s, which is filled by the first format argument after the fixed path prefix.
     */
    public static final String FORMAT_BAIDU_MUSIC="CLOUD:BAIDU/app/BroadLink_MS1/MUSIC:%s";
    
    public static final String BURNING_IMG="burning-img";
    public static final String TF_SHARE="TFShare";
	/**
	 * The token argument sits inside quotes, so it becomes a JSON string, unlike the unquoted
	 * numeric ids in the other templates.
	 */
	public static final String XIAMI_MY_MUSIC = "XIAMI:{\"feature\":9,\"token\":\"%1$s\"}";
	public static final String XIAMI_TODAY_MUSIC_LIST = "XIAMI:{\"feature\":7}";
	public static final String XIAMI_MY_RADIO = "XIAMI:{\"feature\":8,\"token\":\"%1$s\"}";
	public static final String XIAMI_COLLECT = "XIAMI:{\"feature\":2,\"id\":%1$s}";
	/**
	 * Takes two arguments, id first and index second.
	 */
	public static final String XIAMI_RADIO = "XIAMI:{\"feature\":1,\"id\":%1$s,\"index\":%2$s}";
	public static final String XIAMI_ALBUMS = "XIAMI:{\"feature\":11,\"id\":%1$s}";
	public static final String XIAMI_ARTIST = "XIAMI:{\"feature\":13,\"id\":%1$s}";
	public static final String XIAMI_SONG = "XIAMI:{\"feature\":12,\"id\":%1$s}";
	public static final String XIAMI_SOURCE = "XIAMI:";
	public static final String XIAMI_RANK = "XIAMI:{\"feature\":4,\"str\":\"%1$s\"}";
}
