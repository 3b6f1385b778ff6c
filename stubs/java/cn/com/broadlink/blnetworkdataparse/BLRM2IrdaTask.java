/* Stand-in for the device SDK's BLRM2IrdaTask: one code of an RM2 timer task with its delay (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLRM2IrdaTask implements Serializable {
    public int delay;
    public BLRM2Irda irda;
}
