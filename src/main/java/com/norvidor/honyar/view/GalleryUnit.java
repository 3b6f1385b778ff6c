/*
 * Builds drawable resource names for gallery icons by joining a skin number with an icon key from
 * ICONS in several variants (plain, inactive, pressed, selector), then resolves such names to
 * resource ids. Index-based builders return null at or past ICONS.length, and name-based ones
 * return null for keys missing from ICONS. Display names come from a string array resource that
 * getInstance loads once into a static field, which getIconNameByIndex reads. For example, skin 2
 * with index 0 gives "gallery2_home".
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.norvidor.SmartHonyar.R;

import java.lang.reflect.Field;

public class GalleryUnit {
	
	/**
	 * Each key's position is the index every ByIndex method uses, so inserting or reordering keys
	 * changes which names those indexes produce.
	 */
	public static final String ICONS[] = {
		"home" , "previous" , "next" , "collect" , "mute" , 
		"broadcast" , "return" , "lock" , "delete" , "set" , 
		"timing" , "location" , "power" , "ok" , "plus" , 
		"minus" , "switching" , "selection" , "time_out" , "menu" , 
		"right" , "left" , "down" , "up" , "zero" , 
		"one" , "two" , "three" , "four" , "five" , 
		"six" , "seven" , "eight" , "nine" , "game" ,
		"3d" , "channel" , "on_screen_display" , "proportion" , "information" ,
		"illumination" , "ventilate" , "health" , "cooling" , "heating" ,
		"sleeping" , "wind_velocity" , "mode" , "manual" , "cleanup" ,
		"about" , "automatic" , "saving" , "strong" , "temperature" ,
		"dehumidification" , "bluetooth" , "praise" , "calendar" , "anion" ,
		"weather" , "flash" , "calculator" , "socket" , "search" ,
		"cycling" , "stock" , "exchange_rate" , "fm" , "label" ,
		"mail" , "share_it" , "hashtag" , "music" , "share" ,
		"asterisk" , "video" , "rewind" , "fast_forward" , "diamond" ,
		"sound" , "stop" , "theme" , "mall" , "random" ,
		"replay"
	};
	
	public static final int GALLERY_ICON_CNT = ICONS.length;
	
	private static GalleryUnit singleten;
	
	static public String iconNames[] = null;

	/**
	 * These values fill the %d slot of every built name, so SHINE with "home" yields
	 * "gallery3_home".
	 */
	public class Skin {
		public final static int LINE = 0;
		public final static int SUSPEND = 1;
		public final static int COLORFUL = 2;
		public final static int SHINE = 3;
	}
	
	/**
	 * The instance and iconNames are created only on the first call, so contexts passed later are
	 * ignored and the array stays as first loaded.
	 */
	public static GalleryUnit getInstance(Context mContext) {
		if (singleten == null) {
			singleten = new GalleryUnit();
			iconNames = mContext.getResources().getStringArray(
					R.array.gallery_icon_name_array);
		}
		return singleten;
	}

	/**
	 * Returns null when getInstance has not yet run (iconNames is null) or when the index falls
	 * outside the array, negative indexes included.
	 */
	public String getIconNameByIndex(int index){
		try{
			return iconNames[index] ;
		}catch( NullPointerException e ){
			e.getStackTrace();
		}catch( IndexOutOfBoundsException e ){
			e.getStackTrace();
		}
		return null;
	}
	
	public static String getImgNameByIndex(int skin, int index) {
		// Only the upper bound is checked; a negative index reaches the ICONS lookup and throws.
		// Skin 1 with index 3 gives "gallery1_collect".
		return (index >= GALLERY_ICON_CNT ? null : String.format("gallery%d_%s",skin,ICONS[index]));
	}

	public static String getInactiveImgNameByIndex(int skin, int index) {
		return (index >= GALLERY_ICON_CNT ? null : String.format("gallery%d_%s_inactive",skin,ICONS[index]));
	}

	public static String getPreImgNameByIndex(int skin, int index) {
		return (index >= GALLERY_ICON_CNT ? null : String.format("gallery%d_%s_pre",skin,ICONS[index]));
	}

	public String getPreInactiveImgNameByIndex(int skin, int index) {
		return (index >= GALLERY_ICON_CNT ? null : String.format("gallery%d_%s_inactive_pre",skin,ICONS[index]));
	}

	public static String getSelectorNameByIndex(int skin, int index) {
		return (index >= GALLERY_ICON_CNT ? null : String.format("btn_gallery%d_%s_selector",skin,ICONS[index]));
	}

	public static String getInactiveSelectorNameByIndex(int skin, int index) {
		return (index >= GALLERY_ICON_CNT ? null : String.format("btn_gallery%d_%s_inactive_selector",skin,ICONS[index]));
	}

	/**
	 * Exact, case-sensitive linear search over ICONS; a null name matches nothing and gives false.
	 */
	public static boolean checkIfNameExist(String name) {
		boolean flag = false;
		for(String icon : ICONS){
			if (icon.equals(name))
			{
				flag = true ;
				break ;
			}
		}
		
		return flag ;
	}

	public static String getImgNameByName(int skin, String name) {
		return (!checkIfNameExist(name) ? null : String.format("gallery%d_%s",skin,name));
	}

	public static String getInactiveImgNameByName(int skin, String name) {
		return (!checkIfNameExist(name) ? null : String.format("gallery%d_%s_inactive",skin,name));
	}

	public static String getPreImgNameByName(int skin, String name) {
		return (!checkIfNameExist(name) ? null : String.format("gallery%d_%s_pre",skin,name));
	}

	public static String getPreInactiveImgNameByName(int skin, String name) {
		return (!checkIfNameExist(name) ? null : String.format("gallery%d_%s_inactive_pre",skin,name));
	}

	public static String getSelectorNameByName(int skin, String name) {
		return (!checkIfNameExist(name) ? null : String.format("btn_gallery%d_%s_selector",skin,name));
	}

	public static String getInactiveSelectorNameByName(int skin, String name) {
		return (!checkIfNameExist(name) ? null : String.format("btn_gallery%d_%s_inactive_selector",skin,name));
	}
	
	/**
	 * Looks the name up as a fully qualified "package:drawable/name" identifier;
	 * Resources.getIdentifier returns 0 when no such drawable exists.
	 */
	public static int getResourceIDByName(Context mContext,String name){
		Resources resources = mContext.getResources(); 
		return resources.getIdentifier(mContext.getPackageName() + ":drawable/" + name, null, null);
	}
	
	/**
	 * Reads the static int field of that name from R.drawable through reflection; on any failure,
	 * a null name included, it logs and returns 0.
	 */
	public static int getResourceIDByName(String drawableName) 
	{
		int returnId = 0;
		Class<R.drawable> drawable = R.drawable.class;
		Field field =null;
		try {
			field = drawable.getField(drawableName);
			returnId= field.getInt(field.getName());
		} catch (Exception e) {
			Log.e("echo_gallery", "PICTURE NOT FOUND！");
		}
		return returnId;
	}
	
}
