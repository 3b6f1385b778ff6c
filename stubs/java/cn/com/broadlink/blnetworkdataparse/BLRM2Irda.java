/* Stand-in for the device SDK's BLRM2Irda: one learned IR/RF code (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLRM2Irda implements Serializable {
    public int type;
    public byte[] irda;
}
