/* Stand-in for the QQ connect SDK's result listener (see README, stubs/). */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
    void onComplete(JSONObject response);

    void onError(UiError error);

    void onCancel();
}
