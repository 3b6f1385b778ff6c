/* Stand-in for the device SDK's TerminalInfoList: the phones registered with a device (see README, stubs/). */
package cn.com.broadlink.blnetworkunit;

import java.util.ArrayList;
import java.util.List;

public class TerminalInfoList {
    public List<TerminalInfo> terminalList = new ArrayList<TerminalInfo>();
}
