/*
 * Builds and sends IR commands for a TV remote screen. onCreate binds the buttons and listeners,
 * then initdata loads the controlled device, the IrData table and the LightSceneData passed in the
 * intent. A click runs getkey, which looks up the key code. senddata then frames the code as hex,
 * parseStringToByte turns that hex into bytes, and controlEair sends the bytes through the
 * app-wide NetUnit while a progress dialog is shown. Ir_info and mIrdata are shared by every
 * click, so they must be set before the first click.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.IrData;
import com.norvidor.honyar.db.data.LightSceneData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.calvirio.sdk.utils.Logger;

/**
 * TV remote screen. Each button looks up the IR code for a key name and sends it through the
 * controlled device as a framed hex packet.
 */
public class NewIrTv extends TitleActivity {
    /**
     * Holds the remote's name and model number, read from the intent in initdata. senddata puts
     * the model number into each frame.
     */
    private LightSceneData Ir_info;
    private String TAG = "NewIrTv";
    private ManageDevice mControlDevice;
    private ImageButton mTvOnoff;
    private ImageButton mTvinput;
    private ImageButton mTvmain;
    private Button mTvshowadd;
    private Button mTvshowedd;
    private ImageButton mTvnosound;
    private ImageButton mTvquit;
    private Button mTvsoundadd;
    private Button mTvsoundedd;
    private ImageButton mTvmune;
    private ImageButton mTvback;
    private ImageButton mTvupBuootn;
    private ImageButton mTvdownBuootn;
    private ImageButton mTvleftBuootn;
    private ImageButton mTvrightBuootn;
    private ImageButton mTvokBuootn;
    /**
     * Keeps the code of the most recent key lookup; each click overwrites it.
     */
    private String re_key;
    private IrData mIrdata;


    /**
     * setListener runs before initdata, which is harmless here because the listeners read Ir_info
     * and mIrdata only when clicked, after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_control_layout);
        setTitleVisible();
        setBackVisible();
        findView();
        setListener();
        initdata();
    }


    private void initdata() {
        mIrdata = new IrData();
        mControlDevice = RmtApplaction.mControlDevice;
        // "Ir_data" must hold a LightSceneData, because its name sets the title and its model
        // number goes into every frame.
        Ir_info = (LightSceneData) getIntent().getSerializableExtra("Ir_data");
        setTitle(Ir_info.getName());
    }

    private void findView() {
        mTvOnoff = (ImageButton) findViewById(R.id.tv_onoff);
        mTvinput = (ImageButton) findViewById(R.id.tv_input);
        mTvmain = (ImageButton) findViewById(R.id.tv_main);
        mTvshowadd = (Button) findViewById(R.id.tv_showadd);
        mTvshowedd = (Button) findViewById(R.id.tv_showedd);
        mTvnosound = (ImageButton) findViewById(R.id.tv_no_sund);
        mTvquit = (ImageButton) findViewById(R.id.tv_quit);
        mTvsoundadd = (Button) findViewById(R.id.tv_soundadd);
        mTvsoundedd = (Button) findViewById(R.id.tv_soundedd);
        mTvmune = (ImageButton) findViewById(R.id.tv_menu);
        mTvback = (ImageButton) findViewById(R.id.tv_back);
        mTvupBuootn = (ImageButton) findViewById(R.id.tv_up_button);
        mTvdownBuootn = (ImageButton) findViewById(R.id.tv_down_button);
        mTvleftBuootn = (ImageButton) findViewById(R.id.tv_left_button);
        mTvrightBuootn = (ImageButton) findViewById(R.id.tv_right_button);
        mTvokBuootn = (ImageButton) findViewById(R.id.tv_ok_button);
    }

    private void setListener() {
        // Each button passes a fixed key name to getkey, and that name is the lookup key for
        // IrData.getIrTvdata. mTvshowadd and mTvshowedd send the channel keys, and mTvsoundadd and
        // mTvsoundedd send the volume keys.
        mTvOnoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("power");
            }
        });
        mTvinput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("signal");
            }
        });
        mTvmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("boot");
            }
        });
        mTvshowadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("ch+");
            }
        });
        mTvshowedd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("ch-");
            }
        });
        mTvnosound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("mute");
            }
        });
        mTvquit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("exit");
            }
        });
        mTvsoundadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("vol+");
            }
        });
        mTvsoundedd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("vol-");
            }
        });
        mTvmune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("menu");
            }
        });
        mTvback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("return");
            }
        });
        mTvupBuootn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("up");
            }
        });
        mTvdownBuootn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("down");
            }
        });
        mTvleftBuootn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("left");
            }
        });
        mTvokBuootn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("ok");
            }
        });
        mTvrightBuootn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getkey("right");
            }
        });
    }

    /**
     * The key name is shown as a toast, then its code is framed, converted to bytes and sent.
     */
    private void getkey(String model) {
        Toast.makeText(this, model, Toast.LENGTH_SHORT).show();
        // If the looked-up code contains a character that is not hex, the checksum step throws,
        // because makeChecksum parses every pair with radix 16 outside any try.
        re_key = mIrdata.getIrTvdata(model);
        Logger.i(TAG, "return_fromsp:" + re_key);
        controlEair(parseStringToByte(senddata(re_key)));
    }

    /**
     * Frame layout in hex: "5a5aa5a5", 2-byte checksum, "0005", 2-byte length, "01", model number,
     * change_2byte(2), key code. The length counts only the bytes from "01" to the end. The
     * checksum covers every byte except itself.
     */
    public String senddata(String src) {
        String srcdata = src;
        String SendData = "";
        String padding = "5a5aa5a5";

        String allword = "";
        String datalength = "";
        allword = "01"
                + Ir_info.getIr_model_number()
                + mIrdata.change_2byte(2)
                + srcdata;
        // The length is taken from the payload alone, before the magic bytes, "0005" and the
        // length field are put in front of it.
        datalength = checklength(allword);
        // This string exists only to feed the checksum, so the checksum covers the magic bytes,
        // the header and the payload.
        allword = padding
                + "0005"
                + datalength
                + "01"
                + Ir_info.getIr_model_number()
                + mIrdata.change_2byte(2)
                + srcdata;
        //用于运算crc的过程
        String CRC = makeChecksum(allword);
        // Rebuilt without the magic bytes so that the checksum can sit between the magic bytes and
        // the rest of the frame.
        allword = "0005"
                + datalength
                + "01"
                + Ir_info.getIr_model_number()
                + mIrdata.change_2byte(2)
                + srcdata;

        SendData = padding + CRC + allword;

        return SendData;
    }

    /**
     * Every two hex characters become one byte. An odd trailing character is dropped. If parsing
     * fails, a toast is shown and the array is returned filled up to the failing byte.
     */
    public byte[] parseStringToByte(String dataString) {
        byte[] result = null;
        try {
            result = new byte[dataString.length() / 2];
            int subPosition = 0;
            for (int i = 0; i < result.length; i++) {
                // Each pair is parsed as an unsigned value and then cast to a signed byte. For
                // example, "ff" gives 255, which becomes -1, and "7f" stays 127.
                result[i] = (byte) Integer.parseInt(dataString.substring(subPosition, subPosition + 2), 16);
                subPosition += 2;
            }
        } catch (Exception e) {
            // Because the exception is caught, a malformed pair yields a partly filled array
            // instead of a crash. The bytes after the failing pair stay 0.
            CommonUnit.toastShow(NewIrTv.this, "发送数据格式输入错误");
        }
        return result;
    }

    //逐字节累加后加上 0xbeaf，取低十六位作为校验和
    private String makeChecksum(String data) {
        int total = 0;
        int len = data.length();

        int num = 0;
        // The input must have an even length; an odd trailing character makes substring(num, num +
        // 2) throw.
        while (num < len) {
            String s = data.substring(num, num + 2);
            total += Integer.parseInt(s, 16);
            num = num + 2;
        }
        // Example: data "0102" sums to 3, 3 + 0xbeaf = 0xbeb2, giving "beb2". Large sums wrap: a
        // total of 0x4200 gives 0x100af, which is masked to "00af".
        String crc = String.format("%04x", (total + Integer.parseInt("beaf", 16)) & 0xffff);
        // With "%04x" the first two characters are the high byte, so joining crc1 and crc2 leaves
        // the checksum high byte first in the frame.
        String crc1 = crc.substring(0, 2);
        String crc2 = crc.substring(2, 4);

        return crc1 + crc2;
    }

    /**
     * Byte count written as four hex digits. For example, 10 bytes gives "000a" and 200 bytes
     * gives "00c8".
     */
    private String checklength(String data) {
        String value = data;
        int len = value.length();
        String last_len = Integer.toHexString((len / 2));
        // The prefix pads the hex to four digits. For example, 5 bytes gives "5" and then "0005",
        // and 32 bytes gives "20" and then "0020".
        if ((len / 2) <= 15) {
            value = "000" + last_len;
        } else if ((len / 2) <= 255) {
            value = "00" + last_len;
        } else {
            // "%04x" sets only a minimum width, so a payload of 65536 bytes or more yields more
            // than four digits.
            value = String.format("%04x", len / 2);
        }
        return value;
    }

    private void controlEair(byte[] data) {

        // BLNetworkParser.setData wraps the raw frame for the controlled device into the request
        // string that NetUnit sends.
        String sendData = BLNetworkParser.setData(mControlDevice, data);

        // The NetUnit is shared through RmtApplaction and created on first use.
        if (RmtApplaction.mNetUnit == null) {
            RmtApplaction.mNetUnit = new NetUnit();
        }
        RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            // The dialog is kept in the callback so that onPostExecute closes the same dialog that
            // onPreExecute opened.
            MyProgressDialog mMyProgressDialog;

            @Override
            public void onPreExecute() {
                mMyProgressDialog = MyProgressDialog.createDialog(NewIrTv.this);
                mMyProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                // The dialog is dismissed before the reply is parsed, so it closes on success, on
                // device error and on network failure alike.
                mMyProgressDialog.dismiss();
                // The reply is parsed against RmtApplaction.mControlDevice, not the mControlDevice
                // field copied in initdata. The two differ only if the app-wide device changes
                // while this screen is open.
                ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
                // Code 0 means the device accepted the frame. A non-zero code is shown through
                // ErrCodeParseUnit. No parsed result at all is reported as err_network.
                if (result != null && result.getCode() == 0) {
                    if (result.getData() != null) {
                        // On success the device's returned data is only logged; the screen itself
                        // does not change.
                        Logger.i(TAG, "return_fromsp:" + CommonUnit.byteToStr(result.getData()));
                    }
                } else {

                    if (result != null) {
                        // ErrCodeParseUnit maps the device's non-zero code to a message for this
                        // context, and that message is shown as a toast.
                        CommonUnit.toastShow(NewIrTv.this, ErrCodeParseUnit.parser(NewIrTv.this, result.getCode()));
                    } else {
                        CommonUnit.toastShow(NewIrTv.this, R.string.err_network);
                    }
                }
            }
        });
    }

}
