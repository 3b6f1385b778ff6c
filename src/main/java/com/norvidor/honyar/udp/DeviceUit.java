/*
 * Looks up a device in the application-wide device list by MAC or by id with a linear scan,
 * returning the first match or null.
 */
package com.norvidor.honyar.udp;

import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.db.data.ManageDevice;

/**
 * 根据Mac或deviceId 获取RmtApplaction.allDeviceList 当中的设备对象
 */
public class DeviceUit {
    /**
     * 根据Mac获取RmtApplaction.allDeviceList中的设备对象
     *
     * @param deviceMac
     * @return 找不到时返回null
     */
    public static synchronized ManageDevice getDeviceByMac(String deviceMac) {
        ManageDevice inDevice = null;

        for (int i = 0; i < RmtApplaction.allDeviceList.size(); i++) {
            // The match uses equals on each device's MAC string, so the comparison is
            // case-sensitive.
            if (RmtApplaction.allDeviceList.get(i).getDeviceMac().equals(deviceMac)) {
                inDevice = RmtApplaction.allDeviceList.get(i);
                break;
            }
        }
        return inDevice;
    }

    /**
     * 根据deviceId获取RmtApplaction.allDeviceList中的设备对象
     *
     * @param deviceId
     * @return 找不到时返回null
     */
    public static synchronized ManageDevice getDeviceByDeviceId(long deviceId) {
        ManageDevice inDevice = null;

        for (int i = 0; i < RmtApplaction.allDeviceList.size(); i++) {
            if (RmtApplaction.allDeviceList.get(i).getId() == deviceId) {
                inDevice = RmtApplaction.allDeviceList.get(i);
                break;
            }
        }
        return inDevice;
    }
}
