/*
 * Hosts a search screen with a text field and two tabs that swap an album-result fragment and a
 * voice-result fragment into body_layout. onCreate builds an M1BoundUnit, stores the bind source
 * name and the device id in public fields, wires the buttons and the keyboard's search action,
 * schedules the soft keyboard and shows the album tab. switchFragment restyles both tab buttons,
 * replaces the body with a fresh fragment and records the page in mCurrentPage; the tab listeners
 * check that field so tapping the current tab does nothing.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.M1BoundUnit;
import com.norvidor.honyar.fragment.XimaSearchAlbumFragment;
import com.norvidor.honyar.fragment.XimaSearchVoiceFragment;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.util.Timer;
import java.util.TimerTask;

public class XimaSearchActivity extends BaseFrameActivity {

    /**
     * Set once in onCreate from the "INTENT_ACTION" extra.
     */
    public String mBindSourceName;
    public M1BoundUnit mXiamiBoundUnit;
    /**
     * Set once in onCreate from getIMEI.
     */
    public String mIemiString;
    private Button mAlbumButton;
    private Button mVoiceButton;
    private Button mCancelButton;
    public EditText mSearchView;
    /**
     * Page codes passed to switchFragment; ALBUM is 1, VOICE is 2.
     */
    public final int ALBUM = 1;
    public final int VOICE = 2;
    /**
     * Starts at ALBUM, and onCreate then shows the album fragment, so field and screen agree from
     * the start.
     */
    private int mCurrentPage = ALBUM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xima_search_layout);
        setTitle(R.string.ximalaya);
        mXiamiBoundUnit = new M1BoundUnit(this);
        mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
        mIemiString = getIMEI();
        findView();
        setListener();
        
        // The keyboard is requested about 500 ms later, not straight away.
        showInputMethod();
        
        // The first album fragment is added here; the album tab listener would skip it because
        // mCurrentPage already equals ALBUM.
        switchFragment(ALBUM);
    }

    private void findView() {
        mSearchView=(EditText) findViewById(R.id.search_view);
        mAlbumButton=(Button) findViewById(R.id.btn_special);
        mVoiceButton=(Button) findViewById(R.id.btn_voice);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    private void setListener() {
        mCancelButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                finish();
            }
        });
        
        mAlbumButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Skipping the current page keeps its fragment and its results from being replaced
                // by a fresh, empty instance.
                if (mCurrentPage != ALBUM) {
                    switchFragment(ALBUM);
                }
            }
        });
        
        mVoiceButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mCurrentPage != VOICE) {
                    switchFragment(VOICE);
                }
            }
        });
        
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts only to the keyboard's search key; other editor actions fall through to
				// return false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// An empty query consumes the action without searching
					if (TextUtils.isEmpty(v.getText().toString())) {
						return true;
					}
					// Page 1 is ALBUM, so a search always shows a new album fragment, even when
					// the voice tab was active, and mCurrentPage becomes ALBUM.
					switchFragment(1);
				}
				// Returning false lets the default editor handling run after a search as well.
				return false;
			}
		});
    }
    
    /**
     * Styles the buttons first, then swaps the body fragment, then records the page.
     */
    private void switchFragment(int page) {
        switchButtonImge(page);
        FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		// An unknown page leaves the body as it is but still commits and stores the page, and both
		// buttons get the unselected style.
		switch(page) {
			case ALBUM:
				Fragment albumFragment = new XimaSearchAlbumFragment();
				mFragmentTransaction.replace(R.id.body_layout, albumFragment);
				break;
			case VOICE:
				Fragment voiceFragment = new XimaSearchVoiceFragment();
				mFragmentTransaction.replace(R.id.body_layout, voiceFragment);
				break;
			default:
				break;
		}
		// commit schedules the replacement, so the new fragment is attached shortly after this
		// method returns.
		mFragmentTransaction.commit();
		mCurrentPage = page;
    }
    
	/**
	 * Each button is tested on its own, so ALBUM or VOICE selects exactly one button and any other
	 * value selects neither.
	 */
	private void switchButtonImge(int page) {
		if(page == ALBUM) {
			mAlbumButton.setBackgroundResource(R.drawable.btn_xiami_left_pre);
			mAlbumButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			mAlbumButton.setBackgroundResource(R.drawable.btn_xiami_left);
			mAlbumButton.setTextColor(getResources().getColor(R.color.eair_text_black));
		}

		if(page == VOICE) {
			mVoiceButton.setBackgroundResource(R.drawable.btn_xiami_right_pre);
			mVoiceButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			mVoiceButton.setBackgroundResource(R.drawable.btn_xiami_right);
			mVoiceButton.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
	}
	
	/**
	 * A one-shot Timer waits 500 ms, then asks the input method manager to show the keyboard for
	 * mSearchView.
	 */
	private void showInputMethod() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling inside the task ends the timer after this single run, so its thread
				// does not linger.
				timer.cancel();
				InputMethodManager inputManager =
		            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        // This call runs on the Timer's own thread, not on the main thread.
		        inputManager.showSoftInput(mSearchView, 0);
			}
		}, 500);

	}
    
    /**
     * Supplies the device id that onCreate stores in mIemiString.
     */
    private String getIMEI() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
