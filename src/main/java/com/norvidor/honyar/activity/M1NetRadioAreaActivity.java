/*
 * Lists the radio areas of one category from the local database and opens M1NetRadioActivity for
 * the tapped area. The title passed on follows the UI language. The query key passed on is always
 * the English area name, and the bound-source name is forwarded unchanged. No INTENT_INDEX is
 * sent, so the next screen queries stations by area rather than by category.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.M1ChannelAreaInfoDao;
import com.norvidor.honyar.db.data.M1ChannelAreaInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class M1NetRadioAreaActivity extends TitleActivity {

	private List<M1ChannelAreaInfo> mAreainfo = new ArrayList<M1ChannelAreaInfo>();
	private ListView mAreaListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_divider_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(getIntent().getStringExtra("INTENT_NAME"), R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));

		// Areas are loaded once here before the adapter is attached; they are not reloaded on
		// resume.
		queryAll();
		findView();
		setListener();
		mAreaListView.setAdapter(new AreaAdapter(this, mAreainfo));
	}

	private void findView() {
		mAreaListView = (ListView) findViewById(R.id.listview);
	}

	private void setListener() {
		mAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent();
				intent.setClass(M1NetRadioAreaActivity.this, M1NetRadioActivity.class);
				if (CommonUnit.isZh(M1NetRadioAreaActivity.this)) {
					intent.putExtra("INTENT_NAME", mAreainfo.get(position).getChannelAreas());
				} else {
					intent.putExtra("INTENT_NAME", mAreainfo.get(position).getChannelEnAreas());
				}

				// The English name is the query key whatever the UI language, since
				// M1NetRadioActivity uses it to query channels by area.
				intent.putExtra("INTENT_CONFIG", mAreainfo.get(position).getChannelEnAreas());
				// Forwards the source to bind to, so the station screen binds to the source chosen
				// before this screen.
				intent.putExtra("INTENT_ACTION", getIntent().getStringExtra("INTENT_ACTION"));
				startActivity(intent);
			}

		});
	}

	private void queryAll() {
		try {
			M1ChannelAreaInfoDao m1ChannelAreaInfoDao = new M1ChannelAreaInfoDao(getHelper());
			// INTENT_INDEX is the category id that selects which areas are listed.
			mAreainfo.addAll(m1ChannelAreaInfoDao.queryAreaList(getIntent().getStringExtra("INTENT_INDEX")));
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	class AreaAdapter extends ArrayAdapter<M1ChannelAreaInfo> {
		private boolean isZH;

		public AreaAdapter(Context context, List<M1ChannelAreaInfo> objects) {
			// The resource ids are 0 because getView inflates its own row layout and never uses
			// ArrayAdapter's default row view.
			super(context, 0, 0, objects);
			// The language is read once when the adapter is built, so all rows show names in the
			// same language.
			isZH = CommonUnit.isZh(M1NetRadioAreaActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view; a reused row gets its
			// TextView from the ViewHolder tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.m1_area_list_item_layout, null);

				viewHolder.name = (TextView) convertView.findViewById(R.id.area_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (isZH) {
				viewHolder.name.setText(getItem(position).getChannelAreas());
			} else {
				viewHolder.name.setText(getItem(position).getChannelEnAreas());
			}

			return convertView;
		}

		class ViewHolder {
			TextView name;
		}

	}

}
