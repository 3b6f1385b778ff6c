/*
 * Keeps a single process-wide ICVSS user instance in the client role behind a lazily built
 * singleton, using double-checked locking on the class and a volatile field. Only the listener
 * passed to the first getInstance call is used, and later calls ignore theirs. closeIcvss shuts
 * the SDK down and clears both the instance and the singleton, so the next getInstance builds a
 * new one with the listener it is given.
 */
package com.norvidor.honyar.eques;

import com.eques.icvss.api.ICVSSInstanceCreator;
import com.eques.icvss.api.ICVSSListener;
import com.eques.icvss.api.ICVSSUserInstance;
import com.eques.icvss.core.iface.ICVSSRoleType;

public class ICVSSModule {

	private static final String TAG = "ICVSSModule";
	private static volatile ICVSSModule mIcvssModule;
	private ICVSSUserInstance mIcvssInstance;
	private Object lock = new Object();

	private ICVSSModule(ICVSSListener listener) {
		synchronized (lock) {
			mIcvssInstance = ICVSSInstanceCreator.createUserInstance(
					ICVSSRoleType.CLIENT, listener);
		}
	}

	public static ICVSSModule getInstance(ICVSSListener listener) {
		if (mIcvssModule == null) {
			synchronized (ICVSSModule.class) {
				if (mIcvssModule == null) {
					mIcvssModule = new ICVSSModule(listener);
				}
			}
		}

		return mIcvssModule;
	}

	public ICVSSUserInstance getIcvss() {
		return mIcvssInstance;
	}

	public void closeIcvss() {
		synchronized (ICVSSModule.class) {
			if (mIcvssInstance != null) {
				ICVSSInstanceCreator.close();
				mIcvssInstance = null;
				mIcvssModule = null;
			}
		}
	}
}
