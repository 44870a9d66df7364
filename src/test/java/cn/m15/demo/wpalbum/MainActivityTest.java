/*
 * Checks MainActivity against a TestServer on the app's server address. The first test only checks
 * the pager, its two fragments and their lists. The second test gives fixed answers for the first
 * album page and for the first album change. It then recreates the activity and checks that the
 * same content comes back with no further requests.
 */
package cn.m15.demo.wpalbum;

import static cn.m15.demo.wpalbum.TestServer.album;
import static cn.m15.demo.wpalbum.TestServer.albums;
import static cn.m15.demo.wpalbum.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.activity.MainActivity;
import cn.m15.demo.wpalbum.fragment.WpAlbumDetailFragment;
import cn.m15.demo.wpalbum.fragment.WpAlbumListFragment;

import com.vivid.launcher.theme.simple.yhw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsAlbumDetailAndAlbumListPages() throws Exception {
        // No answers are set, so every request gets HTTP 500; the test checks only the structure.
        try (TestServer server = new TestServer()) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_pages);
            assertEquals(2, pager.getAdapter().getCount());
            // The fragment manager's order matters here: index 0 must be the detail page and index
            // 1 the list page.
            assertEquals(WpAlbumDetailFragment.class, activity.getSupportFragmentManager().getFragments().get(0).getClass());
            assertEquals(WpAlbumListFragment.class, activity.getSupportFragmentManager().getFragments().get(1).getClass());
            assertNotNull(activity.findViewById(R.id.lv_wp_album));
            assertNotNull(activity.findViewById(R.id.rv_album));
        }
    }

    @Test
    public void recreatedActivityShowsSavedAlbumsWithoutNewRequest() throws Exception {
        try (TestServer server = new TestServer()) {
            // Bodies are looked up by the exact path and query string, so a request that differs
            // even in parameter order gets 500.
            server.answer("/albums?page=0", albums("a", "b", "c", "d", "e"))
                    .answer("/album/change?req_count=0&last_id=0", album(4, 3));
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Five albums plus the list's extra row give 6; three wallpapers plus the grid's two
            // extra items give 5.
            waitFor(() -> ((ListView) controller.get().findViewById(R.id.rv_album)).getCount() == 5 + 1
                    && ((GridView) controller.get().findViewById(R.id.lv_wp_album)).getCount() == 2 + 3);
            // Counts requests only after the first load has finished, so any request made after
            // recreation would show as a difference.
            int requests = server.requests.size();

            // recreate() destroys the activity and builds a new one from its saved instance state.
            controller.recreate();
            MainActivity activity = controller.get();
            GridView grid = (GridView) activity.findViewById(R.id.lv_wp_album);
            // The counts below can be checked only once the recreated grid has been laid out by
            // the looper.
            waitFor(() -> grid.getChildCount() > 0);
            assertEquals(5 + 1, ((ListView) activity.findViewById(R.id.rv_album)).getCount());
            assertEquals(2 + 3, grid.getCount());
            // "Album 4" is the detail text that album(4, 3) builds, so this proves the saved album
            // came back.
            assertEquals("Album 4", ((TextView) activity.findViewById(R.id.tv_wp_album_desc)).getText().toString());
            assertEquals(requests, server.requests.size());
        }
    }
}
