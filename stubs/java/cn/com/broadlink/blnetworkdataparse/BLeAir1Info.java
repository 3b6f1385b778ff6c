/* Stand-in for the device SDK's BLeAir1Info: the state of an e-Air sensor (only held by ManageDevice) (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLeAir1Info implements Serializable {
}
