/*
 * Collects integer and string constants, mostly small enumerations in nested classes, with no
 * logic. Every field is static final, so each one can serve as a switch case label.
 */
package com.norvidor.honyar.data;

public class S1Constant {

	public static final int CONFIG_LENGHT = 32;
	public static final int UNENABLE = 0;
	public static final int ENABLE = 1;
	public static final int WARNING_SENSRO = 64;
	
	public static final int SENSOR_SUB_NUM = 4;//子包中传感器的最大数量  
	
	public static final String TYPE_CONT ="cont";
	
	public static class DOOR_VALUE{
		public static final int OPEN = 1;
		public static final int CLOSE = 0;
	}
	
	/**
	 * ALL_PROTECT is the bitwise OR of the other two, 0x01 | 0x02 = 0x03, so each protection kind
	 * can be tested as a single bit.
	 */
	public static class S1SensorProtectEnable{
		public static final int UN_PROTECT = 0x00;//未布放
		public static final int IN_DOOR_PROTECT = 0x01;//室内防护
		public static final int OUT_DOOR_PROTECT = 0x02;//室外防护
		public static final int ALL_PROTECT = 0x03;//全防护
	}
	
	public static class BUZZING{
		public static final int CHANGED = 0;
		public static final int RECIVED = 1;
		public static final int FORBIDDEN = 2;
	}
	
	public static class IR_VALUE{
		public static final int SOMEONE = 1;
		public static final int NOBODY = 0;
	}
	
	public static class AddIftttState
	{
		public static final int IFTTT_DOWNLOAD_SUCCESS = 0;
		public static final int IFTTT_DOWNLOAD_RUN = 1;
		public static final int IFTTT_DOWNLOAD_FAIL = 2;
		
	}
	
	public static class S1SensorType{
		public static final int REMOTE_CONTROL = 0x91;
		public static final int SMOKE = 0x51;
		public static final int DOOR = 0x31;
		public static final int IR_CEILING = 0x23;
		public static final int IR2 = 0x24;
		public static final int IR = 0x21;
	}
	
	public static class ALARM{
		public static final int NOMAL = 0;
		public static final int MUST_ALARM = 1;
	}
	
	/**
	 * Here ENABLE is 0 and DISABLE is 1, the reverse of the top-level ENABLE and UNENABLE, so use
	 * these nested names for this field.
	 */
	public static class ALARM_NOTICE{
		public static final int ENABLE = 0;
		public static final int DISABLE = 1;
	}
	
	public static class ALARM_STATUS{
		public static final int NOMAL = 0;
		public static final int ALARM = 1;
	}
	public static class Trigger
	{
		/**
		 * There is no value 2; CONDITION_ABS_EQUAL is 3.
		 */
		public static final int CONDITION_UP = 0;
		public static final int CONDITION_DOWN = 1;
		public static final int CONDITION_ABS_EQUAL=3;
	}
}
