/*
 * Picker that lists the "use" entries from a string array. The chosen entry is returned to the
 * calling activity through setResult. The result carries the entry's text and an index in which
 * the array's last entry maps to 0 and every other entry maps to its position plus one. Cancel
 * finishes without setting a result.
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

public class S1PartsBeApplyActivity extends TitleActivity {
	private ListView		mThingsListView;
	private TextView		mHintView;
	private ThingAdapter	mThingAdapter;

	/**
	 * Loaded once in onCreate. The adapter and the click handler both index it by list position,
	 * so each row matches one array entry.
	 */
	private String[]		mThingsName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_accessories_place_be_used_layout);
		setTitle(R.string.things_be_used, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		setBodyBG(R.color.color_common_bg);

		mThingsName = getResources().getStringArray(R.array.s1_use_array);

		findView();
		setListener();

		mHintView.setText(R.string.things_be_used_hint);
		mThingAdapter = new ThingAdapter();
		mThingsListView.setAdapter(mThingAdapter);
	}

	private void findView() {
		mThingsListView = (ListView) findViewById(R.id.place_lsit);
		mHintView = (TextView) findViewById(R.id.hint_view);
	}

	private void setListener() {

		setLeftButtonOnClick(R.string.cancel, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}
		});

		mThingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Example with five entries: positions 0 to 3 send indexes 1 to 4, and position 4
				// sends 0.
				Intent intent = new Intent();
				// the last item maps to index 0, the others to position + 1
				if (position == (mThingsName.length - 1)) {
					intent.putExtra("INTENT_INDEX", 0);
				} else {
					intent.putExtra("INTENT_INDEX", position + 1);
				}
				intent.putExtra("INTENT_NAME", mThingsName[position]);
				// setClass only names a component on the result data; nothing is launched from
				// here.
				intent.setClass(S1PartsBeApplyActivity.this, S1SetPartsInfoActivity.class);
				setResult(RESULT_OK, intent);

				// The result is set before leaving the screen, since a result set after the
				// activity finishes does not reach the caller.
				back();
			}
		});
	}

	class ThingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per array entry. getItem and getItemId both just return the position.
			return mThingsName.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// ViewHolder pattern: a row is inflated and searched only when no recycled view is
			// given. Reused rows read their views back from the tag.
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

			viewHolder.textView.setText(mThingsName[position]);
			return convertView;
		}

		class ViewHolder {
			TextView	textView;
			ImageView	selected;
		}

	}

}
