/*
 * Defines the literal key strings used to read and write JSON fields, grouped by device, scene,
 * light parameter, window, image path and button data. Only the three window keys are final. The
 * rest are mutable statics, so they are not constant expressions and cannot serve as switch case
 * labels, and reassigning one changes the key for every reader and writer. Keys must stay
 * identical to the stored JSON, because a changed literal no longer finds existing entries.
 */
package com.norvidor.honyar.datashare;

public class JsonFileUnit {

	public static String ID="id";//id
	public static String MAC="mac";//mac地址
	public static String TYPE="type";//type
	public static String NAME="name";//名字
	public static String PASSWORD="password";
	public static String LOCK="lock";
	public static String NEW="new";
	public static String PUBLIC_KEY="publicKey";
	public static String LONGITUDE="longitude";//经度
	public static String LATITUDE="latitude";//纬度
	public static String SUB_DEDICE="subDevice";
	public static String TERMIANAL_ID="terminalId";
	public static String BACK_GROUND="background";//背景图片
	public static String ORDER="order";
	public static String FOLDER_ID="folderId";
	
	// 情景模式
	public static String SCENE_ID="sceneId";
	/**
	 * The scene keys continue from SCENE_ID down to SUBDEVID.
	 */
	public static String DEVICE_ID="deviceId";
	public static String ACTION="action";//action
	public static String DELAY="delay";//延时
	public static String ICON="icon";
	public static String SUBDEVID="subDevId";
	
	
	/**
	 * 调整灯光
	 */
	public static String HONYAR_SL_PARAM_LIGHT="honyar_sl_param_light";
	public static String HONYAR_SL_PARAM_TEM="honyar_sl_param_tem";
	public static String HONYAR_SL_PARAM_COLOR = "honyar_sl_param_color";
	public static String HONYAR_SL_PARAM_SATURATION = "honyar_sl_param_saturation";
	
	/**
	 * 窗口
	 */
	public static final String WINDOW_HEIGHT="window_h";
	/**
	 * These final keys are the only compile-time constants in this class.
	 */
	public static final String WINDOW_WIDTHE="window_w";
	public static final String RADIUS="radius";
	
	/**
	 * 图片名才，0.png 1.png 2.png ...
	 */
	public static String IMGPATH="imgPath";
	public static String DEVICETYPE="deviceType";
	
	/**
	 * ir
	 */
	public static String SUB_IR_ID="subIRId";
	public static String X="x";
	public static String Y="y";
	public static String INDEX="index";
	public static String BUTTON_ID="buttonId";
	public static String CODE="code";
	
	/**
	 * STATUS through CODE_NAME are plain keys whose literal text matches the field name except for
	 * case.
	 */
	public static String STATUS="status";
	public static String MODE="mode";
	public static String TEM="tem";
	public static String WIND_SPEED="windSpeed";
	public static String WIND_SWEEPER="windSweeper";
	public static String WIND_IRECT="windIrect";
	public static String CODE_NAME = "codeName";
	
	
}
