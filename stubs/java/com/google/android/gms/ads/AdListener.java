/* Stand-in for the ads SDK's listener (not served here): only the callback the app overrides. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
