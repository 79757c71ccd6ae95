// Stand-in for the in-app billing library's BillingProcessor (short name c_2, handler c_2.b_2).
// It never sells: a purchase always ends in onBillingError and a(productId) answers not bought;
// e() initialises (posts onBillingInitialized). The license key is taken as given and not used.
package com.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class c_2 {
    /** BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: the stand-in sells nothing. */
    private static final int BILLING_UNAVAILABLE = 3;

    public interface b_2 {
        void onProductPurchased(String productId, h details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private b_2 mHandlerCallback;

    /** Whether in-app billing is available on the device: always true here. */
    public static boolean a(Context context) {
        return true;
    }

    public c_2(Context context, String licenseKey, b_2 handler) {
        mHandlerCallback = handler;
    }

    public void e() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHandlerCallback != null) {
                    mHandlerCallback.onBillingInitialized();
                }
            }
        });
    }

    /** Purchase: the stand-in never sells, so this always ends in onBillingError. */
    public boolean a(Activity activity, final String productId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHandlerCallback != null) {
                    mHandlerCallback.onBillingError(BILLING_UNAVAILABLE,
                            new IllegalStateException("billing stand-in: " + productId + " is not sold"));
                }
            }
        });
        return false;
    }

    /** Whether the product is bought: never, here. */
    public boolean a(String productId) {
        return false;
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void c() {
        mHandlerCallback = null;
    }
}
