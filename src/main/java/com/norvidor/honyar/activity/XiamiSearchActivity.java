/*
 * Sets up a search screen with album and artist tabs, whose content is a fragment placed in
 * body_layout. The search box is filled from the intent first, and then the album tab is shown.
 * Each tab button swaps in a new fragment of its kind. The keyboard's search action swaps in a new
 * fragment for the tab already open. The public fields are the shared state the tab fragments read
 * when they search and bind.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.M1BoundUnit;
import com.norvidor.honyar.fragment.SearchAlbumsFragment;
import com.norvidor.honyar.fragment.SearchArtistFragment;
import com.norvidor.honyar.view.OnSingleClickListener;

/**
 * Xiami search for a source slot (INTENT_ACTION) with the keyword from the history screen
 * (INTENT_NAME): an album tab and an artist tab; the tab fragments search for the text of
 * mSearchView and bind through mXiamiBoundUnit.
 */
public class XiamiSearchActivity extends BaseFrameActivity {

	public EditText mSearchView;
	public String mBindSourceName;
	public M1BoundUnit mXiamiBoundUnit;
	private Button mAlbumButton;
	private Button mArtistButton;
	/**
	 * Records which tab is open, so that a keyboard search rebuilds that same tab instead of
	 * resetting to albums.
	 */
	private boolean mShowArtist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xima_search_layout);
		setTitle(R.string.source_xiami);
		mXiamiBoundUnit = new M1BoundUnit(this);
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");

		mSearchView = (EditText) findViewById(R.id.search_view);
		mAlbumButton = (Button) findViewById(R.id.btn_special);
		mArtistButton = (Button) findViewById(R.id.btn_voice);
		mAlbumButton.setText(R.string.xiami_album);
		mArtistButton.setText(R.string.xiami_artist);
		// Must come before showTab at the end of onCreate, because the first fragment searches for
		// whatever text is in the box.
		mSearchView.setText(getIntent().getStringExtra("INTENT_NAME"));
		setListener();
		showTab(false);
	}

	private void setListener() {
		findViewById(R.id.btn_cancel).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		mAlbumButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				showTab(false);
			}
		});
		mArtistButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				showTab(true);
			}
		});
		mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search key with non-empty text starts a search; returning false reports
				// the action as not consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(v.getText().toString())) {
					showTab(mShowArtist);
				}
				return false;
			}
		});
	}

	/** A new tab fragment searches for the current text. */
	private void showTab(boolean artist) {
		// Stored before the swap so a later keyboard search knows which tab type to recreate.
		mShowArtist = artist;
		Fragment fragment = artist ? new SearchArtistFragment() : new SearchAlbumsFragment();
		// replace drops the previous tab fragment, so every call starts a fresh search rather than
		// reusing old results.
		getSupportFragmentManager().beginTransaction().replace(R.id.body_layout, fragment).commit();
		// The open tab gets the _pre background and white text, and the other tab gets the plain
		// one with black text; for artist = true the album button is plain and black, and the
		// artist button is _pre and white.
		mAlbumButton.setBackgroundResource(artist ? R.drawable.btn_xiami_left : R.drawable.btn_xiami_left_pre);
		mArtistButton.setBackgroundResource(artist ? R.drawable.btn_xiami_right_pre : R.drawable.btn_xiami_right);
		mAlbumButton.setTextColor(getResources().getColor(artist ? R.color.eair_text_black : R.color.white));
		mArtistButton.setTextColor(getResources().getColor(artist ? R.color.white : R.color.eair_text_black));
	}

}
