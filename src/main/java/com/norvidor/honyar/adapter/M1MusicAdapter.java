/*
 * Lists music names and runs a MusicPlayView animation on the one row whose position equals the
 * selected index. setPlayMusicId records the selection and play state, then triggers a rebind.
 * getView attaches the animation to whichever recycled view now shows that position, stopping any
 * previously tracked view first.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.net.data.M1QueryMusicListResult;
import com.norvidor.honyar.view.MusicPlayView;

import java.util.List;
import java.util.Timer;

public class M1MusicAdapter extends ArrayAdapter<M1QueryMusicListResult.MusicInfo> {
	private Context mContext;
	private LayoutInflater mInflater;
	private Timer mTimer;
	private MusicPlayView mMusicPlayView;
	/**
	 * List position of the highlighted track; -1 matches no row.
	 */
	private int mPlayMusicId = -1;
	private boolean mInPlaySource;


	public M1MusicAdapter(Context context, List<M1QueryMusicListResult.MusicInfo> objects) {
		super(context, 0, 0, objects);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * 音乐播放
	 */
	public void setPlayMusicId(int id, boolean isPlayOfMusic) {
		// On any change the old animation is stopped and its reference dropped. The startPlayView
		// call below then does nothing until getView rebinds and picks up the new row's view.
		if (mInPlaySource != isPlayOfMusic || mPlayMusicId != id) {
			cancelPlayView();
			mMusicPlayView = null;
			mPlayMusicId = id;
			mInPlaySource = isPlayOfMusic;
			notifyDataSetChanged();
		} 
		if (isPlayOfMusic) {
			startPlayView();
		} else {
			cancelPlayView();
		}
	}

	private void startPlayView() {
		if (mInPlaySource) {
			if (null != mMusicPlayView) {
				mMusicPlayView.startPlayView();
			}
		}
	}

	private void cancelPlayView() {
		if (null != mMusicPlayView) {
			mMusicPlayView.stopPlayView();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.m1_music_list_item_layout, null);
			holder.name = (TextView) convertView.findViewById(R.id.music_name);
			holder.musicPlayView = (MusicPlayView) convertView.findViewById(R.id.play_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == mPlayMusicId) {
			holder.musicPlayView.setVisibility(View.VISIBLE);
			// Because views are recycled, the matching row may arrive in a different view. The
			// tracked view is swapped, and it restarts only while playback is on.
			if (mMusicPlayView != holder.musicPlayView) {
				cancelPlayView();
				mMusicPlayView = holder.musicPlayView;
				startPlayView();
			}
		} else {
			holder.musicPlayView.setVisibility(View.GONE);
		}

		holder.name.setText(getItem(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		MusicPlayView musicPlayView;
	}
}
