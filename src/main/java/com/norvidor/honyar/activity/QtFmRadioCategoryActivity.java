/*
 * Lists program categories fetched from a remote API and opens a station list for the chosen one.
 * onCreate reads the bound-source name from the intent, wires the views, and shows a label naming
 * that source. It then starts a GetRadioTask that fills mCategoryList behind a progress dialog.
 * Tapping a row starts QtFmRadioStationListActivity with the chosen category and the same source
 * name. onDestroy cancels the task and closes its dialog. Each row shows the category name and an
 * icon picked by category id.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.net.data.QtFmRadioCategroyResult;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QtFmRadioCategoryActivity extends TitleActivity {
	private ListView mRadiolistView;

	private FrameLayout mSearchLayout;

	private View mSearchView;

	/**
	 * Shared with mCategoryAdapter; replaced as a whole on each successful load.
	 */
	private List<QtFmRadioCategroyResult.QtFmRadioCategroyInfo> mCategoryList = new ArrayList<QtFmRadioCategroyResult.QtFmRadioCategroyInfo>();

	private CategoryAdapter mCategoryAdapter;

	private String mBindSourceName;

	private TextView mSelectBoundView;

	/**
	 * Kept so onDestroy can cancel the request and dismiss its dialog.
	 */
	private GetRadioTask mGetRadioTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ximalaya_radio_list_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);

		mBindSourceName = getIntent().getStringExtra(
				"INTENT_ACTION");

		findView();
		setListener();
		initView();

		mCategoryAdapter = new CategoryAdapter(
				QtFmRadioCategoryActivity.this,
				mCategoryList);
		mRadiolistView.setAdapter(mCategoryAdapter);
		mGetRadioTask = new GetRadioTask();
		mGetRadioTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (mGetRadioTask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so the dialog would not be
			// dismissed there; it is closed here instead.
			mGetRadioTask.cancel(true);
			if (mGetRadioTask.myProgressDialog != null) {
				mGetRadioTask.myProgressDialog.dismiss();
			}
		}
		super.onDestroy();
	}

	private void findView() {

		mSearchLayout = (FrameLayout) findViewById(R.id.search_layout);
		mSearchView = findViewById(R.id.search_view);
		mSelectBoundView = (TextView) findViewById(R.id.select_bound_source_name);
		mRadiolistView = (ListView) findViewById(R.id.radio_listview);
	}

	private void initView() {
		setTitle(R.string.source_net, R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
		setBodyBG(R.color.white);
		// Search is hidden; only the bound-source label and the category list are shown.
		mSearchLayout.setVisibility(View.GONE);

		// Fills the format string with the music label and the display name mapped from the
		// bound-source key.
		mSelectBoundView.setText(getString(R.string.format_m1_bound_source,
				getString(R.string.music),
				getSoureName(mBindSourceName)));

	}

	private void setListener() {

		mSearchView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

			}
		});

		mRadiolistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				Intent intent = new Intent();
				intent.setClass(QtFmRadioCategoryActivity.this,	QtFmRadioStationListActivity.class);
				// The category is cast to Serializable to travel as an extra; the cast fails at
				// run time if the data class does not implement it.
				intent.putExtra("INTENT_CONFIG", (Serializable) mCategoryList.get(position));
				intent.putExtra("INTENT_ACTION",	mBindSourceName);
				startActivity(intent);
			}
		});
	}

	/**
	 * Maps a source key to a display name: finds the key's index in M1Constat.SOURCE_ARRAY, then
	 * reads that same index from a string array chosen by the device's local version.
	 */
	private String getSoureName(String soucre) {
		String[] soureNameArray;
		// A device reporting version 71 or higher gets the v71 array; either array is read at the
		// index found in SOURCE_ARRAY.
		if (RmtApplaction.mSettingUnit.getM1LocalVersion(RmtApplaction.mControlDevice.getDeviceMac())>= 71) {
			soureNameArray = getResources().getStringArray(R.array.m1_source_v71_array);
		} else {
			soureNameArray = getResources().getStringArray(R.array.m1_source_array);
		}
		// Falls back to 0 when the key is not in SOURCE_ARRAY, so an unknown source shows the
		// first name; a key matching entry 2 returns soureNameArray[2].
		int postion = 0;
		for (int i = 0; i < M1Constat.SOURCE_ARRAY.length; i++) {
			if (soucre.equals(M1Constat.SOURCE_ARRAY[i])) {
				postion = i;
				break;
			}
		}
		return soureNameArray[postion];
	}
	
	 private String getIMEI(){  
		    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		    return tm.getDeviceId();   
		}

	/**
	 *获取蜻蜓fm频道分类
	 */
	class GetRadioTask extends
	AsyncTask<Void, Void, QtFmRadioCategroyResult> {
		MyProgressDialog myProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(QtFmRadioCategoryActivity.this);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}

		@Override
		protected QtFmRadioCategroyResult doInBackground(Void... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(
					QtFmRadioCategoryActivity.this,
					2);
			// The device id goes into the query string, and null is passed as the parameter
			// object, unlike the paged program request.
			return jsonAccessor.execute(
					String.format(
							"http://api.qingting.fm/api/tongli/qtradiov2/categories?id=100002&deviceid=%1$s",
							getIMEI()), null, QtFmRadioCategroyResult.class);
		}

		@Override
		protected void onPostExecute(QtFmRadioCategroyResult result) {
			super.onPostExecute(result);
			// The dialog is always created in onPreExecute, so it is dismissed here without a null
			// check.
			myProgressDialog.dismiss();
			if (result != null && result.getErrorno() == 0) {
				// Clearing first makes a repeated load replace the categories instead of
				// duplicating them; a failed response keeps the previous list.
				mCategoryList.clear();
				mCategoryList.addAll(result.getData());
				mCategoryAdapter.notifyDataSetChanged();
			}
		}
	}

	private class CategoryAdapter extends ArrayAdapter<QtFmRadioCategroyResult.QtFmRadioCategroyInfo> {

		public CategoryAdapter(Context context, List<QtFmRadioCategroyResult.QtFmRadioCategroyInfo> objects) {
			// Resource ids of 0 because getView inflates its own row layout and never uses the
			// default text view.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Rows are reused: the holder is made once per inflated view and stored in its tag, so
			// later calls only rebind the name and icon.
			if (convertView == null) {

				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.xima_category_list_item_layout, null);
				viewHolder.categoryIcon = (ImageView) convertView
						.findViewById(R.id.category_icon);
				viewHolder.categoryName = (TextView) convertView
						.findViewById(R.id.category_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.categoryName.setText(getItem(position).getName());
			// The icon is chosen by category id: ids 0 through 17 each map to their own drawable,
			// and any other id gets the same icon as id 11.
			switch (getItem(position).getId()) {
			case 0:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_hot);
				break;
			case 1:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_news);
				break;
			case 2:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_music);
				break;
			case 3:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_novel);
				break;
			case 4:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_variety);
				break;
			case 5:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_english);
				break;
			case 6:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_child);
				break;
			case 7:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_health);
				break;
			case 8:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_economy);
				break;
			case 9:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_history);
				break;
			case 10:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_love);
				break;
			case 11:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_other);
				break;
			case 12:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_crosstalk);
				break;
			case 13:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_student);
				break;
			case 14:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_technology);
				break;
			case 15:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_broadcast);
				break;
			case 16:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_teacher);
				break;
			case 17:
				viewHolder.categoryIcon
				.setImageResource(R.drawable.xima_radio);
				break;
			default:
				viewHolder.categoryIcon.setImageResource(R.drawable.xima_other);
				break;
			}
	
			return convertView;
		}

		class ViewHolder {
			TextView categoryName;
			ImageView categoryIcon;
		}

	}
}
