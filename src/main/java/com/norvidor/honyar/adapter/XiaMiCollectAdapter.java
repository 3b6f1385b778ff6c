/*
 * Puts collections into the shared Xiami grid cell: getName gives the caption and getLogo the
 * cover URL that XiaMiGridAdapter loads.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;

import com.norvidor.honyar.net.data.XiaMiCollectInfo;

import java.util.List;

public class XiaMiCollectAdapter extends XiaMiGridAdapter<XiaMiCollectInfo> {

	public XiaMiCollectAdapter(Context context, List<XiaMiCollectInfo> objects) {
		super(context, objects);
	}

	@Override
	protected String getName(XiaMiCollectInfo item) {
		return item.getCollect_name();
	}

	@Override
	protected String getLogo(XiaMiCollectInfo item) {
		return item.getCollect_logo();
	}

}
