/*
 * Drives the dialogs that bind a playback source to an M1 device, preview it, or play it, sending
 * each command to the device through one JSON socket accessor. The two list alerts route to
 * bindSource or setListenMusic. After a successful preview the user can bind the source or send
 * its source identifier to play. A successful bind merges the source into the device's cached
 * bound-source list, shows its slot number, and then playSource opens the M1 home screen once
 * playback succeeds. Each step goes on only when the reply is non-null with code 200, and any
 * other reply ends the flow with no message.
 */
package com.norvidor.honyar.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.M1HomeActivity;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.HttpBaseResult;
import com.norvidor.honyar.net.data.M1BindSourceResult;
import com.norvidor.honyar.net.data.M1Info;
import com.norvidor.honyar.net.data.M1PlaySourceParam;
import com.norvidor.honyar.udp.JSONScoketAccessor;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

/****************************************************************
 * M1播放源绑定器
 ***************************************************************/
public class M1BoundUnit {

    /**
     * Used for resources, dialogs and starting activities; bindSource casts it to Activity, so it
     * must be one.
     */
    private Context mContext;
    /**
     * A single accessor is created here and reused for every command this class sends.
     */
    private JSONScoketAccessor mJsonScoketAccessor;

    public M1BoundUnit(Context context) {
        mContext = context;
        mJsonScoketAccessor = new JSONScoketAccessor(context);
    }

    /**
     * 文件夹播放源绑定Alert
     * @param device
     * @param bindSoureInfo
     * @param onSingleClickListener
     */
    public void showTFFolderBoundSourceAlert(final ManageDevice device, final BindSoureInfo bindSoureInfo, final OnSingleClickListener onSingleClickListener) {

        // Indexes follow the order of m1_sd_folder_array: 0 hands control to the caller's listener
        // with a null view, 1 binds, 2 previews.
        BLListAlert.showAlert(mContext, null, mContext.getResources().getStringArray(R.array.m1_sd_folder_array), new BLListAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                if (whichButton == 0) {
                    onSingleClickListener.doOnClick(null);
                } else if (whichButton == 1) {
                    bindSource(device, device.getM1Info(), bindSoureInfo);
                } else if (whichButton == 2) {
                    setListenMusic(device, bindSoureInfo);

                }

            }
        });
    }

    /**
     * 绑定源Alert
     * @param device
     * @param bindSoureInfo
     */
    public void showBoundSourceAlert(final ManageDevice device, final BindSoureInfo bindSoureInfo) {
        // Same as the folder alert without the caller's option: index 0 binds and index 1
        // previews.
        BLListAlert.showAlert(mContext, null, mContext.getResources().getStringArray(R.array.m1_bound_source_array), new BLListAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                if (whichButton == 0) {
                    bindSource(device, device.getM1Info(), bindSoureInfo);
                } else if (whichButton == 1) {
                    setListenMusic(device, bindSoureInfo);
                }

            }
        });
    }

    private void setListenMusic(final ManageDevice device, final BindSoureInfo bindSoureInfo) {
        M1PlaySourceParam playSourceParam = new M1PlaySourceParam();
        // The preview sends the source's URL as the play value, whereas playSource and the cancel
        // branch send its source identifier.
        playSourceParam.setValue(bindSoureInfo.getUrl());
        mJsonScoketAccessor.execute(device, playSourceParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {

            @Override
            public <T> void complete(T resultObject) {
                HttpBaseResult result = (HttpBaseResult) resultObject;
                if (result != null && result.getCode() == 200) {
                    TextView sdTipTxt = new TextView(mContext);
                    sdTipTxt.setText(mContext.getString(R.string.format_ms1_listen_music, bindSoureInfo.getName()));
                    sdTipTxt.setGravity(Gravity.CENTER);
                    sdTipTxt.setTextColor(mContext.getResources().getColor(R.color.eair_text_gray));
                    sdTipTxt.setCompoundDrawablePadding(CommonUnit.dip2px(mContext, 5));
                    sdTipTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ms1_listen_music);

                    BLAlert.showAlert(mContext, R.string.listen, sdTipTxt, new BLAlert.OnAlertSelectId() {

                        @Override
                        public void onClick(int whichButton) {
                            // Button 1 binds; any other button sends the source identifier as the
                            // play value with no listener, so that reply is ignored.
                            if (whichButton == 1) {
                                bindSource(device, device.getM1Info(), bindSoureInfo);
                            } else {
                                M1PlaySourceParam playSourceParam = new M1PlaySourceParam();
                                playSourceParam.setValue(bindSoureInfo.getSource());
                                mJsonScoketAccessor.execute(device, playSourceParam, HttpBaseResult.class, null);
                            }

                        }
                    }, true, true, mContext.getString(R.string.cancel_listen), mContext.getString(R.string.bound)).setCancelable(true);
                }
            }
        });

    }

    // //////////////////////////////////////////////////////////绑定M1源/////////////////////////////////////////////////////////////////////////////////
    private void bindSource(final ManageDevice device, final M1Info m1info, final BindSoureInfo bindSoureInfo) {
        // The request carries only the new source; after success this same list is cleared and
        // refilled to become the merged list stored on m1info.
        final List<BindSoureInfo> bindSoureList = new ArrayList<BindSoureInfo>();
        bindSoureList.add(bindSoureInfo);
        M1BindSourceResult bindSoureParam = new M1BindSourceResult();
        bindSoureParam.setCommand("source-setting");
        bindSoureParam.setMap(bindSoureList);
        mJsonScoketAccessor.execute(device, bindSoureParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {

            @Override
            public <T> void complete(T resultObject) {
                HttpBaseResult result = (HttpBaseResult) resultObject;
                if (result != null && result.getCode() == 200) {
                    int pos = -1;
                    // Finds the first cached entry with the same source identifier; this requires
                    // m1info to already hold a bind result with a non-null map.
                    for (int j = 0; j < m1info.getM1BindSourceResult().getMap().size(); j++) {
                        if (m1info.getM1BindSourceResult().getMap().get(j).getSource().equals(bindSoureInfo.getSource())) {
                            pos = j;
                            break;
                        }
                    }
                    // For example, cached [A, B, C] bound with B' sharing B's source becomes [A,
                    // B', C], while a source not yet present is appended, giving [A, B, C, D].
                    bindSoureList.clear();
                    bindSoureList.addAll(m1info.getM1BindSourceResult().getMap());
                    if (pos != -1) {
                        bindSoureList.set(pos, bindSoureInfo);
                    } else {
                        bindSoureList.add(bindSoureInfo);
                    }
                    // Only the locally cached device state is changed here; the list is not read
                    // back from the device.
                    m1info.getM1BindSourceResult().setMap(bindSoureList);

                    // tip
                    View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.m1_bound_success_layout, null);
                    TextView boundName = (TextView) view.findViewById(R.id.bound_name);
                    // Shows a one-based slot from SOURCE_ARRAY, so a source at index 2 shows "3";
                    // an unknown source falls back to index 0 and shows "1".
                    boundName.setText(String.valueOf(checkOutPostion(bindSoureInfo.getSource()) + 1));

                    // 提示绑定成功
                    BLAlert.showAlert(mContext, R.drawable.s1_alart_dialog_bg, R.string.bound_success, view, new BLAlert.OnAlertSelectId() {

                        @Override
                        public void onClick(int whichButton) {
                            // Whichever button is pressed on the success alert, the newly bound
                            // source is played.
                            playSource(device, bindSoureInfo);

                        }
                    }, true, false, mContext.getString(R.string.perfect_experience), null).setCancelable(true);

                }

            }
        });

    }

    // //////////////////////////////////////////////////播放源///////////////////////////////////////////////////////////////////////////////
    private void playSource(ManageDevice device, BindSoureInfo bindSoureInfo) {
        M1PlaySourceParam playSourceParam = new M1PlaySourceParam();
        playSourceParam.setValue(bindSoureInfo.getSource());

        mJsonScoketAccessor.execute(device, playSourceParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {

            @Override
            public <T> void complete(T resultObject) {
                HttpBaseResult result = (HttpBaseResult) resultObject;
                // Only a 200 reply opens M1HomeActivity, with a plain Intent carrying no extras or
                // flags.
                if (result != null && result.getCode() == 200) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, M1HomeActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });

    }

    /**
     * Linear search returning the first matching index, or 0 when nothing matches, which cannot be
     * told apart from a match at index 0.
     */
    private int checkOutPostion(String sourse) {
        int position = 0;
        for (int i = 0; i < M1Constat.SOURCE_ARRAY.length; i++) {
            if (M1Constat.SOURCE_ARRAY[i].equals(sourse)) {
                position = i;
                break;
            }
        }
        return position;
    }

}
