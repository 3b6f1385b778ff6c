/*
 * Carries a channel list and an area list on top of the base result fields. Both lists start
 * empty, so a caller can iterate them without a null check unless a setter put null in place.
 */
package com.norvidor.honyar.net.data;

import com.norvidor.honyar.db.data.M1ChannelAreaInfo;
import com.norvidor.honyar.db.data.M1NetRadioInfo;

import java.util.ArrayList;
import java.util.List;

public class M1NetRadioInfoResult extends HttpBaseResult {
	private List<M1NetRadioInfo> channelinfo = new ArrayList<M1NetRadioInfo>();
	private List<M1ChannelAreaInfo> areainfo = new ArrayList<M1ChannelAreaInfo>();
	
	public List<M1NetRadioInfo> getChannelinfo() {
		return channelinfo;
	}
	public void setChannelinfo(List<M1NetRadioInfo> channelinfo) {
		this.channelinfo = channelinfo;
	}
	public List<M1ChannelAreaInfo> getAreainfo() {
		return areainfo;
	}
	public void setAreainfo(List<M1ChannelAreaInfo> areainfo) {
		this.areainfo = areainfo;
	}
	
}
