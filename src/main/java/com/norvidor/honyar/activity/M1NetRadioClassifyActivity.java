/*
 * Refreshes the local radio catalogue in the background while listing the radio classes, followed
 * by the two area rows. The catalogue is refreshed only when the server's update time differs from
 * the stored one. Class rows open M1NetRadioActivity with the row position as the class id. The
 * last two rows open M1NetRadioAreaActivity with an area id. INTENT_ACTION, the slot to bind, is
 * passed through unchanged.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.db.dao.M1ChannelAreaInfoDao;
import com.norvidor.honyar.db.dao.M1NetRadioInfoDao;
import com.norvidor.honyar.db.data.M1NetRadioInfo;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.net.data.ApiUrls;
import com.norvidor.honyar.net.data.M1NetRadioInfoResult;
import com.norvidor.honyar.net.data.M1NetRadioUpdateTimeResult;

import java.sql.SQLException;
import java.util.List;

/**
 * Net radio of the old M1 firmware: brings the radio catalogue up to date (when the server's
 * update time changed) and lists its classes (custom, music ... news) and the domestic and
 * foreign areas.
 */
public class M1NetRadioClassifyActivity extends TitleActivity {

	/** Rows after the classes (ids 0..7): domestic and foreign areas. */
	private static final String[] AREAS = { M1Constat.NetRadioId.CHAINA, M1Constat.NetRadioId.FOREIGN };

	/**
	 * Row labels from m1_net_radio_classify_array. The last AREAS.length entries must be the
	 * domestic and foreign areas, in the order of AREAS.
	 */
	private String[] mClassifyNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_divider_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.source_net, R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));

		mClassifyNames = getResources().getStringArray(R.array.m1_net_radio_classify_array);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.m1_area_list_item_layout, R.id.area_name, mClassifyNames));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Rows before the areas give a negative index. For example, with ten rows,
				// position 3 gives -5, a class, and position 8 gives 0, which is AREAS[0].
				int areaIndex = position - (mClassifyNames.length - AREAS.length);
				intent.setClass(M1NetRadioClassifyActivity.this, areaIndex < 0 ? M1NetRadioActivity.class : M1NetRadioAreaActivity.class);
				intent.putExtra("INTENT_NAME", mClassifyNames[position]);
				intent.putExtra("INTENT_INDEX", areaIndex < 0 ? String.valueOf(position) : AREAS[areaIndex]);
				intent.putExtra("INTENT_ACTION", getIntent().getStringExtra("INTENT_ACTION"));
				startActivity(intent);
			}
		});

		new UpdateRadioTask().execute();
	}

	/**
	 * Runs the two HTTP requests and the database rewrite off the main thread. It returns nothing,
	 * so the list on screen is never redrawn from it.
	 */
	class UpdateRadioTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(M1NetRadioClassifyActivity.this, 2);
			M1NetRadioUpdateTimeResult time = jsonAccessor.execute(ApiUrls.SPK_GET_NET_RADIO_UPDATE_TIME, null,
					M1NetRadioUpdateTimeResult.class);
			// A failed request, a missing time or an unchanged time ends the task before the full
			// list is fetched, so an up-to-date catalogue costs one request.
			if (time == null || time.getUpdatetime() == null
					|| time.getUpdatetime().equals(RmtApplaction.mSettingUnit.getM1NetRadioUpdateTime())) {
				return null;
			}
			M1NetRadioInfoResult all = jsonAccessor.execute(ApiUrls.SPK_GET_ALL_RADIO_LIST, null, M1NetRadioInfoResult.class);
			if (all == null) {
				return null;
			}
			try {
				// The user's own radios share the table; they are kept across the refresh.
				M1NetRadioInfoDao radioDao = new M1NetRadioInfoDao(getHelper());
				List<M1NetRadioInfo> customList = radioDao.queryRadioByClassifyId(M1Constat.NetRadioId.CUSTOM);
				// The order matters. Custom radios are read before the table is cleared and
				// inserted again after the server list.
				radioDao.clearTable();
				radioDao.insertData(all.getChannelinfo());
				radioDao.insertData(customList);
				M1ChannelAreaInfoDao areaDao = new M1ChannelAreaInfoDao(getHelper());
				areaDao.clearTable();
				areaDao.insertData(all.getAreainfo());
				// The new update time is stored only after both tables are rewritten. A
				// SQLException skips it, so the next visit tries the refresh again.
				RmtApplaction.mSettingUnit.putM1NetRadioUpdateTime(time.getUpdatetime());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
