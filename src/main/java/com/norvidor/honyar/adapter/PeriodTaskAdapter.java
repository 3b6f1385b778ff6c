/*
 * Renders timer rows from PeriodInfo entries, each with an enable toggle, a start time and the
 * weekdays. getView styles the row by getEnable and shifts the stored time by
 * RmtApplaction.mTimeDiff before showing it. It shows an error string when the hour or minute is
 * out of range. A tap on the toggle image or the row background goes to MyBtnClickListener with
 * the tapped view's id and the position, and a long press goes to MyItemLongClick. Both listeners
 * come from the constructor and are called without a null check.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;

import java.util.ArrayList;

public class PeriodTaskAdapter extends BaseAdapter {

    private ArrayList<PeriodInfo> mPeriodTaskList;
    private Context mContext;
    private LayoutInflater inflate;
    private MyItemLongClick mMyItemLongClick;
    private MyBtnClickListener mMyBtnClickListener;

    public PeriodTaskAdapter(ArrayList<PeriodInfo> mPeriodTaskList, Context mContext, MyBtnClickListener mMyBtnClickListener, MyItemLongClick mMyItemLongClick) {
        this.mPeriodTaskList = mPeriodTaskList;
        this.mContext = mContext;
        this.mMyBtnClickListener = mMyBtnClickListener;
        this.mMyItemLongClick = mMyItemLongClick;
        inflate = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mPeriodTaskList.size();
    }

    @Override
    public PeriodInfo getItem(int position) {
        return mPeriodTaskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflate.inflate(R.layout.time_task_item_layout, null);
            viewHolder.itemBg = (RelativeLayout) convertView.findViewById(R.id.item_bg);
            viewHolder.openState = (ImageView) convertView
                    .findViewById(R.id.time_enable_button);
            viewHolder.onTime = (TextView) convertView.findViewById(R.id.on_time);
            viewHolder.onTimeState = (TextView) convertView.findViewById(R.id.switch_on);
            viewHolder.weeksText = (TextView) convertView.findViewById(R.id.weeks);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final PeriodInfo info = mPeriodTaskList.get(position);

        // Only an enable value of 1 counts as on; 0 or any other value draws the off background,
        // icon, text and color.
        if (info.getEnable() == 1) {
            viewHolder.itemBg
                    .setBackgroundResource(R.drawable.timer_on_item_selector);
            viewHolder.openState.setImageResource(R.drawable.btn_enable);
            viewHolder.onTimeState.setText(R.string.switch_on);
            viewHolder.onTimeState
                    .setTextColor(mContext.getResources().getColor(R.color.timer_enable_color));
        } else {
            viewHolder.itemBg
                    .setBackgroundResource(R.drawable.timer_off_item_selector);
            viewHolder.openState.setImageResource(R.drawable.btn_unenable);
            viewHolder.onTimeState.setText(R.string.unable);
            viewHolder.onTimeState.setTextColor(mContext.getResources().getColor(
                    R.color.timer_unenable_color));
        }

        // Hours 0 to 23 and minutes 0 to 59 are accepted; any other value, such as hour 24 or
        // minute -1, shows err_time instead of a time.
        if (info.getHour() >= 0 && info.getHour() < 24 && info.getMinute() >= 0 && info.getMinute() < 60) {
            // The stored hour and minute go through changeDataToMill, mTimeDiff is subtracted, and
            // the hour and minute are then read back from the difference. The shown time is
            // therefore offset from the stored one by that difference.
            long temp = CommonUnit.changeDataToMill(info.getHour(), info.getMinute()) - RmtApplaction.mTimeDiff;
            viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(temp),
                    CommonUnit.getMinByMill(temp)));
        } else {
            viewHolder.onTime.setText(R.string.err_time);
        }

        // The weekday text comes from the week value through CommonUnit.getweeks, which also gets
        // the context.
        viewHolder.weeksText.setText(CommonUnit.getweeks(info.getWeek(), mContext));

        // Listeners are set again on every bind, so a recycled view reports the position it shows
        // now, not the one it was built for.
        viewHolder.openState.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Here v is the time_enable_button view, so its id lets the listener tell a toggle
                // tap from a row tap.
                mMyBtnClickListener.doBtnClick(v.getId(), position);
            }
        });

        viewHolder.itemBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Here the id is R.id.item_bg, so the same callback can handle a tap on the row
                // itself.
                mMyBtnClickListener.doBtnClick(v.getId(), position);
            }
        });

        viewHolder.itemBg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mMyItemLongClick.doItemLongClick(position);
                // Returning true consumes the long press, so the row's click listener does not
                // also fire when the finger lifts.
                return true;
            }
        });

        return convertView;
    }

    class ViewHolder {
        RelativeLayout itemBg;
        ImageView openState;
        TextView onTime;
        TextView onTimeState;
        TextView offTime;
        TextView offTimeState;
        TextView weeksText;
    }

    /**
     * Called with the row position when a row is long-pressed.
     */
    public interface MyItemLongClick {
        void doItemLongClick(int position);
    }

    /**
     * Called with the tapped view's id and the row position; the toggle image and the row
     * background both report through this callback.
     */
    public interface MyBtnClickListener {
        void doBtnClick(int id, int position);
    }
}
