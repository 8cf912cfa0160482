// Stand-in for the AppNext SDK (no registry serves it): why an ad failed to load.
package com.appnext.core;

public class AppnextError {
    private final String errorMessage;

    public AppnextError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
