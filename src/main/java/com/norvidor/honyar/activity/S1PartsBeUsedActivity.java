/*
 * Picker for the place where a part is used. It lists names from a string array and hands the
 * chosen one back to the caller. The result carries the name and an index in which the final array
 * entry becomes 0 and each other entry becomes its position plus one. Cancel closes the screen
 * without a result, and a row tap sets the result before going back.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.view.OnSingleClickListener;

public class S1PartsBeUsedActivity extends TitleActivity {// S1配件
															// "安装地点"

	private ListView		mPlaceListView;
	private TextView		mHintView;
	private PlaceAdapter	mPlaceAdapter;
	/**
	 * Filled from resources in onCreate and never changed afterwards. Row positions in the list
	 * are used directly as indexes into it.
	 */
	private String[]		mPlacesName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_accessories_place_be_used_layout);
		setTitle(R.string.place_be_used, R.color.white);
		setBodyBG(R.color.color_common_bg);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));

		mPlacesName = getResources().getStringArray(R.array.s1_place_array);

		findView();
		setListener();

		mHintView.setText(R.string.place_be_used_hint);
		mPlaceAdapter = new PlaceAdapter();
		mPlaceListView.setAdapter(mPlaceAdapter);
	}

	private void findView() {
		mPlaceListView = (ListView) findViewById(R.id.place_lsit);
		mHintView = (TextView) findViewById(R.id.hint_view);
	}

	private void setListener() {

		setLeftButtonOnClick(R.string.cancel, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}
		});

		mPlaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// With six places, for example, rows 0 to 4 send indexes 1 to 5 and row 5 sends 0.
				Intent intent = new Intent();
				intent.putExtra("INTENT_NAME", mPlacesName[position]);
				// the last item maps to index 0, the others to position + 1
				if (position == (mPlacesName.length - 1)) {
					intent.putExtra("INTENT_INDEX", 0);
				} else {
					intent.putExtra("INTENT_INDEX", position + 1);
				}
				// The class set here is not started; the intent only serves as result data for the
				// caller.
				intent.setClass(S1PartsBeUsedActivity.this, S1SetPartsInfoActivity.class);
				setResult(RESULT_OK, intent);

				back();// 返回到上一个页面
			}

		});

	}

	class PlaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The list is exactly as long as the array, so any clicked position is a valid index
			// into mPlacesName.
			return mPlacesName.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A holder is created and attached as the tag only for freshly inflated rows. Recycled
			// rows reuse theirs, so findViewById runs once per row view.
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.s1_use_item_layout, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.selected = (ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textView.setText(mPlacesName[position]);

			return convertView;

		}

		class ViewHolder {
			TextView	textView;
			ImageView	selected;
		}
	}

}
