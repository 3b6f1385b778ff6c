/*
 * Shows a loading layout while it flags the application as started and reloads the device list. It
 * creates or restarts the shared network unit, restarts probing, then replaces the application's
 * static device list with every stored ManageDevice row. Each stored device with a name is copied
 * into a ScanDevice and registered with the network unit. The private to* helpers store a device
 * in RmtApplaction.mControlDevice, open a control screen with a roll-up transition, and finish
 * this one.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;

import java.sql.SQLException;

public class WidgetDefalutActivty extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loadling_layout);
        
        RmtApplaction.mApplactionStart = true;
        querAllDevice();
        loginDevice();
    }
    
    private void loginDevice(){
    }
    
    private void toSp1Activity(ManageDevice manageDevice){
        // Each helper stores the device in the static mControlDevice field because the intent does
        // not carry it. finish() then removes this loading screen from the back stack.
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(this, Sp1ControlActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
        finish();
    }
    
    private void toSp2Activity(ManageDevice manageDevice){
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(this, Sp2ControlActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
        finish();
    }
    
    private void toSwitch1Activity(ManageDevice manageDevice){
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(this, Switch1ControlActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
        finish();
    }
    
    private void toSwitch2Activity(ManageDevice manageDevice){
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(this, Switch2ControlActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
        finish();
    }
    
    private void toRmTempActivity(ManageDevice manageDevice, SubIRTableData subIRTableData){
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        // Only this route passes data in the intent: the SubIRTableData goes as an extra under
        // INTENT_SUB_RM, so putExtra requires it to be Serializable or Parcelable.
        intent.putExtra("INTENT_SUB_RM", subIRTableData);
        intent.setClass(this, RmMenuActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
        finish();
    }
    
    /** 把数据库所有设备加载到内存 */
    private void querAllDevice() {
        
        // On the first run the application creates the network unit; later runs reuse the static
        // instance and restart its network. probeRestart then runs in both cases, which assumes
        // initBLNetWork has set mBlNetworkUnit.
        if (RmtApplaction.mBlNetworkUnit == null)
        {
            mApplication.initBLNetWork();
        }
        else
        {
            RmtApplaction.mBlNetworkUnit.networkRestart();
        }
        RmtApplaction.mBlNetworkUnit.probeRestart();
        
        try {
            ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
            // Clearing first makes the static list mirror the table, so repeated creates add no
            // duplicates. If queryForAll throws after the clear, the list is left empty.
            RmtApplaction.allDeviceList.clear();
            RmtApplaction.allDeviceList.addAll(manageDeviceDao.queryForAll());
            for (ManageDevice manageDevice : RmtApplaction.allDeviceList) {
                ScanDevice scanDevice = new ScanDevice();
                scanDevice.deviceName = manageDevice.getDeviceName();
                scanDevice.deviceType = manageDevice.getDeviceType();
                scanDevice.id = manageDevice.getTerminalId();
                scanDevice.lock = manageDevice.getDeviceLock();
                scanDevice.mac = manageDevice.getDeviceMac();
                scanDevice.password = manageDevice.getDevicePassword();
                scanDevice.publicKey = manageDevice.getPublicKey();
                scanDevice.subDevice = (short) manageDevice.getSubDevice();
                // Devices with a null or empty name still go into allDeviceList but are not
                // registered with the network unit.
                if(!TextUtils.isEmpty(scanDevice.deviceName)){
                    RmtApplaction.mBlNetworkUnit.addDevice(scanDevice);
                }
            }
        } catch (SQLException e) {
            // A database failure is only logged, and the screen carries on with whatever the list
            // holds.
            e.printStackTrace();
        }
    }
}
