/*
 * Puts artists into the shared Xiami grid cell, with the artist name as the caption and the artist
 * logo URL as the cover image.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;

import com.norvidor.honyar.net.data.ArtistInfo;

import java.util.List;

public class XiaMiArtistAdapter extends XiaMiGridAdapter<ArtistInfo> {

	public XiaMiArtistAdapter(Context context, List<ArtistInfo> objects) {
		super(context, objects);
	}

	@Override
	protected String getName(ArtistInfo item) {
		return item.getArtist_name();
	}

	@Override
	protected String getLogo(ArtistInfo item) {
		return item.getArtist_logo();
	}

}
