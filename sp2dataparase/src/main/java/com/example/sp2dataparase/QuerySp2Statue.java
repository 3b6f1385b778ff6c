/*
 * Gives one shared handle to a native routine that turns a raw byte array into a Sp2TaskInfo.
 */
package com.example.sp2dataparase;

import com.example.sp2dataparase.data.Sp2TaskInfo;

public class QuerySp2Statue {
	
	private static QuerySp2Statue mSP2DataParase;
	
	 static {
		 System.loadLibrary("SP2DataParase");
     }

	private QuerySp2Statue() {
	}

	public static QuerySp2Statue getInstance() {
		// Created on the first call, then reused.
		if (mSP2DataParase == null) {
			mSP2DataParase = new QuerySp2Statue();
		}
		return mSP2DataParase;
	}


	
	/**
	 * 解析可编程任务
	 */
	public native Sp2TaskInfo parseAllTimerList(byte[] htData);
}
