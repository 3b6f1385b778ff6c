/*
 * Puts albums into the shared Xiami grid cell, with the album name as the caption and the album
 * logo URL as the cover image XiaMiGridAdapter loads.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;

import com.norvidor.honyar.net.data.XiamiAlbumsInfo;

import java.util.List;

public class XiamiAlbumsAdapter extends XiaMiGridAdapter<XiamiAlbumsInfo> {

	public XiamiAlbumsAdapter(Context context, List<XiamiAlbumsInfo> objects) {
		super(context, objects);
	}

	@Override
	protected String getName(XiamiAlbumsInfo item) {
		return item.getAlbum_name();
	}

	@Override
	protected String getLogo(XiamiAlbumsInfo item) {
		return item.getAlbum_logo();
	}

}
