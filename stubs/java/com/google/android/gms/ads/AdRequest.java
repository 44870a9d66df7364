/* Stand-in for the ads SDK's request (not served here): built empty, as the app builds it. */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
