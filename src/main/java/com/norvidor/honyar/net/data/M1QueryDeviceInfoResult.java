/*
 * Holds the device state fields of a query reply on top of the base result fields: status,
 * adapter, battery, vol, mute, wifi, sd, devname and several flags. Each field has only a plain
 * getter and setter, with no range checks. The class is Serializable, so a whole instance can be
 * stored or passed as a serialised object.
 */
package com.norvidor.honyar.net.data;

import java.io.Serializable;

public class M1QueryDeviceInfoResult extends HttpBaseResult  implements Serializable {

    /**
     * A fixed serialVersionUID; changing it makes objects serialised earlier fail to deserialise
     * into this class.
     */
    private static final long serialVersionUID = 406246451985539383L;
    
    
    private String status;
    
    private int adapter;
    
    private int battery;
    
    /**
     * TFShare and ConnectionPlay begin with a capital letter. Their setters take lower-case
     * parameter names, so they can assign the field directly without this.
     */
    private int TFShare;
    
    private int ConnectionPlay;
    
    
    private int mute;
    
    private int vol;
    
    private int sleepMode;
    
    private String wifi;
    
    private int voiceRemaind;
    
    private String aux;
    
    private int sd;
    
    private String devname;
    
    /**
     * Set explicitly to 0, the same value an int field gets by default, so it reads 0 until the
     * setter runs.
     */
    private int list_change = 0;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getAdapter() {
		return adapter;
	}

	public void setAdapter(int adapter) {
		this.adapter = adapter;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public String getAux() {
		return aux;
	}

	public void setAux(String aux) {
		this.aux = aux;
	}

	public int getMute() {
		return mute;
	}

	public void setMute(int mute) {
		this.mute = mute;
	}

	public int getVol() {
		return vol;
	}

	public void setVol(int vol) {
		this.vol = vol;
	}

	public String getWifi() {
		return wifi;
	}

	public void setWifi(String wifi) {
		this.wifi = wifi;
	}

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public int getSd() {
		return sd;
	}

	public void setSd(int sd) {
		this.sd = sd;
	}

	public int getList_change() {
		return list_change;
	}

	public void setList_change(int list_change) {
		this.list_change = list_change;
	}

	public int getSleepMode() {
		return sleepMode;
	}

	public void setSleepMode(int sleepMode) {
		this.sleepMode = sleepMode;
	}

	public int getVoiceRemaind() {
		return voiceRemaind;
	}

	public void setVoiceRemaind(int voiceRemaind) {
		this.voiceRemaind = voiceRemaind;
	}

	public int getTFShare() {
		return TFShare;
	}

	public void setTFShare(int tFShare) {
		TFShare = tFShare;
	}

	public int getConnectionPlay() {
		return ConnectionPlay;
	}

	public void setConnectionPlay(int connectionPlay) {
		ConnectionPlay = connectionPlay;
	}
    
    

}
