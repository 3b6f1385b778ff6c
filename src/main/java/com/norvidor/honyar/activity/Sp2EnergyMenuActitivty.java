/*
 * Hosts four energy statistics pages (today, week, month and year) as embedded activities inside a
 * ViewFlipper, switched by four buttons. mSelectEnergyTag holds the chosen page as 1 to 4, starts
 * at 1, and onCreate opens page 1 at once. A button press with a new tag goes through
 * toMenuActivity, which picks the activity class, and then switchActivity. switchActivity animates
 * a pointer arrow from the old tab to the new one, updates the tab and background colours, and
 * swaps the flipper's content for the new activity's window.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.view.OnSingleClickListener;

/**
 * SP2耗能统计入口
 * 
 */
public class Sp2EnergyMenuActitivty extends TitleActivity {

    private ViewFlipper mBoadyFlipper;
    // 上边箭头滑动控件
    private View mMoveArrowUpView;

    /** 按钮（今天、本周，本月，今年） **/
    private Button mEnergyTodayButton;
    private Button mEnergyWeeksButton;
    private Button mEnergyMonthButton;
    private Button mEnergyYearButton;

    private View mTodayArrow;
    private View mWeeksArrow;
    private View mMonthArrow;
    private View mYearArrow;

    /**
     * 1 is today, 2 week, 3 month and 4 year. The animation reads this as the old position before
     * switchActivity overwrites it.
     */
    private int mSelectEnergyTag = 1;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.sp2_energy_layout );
        setTitle( R.string.electricity_statistics );
        setBackVisible();

        findView();
        setListener();
        toMenuActivity( 1 );
    }


    private void findView() {
        mEnergyTodayButton = (Button)findViewById( R.id.btn_energy_today );
        mEnergyWeeksButton = (Button)findViewById( R.id.btn_energy_weeks );
        mEnergyMonthButton = (Button)findViewById( R.id.btn_energy_month );
        mEnergyYearButton = (Button)findViewById( R.id.btn_energy_year );
        mBoadyFlipper = (ViewFlipper)findViewById( R.id.energy_boady );
        mMoveArrowUpView = findViewById( R.id.move_arrow_up );
        mTodayArrow = findViewById( R.id.today_arrow );
        mWeeksArrow = findViewById( R.id.weeks_arrow );
        mMonthArrow = findViewById( R.id.month_arrow );
        mYearArrow = findViewById( R.id.year_arrow );
    }


    private void setListener() {
        mEnergyTodayButton.setOnClickListener( new OnSingleClickListener() {

            @Override
            public void doOnClick( View v ) {
                // Pressing the tab already shown does nothing, so no animation or page swap runs.
                if ( mSelectEnergyTag != 1 ) {
                    toMenuActivity( 1 );
                }

            }
        } );

        mEnergyWeeksButton.setOnClickListener( new OnSingleClickListener() {

            @Override
            public void doOnClick( View v ) {
                if ( mSelectEnergyTag != 2 ) {
                    toMenuActivity( 2 );
                }
            }
        } );

        mEnergyMonthButton.setOnClickListener( new OnSingleClickListener() {

            @Override
            public void doOnClick( View v ) {
                if ( mSelectEnergyTag != 3 ) {
                    toMenuActivity( 3 );
                }

            }
        } );

        mEnergyYearButton.setOnClickListener( new OnSingleClickListener() {

            @Override
            public void doOnClick( View v ) {
                if ( mSelectEnergyTag != 4 ) {
                    toMenuActivity( 4 );
                }
            }
        } );

    }


    /**
     * Slides the floating arrow horizontally from the centre of tab lastPosition to the centre of
     * tab toMoveTag, with the screen width split into four equal slots. For example, P_WIDTH 720
     * and an arrow 40 wide give baseWidth 180; from tab 1 to tab 3 the start is 0+90-20 = 70 and
     * the end is 2*180+90-20 = 430.
     */
    private void moveArrowUpAnmin( final int lastPosition, final int toMoveTag ) {
        int baseWidth = Settings.P_WIDTH / 4;
        int mStartPosition = baseWidth * ( lastPosition - 1 ) + baseWidth / 2 - mMoveArrowUpView.getWidth() / 2;
        int mEndPosition = ( toMoveTag - 1 ) * baseWidth + baseWidth / 2 - mMoveArrowUpView.getWidth() / 2;
        TranslateAnimation translateAnimation = new TranslateAnimation( mStartPosition, mEndPosition, 0, 0 );
        translateAnimation.setDuration( 300 );
        // While the arrow moves, the fixed arrow under the old tab is hidden. At the end the
        // floating arrow is removed and the fixed arrow under the new tab is shown.
        translateAnimation.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart( Animation animation ) {
                mMoveArrowUpView.setVisibility( View.VISIBLE );
                switch ( lastPosition ) {
                    case 1:
                        mTodayArrow.setVisibility( View.INVISIBLE );
                        break;
                    case 2:
                        mWeeksArrow.setVisibility( View.INVISIBLE );
                        break;
                    case 3:
                        mMonthArrow.setVisibility( View.INVISIBLE );
                        break;
                    case 4:
                        mYearArrow.setVisibility( View.INVISIBLE );
                        break;
                }
            }


            @Override
            public void onAnimationRepeat( Animation animation ) {
            }


            @Override
            public void onAnimationEnd( Animation animation ) {
                mMoveArrowUpView.setVisibility( View.GONE );
                switch ( toMoveTag ) {
                    case 1:
                        mTodayArrow.setVisibility( View.VISIBLE );
                        break;
                    case 2:
                        mWeeksArrow.setVisibility( View.VISIBLE );
                        break;
                    case 3:
                        mMonthArrow.setVisibility( View.VISIBLE );
                        break;
                    case 4:
                        mYearArrow.setVisibility( View.VISIBLE );
                        break;
                }
            }
        } );
        mMoveArrowUpView.startAnimation( translateAnimation );
    }


    /**
     * Values other than 1 to 4 match no case, so nothing is switched and mSelectEnergyTag keeps
     * its value.
     */
    private void toMenuActivity( int selectMenu ) {
        Intent intent = new Intent();
        switch ( selectMenu ) {
        case 1:
            intent.setClass( this, Sp2EnergyTodayActivity.class );
            switchActivity( intent, selectMenu );
            break;
        case 2:
            intent.setClass( this, Sp2EnergyWeekActivity.class );
            switchActivity( intent, selectMenu );
            break;
        case 3:
            intent.setClass( this, Sp2EnergyMonthActivity.class );
            switchActivity( intent, selectMenu );
            break;
        case 4:
            intent.setClass( this, Sp2EnergyYearActivity.class );
            switchActivity( intent, selectMenu );
            break;
        }
    }


    private void switchActivity( Intent intent, int selectMenu ) {
        // The animation must start before the tag is updated, because it needs the old tab as its
        // starting point. On the first call from onCreate both values are 1, so the arrow simply
        // ends up under the today tab.
        moveArrowUpAnmin( mSelectEnergyTag, selectMenu );
        if ( mSelectEnergyTag != selectMenu ) {
            mSelectEnergyTag = selectMenu;
        }
        setSelectedMenu( mSelectEnergyTag );
        // The tag number as a string is the id under which the local activity manager starts the
        // page. That page's decor view replaces whatever the flipper held, so only one page view
        // is kept at a time.
        View view = getLocalActivityManager().startActivity( String.valueOf( selectMenu ), intent ).getDecorView();
        mBoadyFlipper.removeAllViews();
        mBoadyFlipper.addView( view );
        mBoadyFlipper.showNext();
    }


    /**
     * Sets the screen background colour for the chosen tab and gives only that tab's button its
     * pressed drawable, with every other button set to normal. A value outside 1 to 4 changes no
     * colour and leaves every button normal.
     */
    private void setSelectedMenu( int selectMenu ) {
        if ( 1 == selectMenu ) {
            setBackgroundColor( this.getResources().getColor( R.color.energy_day_bg ) );
        }
        if ( 2 == selectMenu ) {
            setBackgroundColor( this.getResources().getColor( R.color.energy_week_bg ) );
        }
        if ( 3 == selectMenu ) {
            setBackgroundColor( this.getResources().getColor( R.color.energy_month_bg ) );
        }
        if ( 4 == selectMenu ) {
            setBackgroundColor( this.getResources().getColor( R.color.energy_year_bg ) );
        }

        if ( 1 == selectMenu ) {
            mEnergyTodayButton.setBackgroundResource( R.drawable.btn_energy_today_press );
        } else {
            mEnergyTodayButton.setBackgroundResource( R.drawable.btn_energy_today_normal );
        }
        if ( 2 == selectMenu ) {
            mEnergyWeeksButton.setBackgroundResource( R.drawable.btn_energy_weeks_press );
        } else {
            mEnergyWeeksButton.setBackgroundResource( R.drawable.btn_energy_weeks_normal );
        }
        if ( 3 == selectMenu ) {
            mEnergyMonthButton.setBackgroundResource( R.drawable.btn_energy_month_press );
        } else {
            mEnergyMonthButton.setBackgroundResource( R.drawable.btn_energy_month_normal );
        }
        if ( 4 == selectMenu ) {
            mEnergyYearButton.setBackgroundResource( R.drawable.btn_energy_year_press );
        } else {
            mEnergyYearButton.setBackgroundResource( R.drawable.btn_energy_year_normal );
        }
    }
}
