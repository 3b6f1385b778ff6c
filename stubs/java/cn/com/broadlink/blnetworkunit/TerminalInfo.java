/* Stand-in for the device SDK's TerminalInfo: one phone registered with a device for push messages (see README, stubs/). */
package cn.com.broadlink.blnetworkunit;

public class TerminalInfo {
    public int terminal_id;
    public int push_enable;
}
