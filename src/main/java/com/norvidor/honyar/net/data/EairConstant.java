/*
 * Defines integer codes for sensor kinds, for two trigger directions and for graded air, sound and
 * light levels, each scale counting up from zero.
 */
package com.norvidor.honyar.net.data;

public class EairConstant {

	public static class SensorType {
		/** 温度 **/
		public static final int EAIR_TEMP = 0;
		/** 湿度 **/
		public static final int EAIR_HUMIDITY = 1;
		/** 光线 **/
		public static final int EAIR_LIGHT = 2;
		/** 空气质量 **/
		public static final int EAIR_AIR = 3;
		/** 音量 **/
		public static final int EAIR_VOICE = 4;
	}

	public static class Trigger {
		public static final int CONDITION_UP = 0;
		public static final int CONDITION_DOWN = 1;
	}

	/**
	 * Codes rise from best at 0 to bad at 3, so a larger value marks a worse level.
	 */
	public static class Air {
		public static final int AIR_BEST = 0;
		public static final int AIR_GOOD = 1;
		public static final int AIR_NORMAL = 2;
		public static final int AIR_BAD = 3;
	}

	public static class Voice {
		public static final int VOICE_SILENT = 0;
		public static final int VOICE_NORMAL = 1;
		public static final int VOICE_HIGH = 2;
	}

	public static class Light {
		public static final int LIGHT_BLACK = 0;
		public static final int LIGHT_LOW = 1;
		public static final int LIGHT_NORMAL = 2;
		public static final int LIGHT_HIGH = 3;
	}

	/**
	 * Lists the five sensor codes in ascending order, so EAIRS[i] equals i. The field is not final
	 * and the array is shared, so writing into it changes it for every reader.
	 */
	public static int[] EAIRS = { SensorType.EAIR_TEMP, SensorType.EAIR_HUMIDITY, SensorType.EAIR_LIGHT, SensorType.EAIR_AIR, SensorType.EAIR_VOICE };
}
