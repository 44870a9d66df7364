/*
 * Drives MainActivity under Robolectric against a TestServer whose paths get canned answers, and
 * checks the album detail page. It covers the header and grid filled from one album, the change
 * button replacing that album, a wallpaper tap opening WpDetailActivity, the no-connection dialog
 * and a failed first request. Each test registers answers before start, since the first album
 * request goes out during setup. waitFor polls until the background result has reached the views.
 */
package cn.m15.demo.wpalbum;

import static cn.m15.demo.wpalbum.TestServer.album;
import static cn.m15.demo.wpalbum.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.activity.MainActivity;
import cn.m15.demo.wpalbum.activity.WpDetailActivity;
import cn.m15.demo.wpalbum.model.Wallpaper;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;

import com.vivid.launcher.theme.simple.yhw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailTest {

    private TestServer mServer;
    private MainActivity mActivity;
    private GridView mGrid;
    private View mChange;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, closed after it, so answers and recorded requests never
        // carry over.
        mServer = new TestServer();
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    private void start() {
        // setup takes the activity through create, start and resume, which sends the first album
        // request.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mGrid = (GridView) mActivity.findViewById(R.id.lv_wp_album);
        mChange = mActivity.findViewById(R.id.iv_change_wp_album);
    }

    /** The header's description, once the grid shows. */
    private String desc() throws InterruptedException {
        // Waiting for grid children makes sure the album has been bound before the header text is
        // read.
        waitFor(() -> mGrid.getChildCount() > 0);
        return ((TextView) mActivity.findViewById(R.id.tv_wp_album_desc)).getText().toString();
    }

    @Test
    public void albumFillsHeaderAndGridAndChangeReplacesIt() throws Exception {
        // The second path holds req_count 1 and last_id 7: one album received so far, and album 7
        // on screen.
        mServer.answer("/album/change?req_count=0&last_id=0", album(7, 3))
                .answer("/album/change?req_count=1&last_id=7", album(8, 5));
        start();
        assertEquals("Album 7", desc());
        // Two header positions come before the three wallpapers, so the first wallpaper is at
        // position 2.
        assertEquals(2 + 3, mGrid.getCount());
        assertEquals("img/7/0", ((Wallpaper) mGrid.getItemAtPosition(2)).mSource);

        mChange.performClick();
        // While the change request runs, the button is disabled and a dialog shows; both are
        // undone when the album arrives.
        assertFalse(mChange.isEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> mGrid.getCount() == 2 + 5);
        assertEquals("Album 8", desc());
        assertTrue(mChange.isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wallpaperTapOpensWallpaperDetailAtThatWallpaper() throws Exception {
        mServer.answer("/album/change?req_count=0&last_id=0", album(7, 3));
        start();
        waitFor(() -> mGrid.getChildCount() > 3);
        // Grid position 3 is wallpaper index 3 - 2 = 1, which is the value current_index must
        // carry.
        mGrid.performItemClick(mGrid.getChildAt(3), 3, 3);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(WpDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("current_index", -1));
        assertEquals(7, ((WpAlbumDetail) intent.getParcelableExtra("wp_album")).mId);
    }

    @Test
    public void noConnectionDialogSetOpensWifiSettingsElseToast() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the request ends with NO_CONNECTION before anything reaches the
        // server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, mChange.getVisibility());
        assertTrue(mServer.requests.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());

        // From here on, startActivity throws ActivityNotFoundException for intents that no
        // activity handles, so the settings screen cannot open and a toast is expected instead.
        shadowOf(mActivity.getApplication()).checkActivities(true);
        mChange.performClick();
        waitFor(dialog::isShowing);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mActivity.getString(R.string.wpa_connect_network_manually), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpErrorBeforeAnyAlbumShowsToastAndRetryButton() throws Exception {
        // No answer is registered yet, so the first request fails before any album is shown.
        start();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mActivity.getString(R.string.wpa_request_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, mChange.getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.GONE, mGrid.getVisibility());

        // The retry still sends req_count 0 and last_id 0, since no album was received.
        mServer.answer("/album/change?req_count=0&last_id=0", album(7, 3));
        mChange.performClick();
        assertEquals("Album 7", desc());
    }
}
