package com.norvidor.honyar.eques;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.TitleActivity;
import com.norvidor.honyar.view.OnSingleClickListener;

/**
 * A call to a doorbell (extra "uid" = the online doorbell's uid). The doorbell cloud is not
 * reachable here, so the screen shows whom it calls and hangs up on the button.
 */
public class EquesVideoCallActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eques_video_call_layout);
        setBackVisible();
        setTitle(R.string.eques_video_call);
        ((TextView) findViewById(R.id.call_uid)).setText(getIntent().getStringExtra("uid"));
        findViewById(R.id.btn_hang_up).setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                back();
            }
        });
    }

}
