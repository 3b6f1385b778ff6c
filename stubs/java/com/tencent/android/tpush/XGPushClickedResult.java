/* Stand-in for the Tencent XG push SDK's "notification clicked" result: no notification is shown here, so none is
 * ever made; the receiver callback takes the type (see README, stubs/). */
package com.tencent.android.tpush;

public abstract class XGPushClickedResult {
    public abstract long getActionType();

    public abstract String getCustomContent();
}
