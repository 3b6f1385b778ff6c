/*
 * Exposes one permission name as a string constant for use elsewhere.
 */
package com.norvidor.SmartHonyar;

public final class Manifest { 

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.norvidor.SmartHonyar.permission.JPUSH_MESSAGE";
	}
}
