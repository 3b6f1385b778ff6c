/*
 * Opens the authorisation page in a WebView with JavaScript enabled, passing APP_KEY and the
 * encoded REDIRECT_URI. Every URL the WebView starts or is about to load is handed to checkToken.
 * The first URL that is the redirect carrying an access_token ends the activity with that token as
 * its result.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.net.data.XiaMiAuthResult;

/**
 * Xiami sign-in: shows the Taobao authorisation page; when it redirects to REDIRECT_URI with
 * "#access_token=..." the token is returned (RESULT_OK, INTENT_ACTION = XiaMiAuthResult).
 */
public class XiamiWebAuthActivity extends TitleActivity {

	private static final String APP_KEY = "YOUR_TAOBAO_APP_KEY";
	private static final String REDIRECT_URI = "http://localhost/xiami_auth";
	/**
	 * %1$s takes the client id and %2$s takes the already encoded redirect address.
	 */
	private static final String AUTH_URL = "https://oauth.taobao.com/authorize?response_type=token&view=wap&client_id=%1$s&redirect_uri=%2$s";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_web_auth_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.source_xiami, R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));

		WebView webView = (WebView) findViewById(R.id.auth_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Both callbacks check the URL, since the redirect can surface through either path.
		// Returning true from shouldOverrideUrlLoading keeps the WebView from loading the redirect
		// address itself.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return checkToken(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				checkToken(url);
			}
		});
		// Uri.encode keeps the redirect's ':' and '/' inside a single query value.
		webView.loadUrl(String.format(AUTH_URL, APP_KEY, Uri.encode(REDIRECT_URI)));
	}

	/** True (and finished with the token) when url is the redirect carrying an access token. */
	private boolean checkToken(String url) {
		// Anything that is not the redirect, or has no '#' part, loads normally.
		if (url == null || !url.startsWith(REDIRECT_URI) || Uri.parse(url).getFragment() == null) {
			return false;
		}
		// The fragment is not a query, so it is appended after '?' to let getQueryParameter parse
		// it. For example, the fragment "access_token=abc&expires_in=3600" yields "abc".
		String token = Uri.parse(REDIRECT_URI + "?" + Uri.parse(url).getFragment()).getQueryParameter("access_token");
		// A redirect fragment without access_token is let through and the activity stays open.
		if (token == null) {
			return false;
		}
		XiaMiAuthResult xiaMiAuthResult = new XiaMiAuthResult();
		xiaMiAuthResult.setAccess_token(token);
		Intent intent = new Intent();
		intent.putExtra("INTENT_ACTION", xiaMiAuthResult);
		setResult(RESULT_OK, intent);
		finish();
		return true;
	}

}
