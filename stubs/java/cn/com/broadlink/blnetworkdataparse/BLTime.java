/* Stand-in for the device SDK's BLTime: the date-time of a dated task (the project only reads its fields) (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLTime implements Serializable {
    public int year, month, day, hour, minute, second;
}
