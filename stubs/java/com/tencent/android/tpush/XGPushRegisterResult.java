/* Stand-in for the Tencent XG push SDK's registration result: registration is reported through XGIOperateCallback
 * here, so none is ever made; the receiver callback takes the type (see README, stubs/). */
package com.tencent.android.tpush;

public abstract class XGPushRegisterResult {
    public abstract String getToken();
}
