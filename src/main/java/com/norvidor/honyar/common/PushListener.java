/*
 * Declares the operations a provider must supply for a ManageDevice: reading and setting QQ and
 * JPush push state, and querying the device's local and cloud firmware versions.
 */
package com.norvidor.honyar.common;

import com.norvidor.honyar.db.data.ManageDevice;

import java.util.List;

import org.apache.http.util.VersionInfo;

public interface PushListener {
    public int isQQPush(ManageDevice manageDevice, String qqNum);

    public boolean setQQPush(ManageDevice manageDevice, String qqNum, boolean status);

    public int isJPush(ManageDevice manageDevice);

    public boolean setJPush(ManageDevice manageDevice, boolean status);

    public int queryV2DeviceLocalVersion(ManageDevice manageDevice);

    /**
     * The cloud query also takes a device type and returns a list of Apache HTTP VersionInfo
     * objects.
     */
    public List<VersionInfo> queryV2DeviceCloudVersion(int DevType, ManageDevice manageDevice);

    public int queryV1DeviceLocalVersion(ManageDevice manageDevice);

}
