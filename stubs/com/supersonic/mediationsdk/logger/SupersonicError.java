// Stand-in for the Supersonic mediation SDK (an ad service, not rebuilt): an SDK error.
package com.supersonic.mediationsdk.logger;

public class SupersonicError {

    public static final int ERROR_CODE_KEY_NOT_SET = 505;

    private final int errorCode;
    private final String errorMessage;

    public SupersonicError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
