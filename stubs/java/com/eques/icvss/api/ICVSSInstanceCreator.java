/* Stand-in for the eques doorbell cloud SDK's factory (see README, stubs/). */
package com.eques.icvss.api;

import com.eques.icvss.core.iface.ICVSSRoleType;

public class ICVSSInstanceCreator {
    public static ICVSSUserInstance createUserInstance(ICVSSRoleType role, ICVSSListener listener) {
        return new ICVSSUserInstance(listener);
    }

    public static void close() {
    }
}
