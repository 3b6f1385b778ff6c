/*
 * Shows a three-column grid of tags for one category passed in the launching intent, loads them
 * over HTTP off the main thread, and opens an album list for the tapped tag. onCreate reads the
 * category and a bind source name from the intent, wires the grid, its adapter and click listener,
 * then starts GetTagTask. The task's onPostExecute refills the shared mTagList and notifies the
 * adapter, which reads that same list for its count, items and cells. The click listener indexes
 * mTagList by grid position, so the list and the grid must stay in step.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.net.data.XimaBaseParam;
import com.norvidor.honyar.net.data.XimaCategoriesResult;
import com.norvidor.honyar.net.data.XimaCategoryTagResult;
import com.norvidor.honyar.view.MyProgressDialog;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class XimaCategoryTagActivity extends TitleActivity {
	/**
	 * Read from the "INTENT_CONFIG" extra; onCreate calls getTitle on it and the task calls getId,
	 * so the launching intent must supply it.
	 */
	private XimaCategoriesResult.Category mCategory;
	private String mBindSourceName;
	private GridView mGridView;
	/**
	 * Shared by the task, the adapter and the click listener; it starts empty, so the grid shows
	 * nothing until a request succeeds.
	 */
	private List<XimaCategoryTagResult.CategoryTagInfo> mTagList = new ArrayList<XimaCategoryTagResult.CategoryTagInfo>();
	private RadioAdapter mRadioAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_collect_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		mCategory = (XimaCategoriesResult.Category) getIntent().getSerializableExtra(
				"INTENT_CONFIG");
		findView();
		setListener();
		// Three columns match the cell size in RadioAdapter, which divides the width by three.
		mGridView.setNumColumns(3);
		mRadioAdapter = new RadioAdapter();
		mGridView.setAdapter(mRadioAdapter);
		setTitle(mCategory.getTitle(), R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
		setBodyBG(R.color.white);
		// Started after the adapter is set, so onPostExecute always has an adapter to notify.
		new GetTagTask().execute();
	}

	private void findView() {
		mGridView = (GridView) findViewById(R.id.xiam1_collect_layout);
	}

	private void setListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(XimaCategoryTagActivity.this,
						XimaAlbumsActivity.class);
				intent.putExtra("INTENT_CONFIG", mCategory);
				// The tapped tag travels under "INTENT_EDIT_TYPE", next to the category and the
				// bind source name under the keys this activity itself was started with.
				intent.putExtra("INTENT_EDIT_TYPE", mTagList.get(position));
				intent.putExtra("INTENT_ACTION", mBindSourceName);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Shows a progress dialog, fetches the category's tags in the background, then dismisses the
	 * dialog and publishes the tags on the main thread.
	 */
	class GetTagTask extends AsyncTask<Void, Void, XimaCategoryTagResult> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(XimaCategoryTagActivity.this);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();

		}

		@Override
		protected XimaCategoryTagResult doInBackground(Void... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(XimaCategoryTagActivity.this, 2);
			// The category id fills the %1$s slot of the tags URL, the device id from getIMEI is
			// wrapped in XimaBaseParam, and the JSON reply is parsed into XimaCategoryTagResult.
			return jsonAccessor.execute(String.format("http://3rd.ximalaya.com/categories/%1$s/tags", mCategory.getId()), new XimaBaseParam(getIMEI()), XimaCategoryTagResult.class);
		}

		@Override
		protected void onPostExecute(XimaCategoryTagResult result) {
			super.onPostExecute(result);
			// Dismissed before the result is checked, so the dialog closes on failure as well as
			// on success.
			myProgressDialog.dismiss();
			// Only a non-null result with ret 0 replaces the list; otherwise the earlier tags stay
			// on screen unchanged.
			if (result != null && result.getRet() == 0) {
				// Clearing first keeps a repeated run from appending duplicate tags.
				mTagList.clear();
				mTagList.addAll(result.getTags());
				mRadioAdapter.notifyDataSetChanged();
			}
		}
	}

	
	private class RadioAdapter extends BaseAdapter {
		private BitmapUtils mBitmapUtils = BitMapHelpUnit.getBitmapUtils(XimaCategoryTagActivity.this);
		/**
		 * Cell side in pixels: Settings.P_WIDTH divided by three, minus 15. With 1080 this is 360
		 * - 15 = 345, used as both width and height of each icon.
		 */
		private int mWitd = (Settings.P_WIDTH / 3) - 15;

		@Override
		public int getCount() {
			return mTagList.size();
		}

		@Override
		public XimaCategoryTagResult.CategoryTagInfo getItem(int position) {
			return mTagList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are only stable while mTagList is unchanged.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New cells are inflated once and keep their views in a ViewHolder tag; recycled cells
			// reuse it.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.xiami_collect_item_layout, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			mBitmapUtils.display(viewHolder.icon, getItem(position).getCover_url_small());
			viewHolder.name.setText(getItem(position).getName());
			viewHolder.name.setGravity(Gravity.CENTER);
			// The square size is set on every bind, so recycled cells get it as well as new ones.
			viewHolder.icon.setLayoutParams(new LinearLayout.LayoutParams(mWitd, mWitd));
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
		}

	}
	
    /**
     * Supplies the device id that is sent with each tag request.
     */
    private String getIMEI() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
