package com.norvidor.honyar.udp;

/**
 * 解析数据包单元
 * 
 */

public class ParseDataUnit {

	/**
	 * If the low 7 bits are all set (0x7F or 0xFF), the result is an empty string. Otherwise the
	 * integer part is the signed byte and temDecimal is printed unchanged: (25,5) gives "25.5°C",
	 * (0xF6,3) gives "-10.3°C".
	 */
	private static String parseTem(int tem, int temDecimal) {
		byte temByte = (byte) tem;
		int lowBits = tem & 0x7F;
		String text = "";
		if (lowBits == 0x7F) {
			text = "";
		} else {
			text = String.format("%d.%d°C", temByte, temDecimal);
		}
		return text;
	}

	/**
	 * 解析老模块的时间
	 * @param tem
	 * @return
	 */
	public static SettingTime paserSerTime(String tem) {
		SettingTime settingTime = null;
		try {
			settingTime = new SettingTime();
			// Skips the 96-char header. Year is 4 hex chars passed through Other.Hexbackrow. Then
			// one byte each: second, minute, hour, weekday, day, month.
			tem = tem.substring(96);
			int year = Integer.parseInt(Other.Hexbackrow(tem.substring(0, 4)),
					16);
			settingTime.setYear(year);
			int second = Integer.parseInt(tem.substring(4, 6), 16);
			settingTime.setSecond(second);
			int minute = Integer.parseInt(tem.substring(6, 8), 16);
			settingTime.setMinute(minute);
			int hour = Integer.parseInt(tem.substring(8, 10), 16);
			settingTime.setHour(hour);
			int weekday = Integer.parseInt(tem.substring(10, 12), 16);
			settingTime.setWeekday(weekday);
			int day = Integer.parseInt(tem.substring(12, 14), 16);
			settingTime.setDay(day);
			int month = Integer.parseInt(tem.substring(14, 16), 16);
			settingTime.setMonth(month);
		} catch (Exception e) {
			settingTime = null;

		}

		return settingTime;
	}

	public static String[] gettimerStr(String str) {
		String[] tmers = new String[10];
		// Only the char at index 1 is taken.
		tmers[0] = str.substring(1, 2);// 第一位使用8位表示 0000 0000
		// Eight 16-char timers follow from char 8. The input must be at least 136 chars, and
		// tmers[9] stays null.
		str = str.substring(8, str.length());// 从第8位起才是获取正确定时器
		tmers[1] = str.substring(0, 16);		
		tmers[2] = str.substring(16, 32);
		tmers[3] = str.substring(32, 48);
		tmers[4] = str.substring(48, 64);
		tmers[5] = str.substring(64, 80);
		tmers[6] = str.substring(80, 96);
		tmers[7] = str.substring(96, 112);
		tmers[8] = str.substring(112, 128);		
		return tmers;
	}

	/**
	 * 获取设备自身状态
	 * 
	 * @param result
	 * @return ! 数据包第34位是设备当前的状态，0x1是打开0x0是关闭
	 */
	public static int getStatus(String result) {
		// Chars 68-72 are the header status field. The short cast turns 0xFFFF into -1.
		String status = result.substring(68, 72);
		return (short) Integer.parseInt(Other.Hexbackrow(status), 16);
	}
	public static int getResultRM(String result) {
		 // Chars 76-80 are the header msg_type field.
		 String msgType = result.substring(76, 80);
		 return Integer.parseInt(Other.Hexbackrow(msgType), 16);
	}

	/**
	 * 获取反回结果data的Mac地址
	 * 
	 * @param result
	 * @return
	 */
	public static String getMacByResult(String result) {
		// Chars 84-96 are the 12-char header MAC field.
		String mac = result.substring(84, 96);
		return Other.Hexbackrow(mac);
	}

}
