/*
 * Lists one SD-card folder of the M1, using the path in INTENT_POSITION. The contents come from a
 * single source-query request for page 1, which runs as soon as the screen opens. Tapping an entry
 * builds a play-list binding for the slot named by INTENT_ACTION and hands it to M1BoundUnit's
 * alert. That alert's listener opens this same screen for the tapped path, so each deeper folder
 * is a new instance of this screen on the back stack.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.M1SDCardSourceAdapter;
import com.norvidor.honyar.common.M1BoundUnit;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.M1QueryMusicListParam;
import com.norvidor.honyar.net.data.M1SDSourceResult;
import com.norvidor.honyar.net.data.SDInfo;
import com.norvidor.honyar.udp.JSONScoketAccessor;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the M1's SD card (INTENT_POSITION = its path, "sd root" for the top): lists what
 * is in it (source-query); a tap opens a folder, binds it to the slot (INTENT_ACTION) or plays it.
 */
public class M1SDSoureListActivity extends TitleActivity {

	private List<SDInfo> mSDList = new ArrayList<SDInfo>();
	private M1SDCardSourceAdapter mSDCardSourceAdapter;
	private M1BoundUnit mM1BoundUnit;
	/**
	 * Slot to bind, passed unchanged to each deeper folder screen.
	 */
	private String mBindSourceName;
	/**
	 * M1Constat.SD_ROOT for the top folder, otherwise a slash-separated path. It must not be null,
	 * because the title line calls substring on it.
	 */
	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_soure_list_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));

		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		mPath = getIntent().getStringExtra("INTENT_POSITION");
		mM1BoundUnit = new M1BoundUnit(this);
		// The title is the last path segment. For example, "/music/rock" gives "rock", and the
		// root gives the SD label.
		setTitle(M1Constat.SD_ROOT.equals(mPath) ? getString(R.string.m1_source_sd) : mPath.substring(mPath.lastIndexOf("/") + 1),
				R.color.black);
		((TextView) findViewById(R.id.page_name)).setText(M1Constat.SD_ROOT.equals(mPath) ? "/" : mPath);

		ListView listView = (ListView) findViewById(R.id.source_listview);
		mSDCardSourceAdapter = new M1SDCardSourceAdapter(this, mSDList);
		listView.setAdapter(mSDCardSourceAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shares mSDList, so a row's position is also its index in the list.
				bindSource(mSDList.get(position).getPath());
			}
		});

		querySDList();
	}

	private void querySDList() {
		M1QueryMusicListParam param = new M1QueryMusicListParam();
		param.setCommand("source-query");
		// Only the first page is requested. Entries the device puts on later pages are not listed.
		param.setPage(1);
		param.setValue(mPath);
		JSONScoketAccessor jsonScoketAccessor = new JSONScoketAccessor(this);
		jsonScoketAccessor.setProgressDialogMessage(R.string.querying);
		jsonScoketAccessor.execute(RmtApplaction.mControlDevice, param, M1SDSourceResult.class, new JSONScoketAccessor.AccessListener() {

			@Override
			public <T> void complete(T resultObject) {
				M1SDSourceResult result = (M1SDSourceResult) resultObject;
				// A failed or empty-map reply keeps whatever the list already shows.
				if (result != null && result.getMap() != null) {
					mSDList.clear();
					mSDList.addAll(result.getMap());
					mSDCardSourceAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * The binding's name is the SD label joined to the folder name. For example, "/music/rock"
	 * gives "<SD label>-rock". The URL is the path placed in FORMAT_SD_MUSIC.
	 */
	private void bindSource(final String path) {
		BindSoureInfo bindSoureInfo = new BindSoureInfo();
		bindSoureInfo.setName(getString(R.string.m1_source_sd) + "-" + path.substring(path.lastIndexOf("/") + 1));
		bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
		bindSoureInfo.setSource(mBindSourceName);
		bindSoureInfo.setUrl(String.format(M1Constat.FORMAT_SD_MUSIC, path));
		mM1BoundUnit.showTFFolderBoundSourceAlert(RmtApplaction.mControlDevice, bindSoureInfo, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The listener opens a new instance of this screen one level deeper, keeping the
				// same slot.
				Intent intent = new Intent(M1SDSoureListActivity.this, M1SDSoureListActivity.class);
				intent.putExtra("INTENT_ACTION", mBindSourceName);
				intent.putExtra("INTENT_POSITION", path);
				startActivity(intent);
			}
		});
	}

}
