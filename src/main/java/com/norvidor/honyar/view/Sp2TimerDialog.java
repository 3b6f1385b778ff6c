/*
 * Builds, shows and returns a dialog anchored to the bottom of the screen, at 0.9 alpha, holding a
 * toggle button plus save and cancel buttons. Every tap on the toggle swaps its image and inverts
 * the static switchstate together. Save passes the save button's id and the current switchstate to
 * the caller's BtnOnClick, then dismisses. Cancel, a touch outside or the back key dismisses with
 * no callback.
 */
package com.norvidor.honyar.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norvidor.SmartHonyar.R;

public class Sp2TimerDialog {
	public static Dialog showAlert(final Context context, final BtnOnClick doBtnOnclick, boolean state) {
		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.sp2_timer_selected, null);
		// A minimum width far beyond any screen lets the content take as much width as the window
		// allows.
		layout.setMinimumWidth(10000);

		// switchstate is static, so each call re-points it; the views are local to this dialog.
		final Button btnSelected = (Button) layout.findViewById(R.id.btn_selected);
		final ImageButton btnSave = (ImageButton) layout.findViewById(R.id.btn_selected_save);
		final ImageButton btnCacel = (ImageButton) layout.findViewById(R.id.btn_selected_cancle);
		// Each branch shows the image for the current value and then inverts switchstate, so state
		// true shows the on image and leaves switchstate false; the tap handler below repeats the
		// same step.
		switchstate = state;
		if(switchstate){
			btnSelected.setBackgroundResource(R.drawable.new_switch_on);
			switchstate = false;
		}else{
			btnSelected.setBackgroundResource(R.drawable.new_switch_off);
			switchstate = true;
		}
		btnSelected.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(switchstate){
					btnSelected.setBackgroundResource(R.drawable.new_switch_on);
					switchstate = false;
				}else{
					btnSelected.setBackgroundResource(R.drawable.new_switch_off);
					switchstate = true;
				}
			}
		});
		// 保存并关闭对话框
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doBtnOnclick.onClick(v.getId(), switchstate);
				dlg.dismiss();
			}
		});
		// 取消对话
		btnCacel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.alpha = 0.9f; // 透明度
		lp.gravity = Gravity.BOTTOM;

		dlg.getWindow().setAttributes(lp);
		dlg.onWindowAttributesChanged(lp);
		// 点击屏幕之外的地方对话框消失
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * Receives the save button's view id and whatever switchstate holds at the moment save is
	 * tapped.
	 */
	@SuppressWarnings("javadoc")
	public interface BtnOnClick {
		void onClick(int id, boolean state);
	}
	public static boolean switchstate = true;
}
