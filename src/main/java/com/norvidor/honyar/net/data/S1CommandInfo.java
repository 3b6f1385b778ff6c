/*
 * Bundles the commands an automation task runs, split into a device command list and a scene
 * command list. Both start empty, and the setters store the caller's list by reference, so the
 * list is shared, not copied.
 */
package com.norvidor.honyar.net.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class S1CommandInfo implements Serializable {

    private static final long serialVersionUID = 3677882346259285367L;

    /** 设备开关信息 **/
    private List<S1CommandDevicelInfo> deviceCommandList = new ArrayList<S1CommandDevicelInfo>();

    /** 情景开关信息 **/
    private List<S1CommandSceneInfo> sceneCommandList = new ArrayList<S1CommandSceneInfo>();

    public List<S1CommandDevicelInfo> getDeviceCommandList() {
        return deviceCommandList;
    }

    public void setDeviceCommandList(List<S1CommandDevicelInfo> deviceCommandList) {
        this.deviceCommandList = deviceCommandList;
    }

    public List<S1CommandSceneInfo> getSceneCommandList() {
        return sceneCommandList;
    }

    public void setSceneCommandList(List<S1CommandSceneInfo> sceneCommandList) {
        this.sceneCommandList = sceneCommandList;
    }

}
