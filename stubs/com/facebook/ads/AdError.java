// Stand-in for the Facebook Audience Network SDK's AdError: a() is the error code, b() the message.
package com.facebook.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int a() {
        return mCode;
    }

    public String b() {
        return mMessage;
    }
}
