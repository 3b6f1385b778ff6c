package com.norvidor.honyar.fragment;

import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.net.data.ApiUrls;
import com.norvidor.honyar.net.data.XiMaAlbumsResult;

import java.util.List;

/**
 * Track tab of XimaSearchActivity: like the album tab, over Ximalaya tracks; a tap binds the
 * track.
 */
public class XimaSearchVoiceFragment extends XimaSearchAlbumFragment {

	@Override
	protected String getSearchUrl() {
		return ApiUrls.XIMA_SEARCH_VOICE;
	}

	@Override
	protected List<XiMaAlbumsResult.XiMaAlbumInfo> getResultList(XiMaAlbumsResult result) {
		return result.getTracks();
	}

	@Override
	protected String getSourceUrl() {
		return M1Constat.XIMA_VOICE;
	}

}
