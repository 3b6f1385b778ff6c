/* Stand-in for the QQ connect SDK's error (see README, stubs/). */
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
