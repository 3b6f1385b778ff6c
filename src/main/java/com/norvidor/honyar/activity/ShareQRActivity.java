/*
 * Offers two buttons that share a download link for the app. The SMS button opens a composer with
 * no recipient, whose body is the share text followed by the link. The email button sends plain
 * text with the share text as subject and the link alone as body.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.view.OnSingleClickListener;

public class ShareQRActivity extends TitleActivity {
    private Button  mShareToSms;
    private Button  mShareToEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBlackBackVisible();
        setContentView(R.layout.share_qr_layout);
        setTitle(R.string.more_share_qr);
        setTitleColor(getResources().getColor(R.color.switch_title_color));

        findView();
        setListener();
    }

    private void findView() {
        mShareToSms = (Button)findViewById(R.id.share_sms);
        mShareToEmail = (Button)findViewById(R.id.share_email);
    }

    private void setListener() {
        mShareToSms.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // smsto: with no number leaves the choice of recipient to the messaging app, and
                // sms_body carries the prefilled text.
                Uri uri = Uri.parse("smsto:");
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", getString(R.string.share_app_url)
                        + "http://app.example/download.html");
                startActivity(it);
            }
        });
        mShareToEmail.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // ACTION_SEND with type text/plain lets the user pick any app that accepts plain
                // text, not only email clients.
                Intent it = new Intent(Intent.ACTION_SEND);
                it.setType("text/plain");
                it.putExtra(Intent.EXTRA_EMAIL, "");
                it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_url));
                it.putExtra(Intent.EXTRA_TEXT, "http://app.example/download.html");
                startActivity(it);
            }
        });
    }
}
