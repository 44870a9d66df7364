/*
 * Checks WpDetailActivity as started through its own goToActivity with album 7 of five wallpapers.
 * The tests cover the pager and its index text across swipes and recreation, and the download
 * button's fallbacks from the store app to a toast to a browser. They also check the ad view: it
 * is shown and then hidden once the stub's failure callback arrives, and a premium user gets no ad
 * at all.
 */
package cn.m15.demo.wpalbum;

import static cn.m15.demo.wpalbum.TestServer.album;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.m15.demo.wpalbum.activity.WpDetailActivity;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;

import com.gau.go.launcherex.theme.classic.ThemeOperations;
import com.vivid.launcher.theme.simple.yhw.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WpDetailActivityTest {

    /** WpDetailActivity as the app starts it: album 7 of five wallpapers, at the given one. */
    private static ActivityController<WpDetailActivity> detail(int index) throws Exception {
        // A plain host activity is needed for goToActivity to start from; the shadow records the
        // Intent it starts instead of launching anything.
        Activity host = Robolectric.setupActivity(Activity.class);
        WpDetailActivity.goToActivity(host, index, new WpAlbumDetail(new JSONObject(album(7, 5))));
        // The controller is built but not created, so each test chooses setup() or only create().
        return Robolectric.buildActivity(WpDetailActivity.class, shadowOf(host).getNextStartedActivity());
    }

    private static String indexText(Activity activity) {
        // The two texts are joined, so at position 1 of 5 they read "2 / 5".
        return ((TextView) activity.findViewById(R.id.tv_wp_current_index)).getText().toString()
                + ((TextView) activity.findViewById(R.id.tv_wp_amount)).getText();
    }

    @Test
    public void pagerShowsWallpapersAndIndexFollowsSwipesAndRecreation() throws Exception {
        // Index 1 is shown as 2, so the index text is one-based.
        ActivityController<WpDetailActivity> controller = detail(1).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.vp_wallpaper);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 5", indexText(controller.get()));

        // The index text updates as part of setCurrentItem, without running the looper.
        pager.setCurrentItem(3);
        assertEquals("4 / 5", indexText(controller.get()));

        controller.recreate();
        // Runs any work posted during recreation before the restored position is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) controller.get().findViewById(R.id.vp_wallpaper)).getCurrentItem());
        assertEquals("4 / 5", indexText(controller.get()));
    }

    @Test
    public void downloadOpensStoreAppElseToastElseBrowser() throws Exception {
        // At first the shadow package manager does not check whether a started Intent resolves, so
        // the store Intent is simply recorded.
        WpDetailActivity activity = detail(0).setup().get();
        View download = activity.findViewById(R.id.btn_download);
        download.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("market://details?id=pkg.album7&referrer="));
        assertEquals("com.android.vending", store.getPackage());

        // From here on, an Intent that no known activity handles throws on start; with no store or
        // browser installed, the app shows its toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        download.performClick();
        assertEquals(activity.getString(R.string.wpa_no_google_play_or_browser), ShadowToast.getTextOfLatestToast());

        // Registers a browser that accepts https VIEW Intents, so the third click can fall back to
        // the Play web page.
        ComponentName browser = new ComponentName("test.browser", "test.browser.Browser");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, https);
        download.performClick();
        // Only the prefix is checked, because the referrer value is not fixed here.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("https://play.google.com/store/apps/details?id=pkg.album7&referrer="));
    }

    @Test
    public void adIsAskedForAndHiddenWhenItFailsButPremiumUserGetsNone() throws Exception {
        // Only create() runs; the ad starts visible while its request is pending.
        View ad = detail(0).create().get().findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Idling runs the stub AdView's posted failure callback, and the app hides the ad in
        // response.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ad.getVisibility());

        // The premium flag is static in the stub, so it is reset in finally to keep other tests
        // non-premium.
        ThemeOperations.setPremiumUserForTest(true);
        try {
            // Gone before any failure could arrive: no ad was asked for.
            assertEquals(View.GONE, detail(0).create().get().findViewById(R.id.ad_view).getVisibility());
        } finally {
            ThemeOperations.setPremiumUserForTest(false);
        }
    }
}
