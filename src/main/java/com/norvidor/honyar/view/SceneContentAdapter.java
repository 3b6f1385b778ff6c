/*
 * Binds each step of a caller-owned list to a row inflated from one layout, showing its 1-based
 * number, its name and a status area. getView builds a ViewHolder once per inflated row and stores
 * it in the row's tag, so recycled rows skip the view lookups. Each call then picks one of four
 * status layouts from the step's execution value, setting the background, visibilities, text and
 * colours that layout needs.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.db.data.SceneContentData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A read-only list of scene steps. Rows are disabled, so they cannot be clicked or selected.
 */
class SceneContentAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows and to resolve strings and colours, so it must have the app's
	 * resources.
	 */
	private Context context;
	/**
	 * This empty list is always replaced by the one passed to the constructor.
	 */
	private List<SceneContentData> items = new ArrayList<SceneContentData>();
	/**
	 * Shared by every row. It pads to at least two integer digits and always shows exactly two
	 * decimals.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#00.00");

	/**
	 * Keeps the caller's list, not a copy, and it must not be null. Call notifyDataSetChanged
	 * after changing the list.
	 */
	public SceneContentAdapter(Context context, List<SceneContentData> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// Reads the shared list's size at call time, so external edits show only after
		// notifyDataSetChanged.
		return items.size();
	}

	@Override
	public SceneContentData getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row shares id 0, so ids cannot identify rows.
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// With no parent given, the row root's XML layout width and height are not applied,
			// and the list uses its defaults.
			convertView = View.inflate(context, R.layout.scene_exectue_item_layout, null);
			holder.stepText = (TextView) convertView.findViewById(R.id.scene_step);
			holder.stepName = (TextView) convertView.findViewById(R.id.scene_item_name);
			holder.stepDelayTime = (TextView) convertView.findViewById(R.id.delay_time);
			holder.exectueStateValue = (TextView) convertView.findViewById(R.id.exectue_state_value);
			holder.runResult = (TextView) convertView.findViewById(R.id.run_result);
			holder.exectueStateIcon = (ImageView) convertView.findViewById(R.id.exectue_state_icon);
			holder.exectueProgress = (ProgressBar) convertView.findViewById(R.id.executing_progress);
			holder.mbgLayout = (LinearLayout) convertView.findViewById(R.id.item_bg);
			// The holder travels with the view, so a recycled convertView carries the lookups done
			// here.
			convertView.setTag(holder);
		} else {
			// Every convertView is expected to come from this adapter; a view without this tag
			// would give a null holder.
			holder = (ViewHolder) convertView.getTag();
		}

		// Step numbers are 1-based.
		holder.stepText.setText(String.valueOf(position + 1));
		holder.stepName.setText(items.get(position).getName());
		// Recycled rows keep their last background and visibilities. Every branch below therefore
		// resets what it uses.
		holder.mbgLayout.setBackgroundDrawable(null);
		// Execution 0 is waiting, 1 is running, 3 is success, and any other value is shown as
		// failure.
		if (items.get(position).getExecution() == SceneContentData.EXECUT_NONE) {
			holder.runResult.setVisibility(View.GONE);
			holder.exectueProgress.setVisibility(View.GONE);
			holder.exectueStateValue.setVisibility(View.VISIBLE);
			holder.exectueStateValue.setText(R.string.wating);
			holder.stepDelayTime.setVisibility(View.VISIBLE);
			// The delay is in milliseconds and shown as seconds with "#00.00". For example, 1500
			// shows as "01.50" and 125000 as "125.00".
			holder.stepDelayTime.setText(context.getString(R.string.format_scene_time,
					decimalFormat.format((getItem(position).getDelay() / 1000F))));
			holder.exectueStateIcon.setVisibility(View.GONE);
		} else if (items.get(position).getExecution() == SceneContentData.EXECUT_ING) {
			// Only running rows get this highlight; the null background set above clears it when
			// the row is reused for another state.
			holder.mbgLayout.setBackgroundColor(context.getResources().getColor(R.color.scene_execute_bg));
			holder.runResult.setVisibility(View.GONE);
			// The spinner replaces the state text while the step runs; the delay stays visible, as
			// in the waiting state.
			holder.exectueProgress.setVisibility(View.VISIBLE);
			holder.exectueStateValue.setVisibility(View.GONE);
			holder.exectueStateIcon.setVisibility(View.GONE);
			holder.stepDelayTime.setVisibility(View.VISIBLE);
			holder.stepDelayTime.setText(context.getString(R.string.format_scene_time,
					decimalFormat.format((getItem(position).getDelay() / 1000F))));
		} else if (items.get(position).getExecution() == SceneContentData.EXECUT_SUCCESS) {
			holder.exectueStateIcon.setVisibility(View.VISIBLE);
			// The icon is drawn as the ImageView's background, so the failure branch must
			// overwrite it the same way.
			holder.exectueStateIcon.setBackgroundResource(R.drawable.btn_save_task);
			holder.exectueProgress.setVisibility(View.GONE);
			holder.exectueStateValue.setVisibility(View.GONE);
			holder.runResult.setVisibility(View.VISIBLE);
			// Both result branches set the text colour, because a reused row would otherwise keep
			// the other result's colour.
			holder.runResult.setTextColor(context.getResources().getColor(R.color.timer_enable_color));
			holder.runResult.setText(R.string.execute_success);
			// Finished steps hide the delay.
			holder.stepDelayTime.setVisibility(View.GONE);
		} else {
			holder.exectueStateIcon.setVisibility(View.VISIBLE);
			holder.exectueStateIcon.setBackgroundResource(R.drawable.btn_execute_fail);
			holder.exectueProgress.setVisibility(View.GONE);
			holder.exectueStateValue.setVisibility(View.GONE);
			holder.runResult.setTextColor(context.getResources().getColor(R.color.timer_unenable_color));
			holder.runResult.setVisibility(View.VISIBLE);
			holder.runResult.setText(R.string.execute_fail);
			holder.stepDelayTime.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView stepText;
		TextView stepName;
		TextView stepDelayTime;
		TextView runResult;
		TextView exectueStateValue;
		ImageView exectueStateIcon;
		ProgressBar exectueProgress;
		LinearLayout mbgLayout;
	}
}
