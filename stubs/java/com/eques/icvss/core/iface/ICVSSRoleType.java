/* Stand-in for the eques doorbell cloud SDK's role (see README, stubs/). */
package com.eques.icvss.core.iface;

public enum ICVSSRoleType {
    CLIENT
}
