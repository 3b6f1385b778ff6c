/* Stand-in for the device SDK's V2VersionInfo: the firmware versions a V2 device reports (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class V2VersionInfo implements Serializable {
    public int localVersion, remoteVersion, autoUpdate;
}
