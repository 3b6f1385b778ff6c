/* Stand-in for the device SDK's S1IFTTT: one linkage rule stored in an S1 alarm host (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class S1IFTTT implements Serializable {
    int index;
    byte[] id;
    public int getIndex() { return index; }
    public byte[] getId() { return id; }
}
