// Stand-in for the Meta Audience Network SDK's AdError; the real SDK cannot be had here.
package com.facebook.ads;

public class AdError {
    /**
     * The code is kept, but this stub has no getErrorCode, unlike the SDK.
     */
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
