/*
 * Activity that, on creation, builds a fixed 368-byte sample buffer, passes it to the native
 * light-result parser and logs the parsed object.
 */
package com.norvidor.ms3jni;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.norvidor.SmartHonyar.R;

public class MainActivity extends Activity {

    BLHonyarDataParse mBlms3DataParse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1_select_time_layout);

        // Constructing the parser first loads its native library through the static initializer;
        // if the library cannot be found, System.loadLibrary throws UnsatisfiedLinkError here.
        mBlms3DataParse = new BLHonyarDataParse();

        HonyarSlconfig mhHonyarSlconfig = new HonyarSlconfig();
        mhHonyarSlconfig.tem = 1;
        mhHonyarSlconfig.light = 1;
        mhHonyarSlconfig.color = 1;
        mhHonyarSlconfig.saturation = 1;
        mhHonyarSlconfig.tinyLampState = 1;
        mhHonyarSlconfig.colorLampState = 1;
        mhHonyarSlconfig.powerState = 1;
        mhHonyarSlconfig.deviceType = 1;
        mhHonyarSlconfig.beepState = 1;

        // sample sl result data for the native parser
        byte [] data = new byte[368];
        // Only these indices are set; every other byte of the new array stays zero.
        data[8] = 10;
        data[12] = 50;
        data[96] = (byte) 0xe6;
        data[97] = (byte) 0x83;
        data[98] = (byte) 0x85;
        data[99] = (byte) 0xe6;
        data[100] = (byte) 0x99;
        data[101] = (byte) 0xaf;
        data[102] = (byte) 0xe7;
        data[103] = (byte) 0x81;
        data[104] = (byte) 0xaf;
        data[105] = (byte) 0x41;
        data[106] = (byte) 0xe5;
        data[107] = (byte) 0x9e;
        data[108] = (byte) 0x8b;
        data[109] = 10;
        HonyarSlResultInfo mHonyarSlResultInfo = mBlms3DataParse.parseHonyarSlResultInfo(data);
        // The parser's result is checked for null before toString, so a null return logs nothing
        // instead of throwing NullPointerException.
        if (mHonyarSlResultInfo != null) {
            Log.e("***** echoJ *****", mHonyarSlResultInfo.toString());
        }
    }
}
