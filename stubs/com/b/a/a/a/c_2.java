// Stand-in for the in-app billing library's BillingProcessor (short name c_2, handler c_2.b_2).
// It never sells: a purchase always ends in onBillingError. a(productId) answers false unless a
// test's own call setPurchasedForTest(productId, true) marked it bought (the one test hook);
// e() initialises (posts onPurchaseHistoryRestored when a product is marked, then
// onBillingInitialized). The license key is kept as given and never checked.
package com.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class c_2 {
    /** BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: the stand-in sells nothing. */
    private static final int BILLING_UNAVAILABLE = 3;
    private static final Set<String> sPurchased = new HashSet<>();

    public interface b_2 {
        void onProductPurchased(String productId, h details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mLicenseKey;
    private b_2 mHandlerCallback;

    /** Whether in-app billing is available on the device: always true here. */
    public static boolean a(Context context) {
        return true;
    }

    public static synchronized void setPurchasedForTest(String productId, boolean purchased) {
        if (purchased) {
            sPurchased.add(productId);
        } else {
            sPurchased.remove(productId);
        }
    }

    public c_2(Context context, String licenseKey, b_2 handler) {
        mLicenseKey = licenseKey;
        mHandlerCallback = handler;
    }

    public void e() {
        final boolean restored;
        synchronized (c_2.class) {
            restored = !sPurchased.isEmpty();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHandlerCallback == null) {
                    return;
                }
                if (restored) {
                    mHandlerCallback.onPurchaseHistoryRestored();
                }
                mHandlerCallback.onBillingInitialized();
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

    public boolean a(String productId) {
        synchronized (c_2.class) {
            return sPurchased.contains(productId);
        }
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void c() {
        mHandlerCallback = null;
    }
}
