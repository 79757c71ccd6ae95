// Stand-in for the Facebook Audience Network SDK's ad error under its short name (the type the
// natives manager's listener receives); it is the same thing as AdError.
package com.facebook.ads;

public class c_2 extends AdError {
    public c_2(int code, String message) {
        super(code, message);
    }
}
