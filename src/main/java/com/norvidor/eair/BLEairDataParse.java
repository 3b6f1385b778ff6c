/*
 * Loads a native library when the class initializes and declares native methods that build byte
 * arrays or parse them into IFTTTResult.
 */
package com.norvidor.eair;

public class BLEairDataParse {
	//加载解析的动态库  
    static{
        System.loadLibrary("BLEairDataParse");
    }
    //传入初始化的开关状态，默认为全OFF
    private native byte[] parseSwitchSate(int keyBoard);
    //获取查询指令
    public native byte[] getIFTTT();
    //设置ifttt
    public native byte[] setIFTTT(IFTTT data);
    //删除IFTTT
    public native byte[] deleteIFTTT(int iftttId);
    //解析ifttt列表
    public native IFTTTResult parseIFTTTList(byte[] data);
    
}
