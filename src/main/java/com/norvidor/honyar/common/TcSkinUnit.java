/*
 * Keeps a skin color for each sub-IR id in the private "tc_skin_file" preferences. An id with no
 * entry, including one cleared by removeTcSkin, reads as WHITE (0). putTcSkin stores any int
 * without checking it against the two constants.
 */
package com.norvidor.honyar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class TcSkinUnit {

    private SharedPreferences mTcSkin;

    public final static int WHITE = 0;

    public final static int BLACK = 1;

    public TcSkinUnit(Context context) {
        mTcSkin = context.getSharedPreferences("tc_skin_file", 0);
    }

    public int getTcSkin(String subIrId) {
        return mTcSkin.getInt(subIrId, WHITE);
    }

    public void putTcSkin(String subIrId, int skinColor) {
        Editor editor = mTcSkin.edit();
        editor.putInt(subIrId, skinColor);
        editor.commit();
    }

    public void removeTcSkin(String subIrId) {
        Editor editor = mTcSkin.edit();
        editor.remove(subIrId);
        editor.commit();
    }
}
