/*
 * Dialog that shows how many remotes remain to be screened and the name of the current one, and
 * hands every click on its five buttons to a listener supplied by the caller. The text is set in
 * onCreate from the count and name passed to the constructor.
 */
package com.calvirio.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;

public class IrTestdialog extends Dialog implements android.view.View.OnClickListener {
	private Context context;
	private LeaveMyDialogListener listener;
	private Button btncancle;
	private Button btnedit;
	private Button btnok;
	private Button btnsave;
	private ImageButton test;
	private int Sum;
	private String name;
	private TextView txt;
	
    public IrTestdialog(Context context, int sum, String Name, LeaveMyDialogListener listener) {
		super(context);
		this.context = context;
        this.listener = listener;
        this.Sum=sum;
        this.name=Name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_test_dialog);
        btncancle = (Button)findViewById(R.id.mycancle);
        btnedit = (Button)findViewById(R.id.next);
        btnok = (Button)findViewById(R.id.last);
        txt=(TextView)findViewById(R.id.miaosu);
        btnsave=(Button)findViewById(R.id.mysave);
        test = (ImageButton) findViewById(R.id.test);
        
        btncancle.setOnClickListener(this);
        btnedit.setOnClickListener(this);
        btnok.setOnClickListener(this);
        btnsave.setOnClickListener(this);
        test.setOnClickListener(this);
        txt.setText("还剩"+Integer.toString(Sum)+"待筛选，当前遥控编号："+name);
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		// All five views share this handler, so the listener receives the clicked view and must
		// tell the views apart by its id.
		listener.onClick(v);
		
	}


	/**
	 * Implemented by the caller; it receives each click on the dialog's views unchanged.
	 */
	public interface LeaveMyDialogListener{
		public void onClick(View v);
	}

}
