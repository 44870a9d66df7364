/*
 * Stand-in for the host launcher's billing check (not here): the user has not paid. Only a test's
 * own call to setPremiumUserForTest changes that.
 */
package com.gau.go.launcherex.theme.classic;

import android.content.Context;

public class ThemeOperations {

    private static boolean sPremiumUser;

    public static boolean isPremiumUser(Context context) {
        return sPremiumUser;
    }

    /** For tests only. */
    public static void setPremiumUserForTest(boolean premiumUser) {
        sPremiumUser = premiumUser;
    }
}
