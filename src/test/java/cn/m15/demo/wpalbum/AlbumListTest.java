/*
 * Drives MainActivity under Robolectric and checks the album list page against a TestServer. It
 * covers rows bound from the first page and a tap opening the store app. It also covers scrolling
 * to the footer to load later pages until an empty one, and a failed page retried only after
 * scrolling away and back. The last cases are a failed first page and paging across recreation and
 * a new fragment view. Every test answers page 0 with five albums unless it overrides that answer.
 */
package cn.m15.demo.wpalbum;

import static cn.m15.demo.wpalbum.TestServer.albums;
import static cn.m15.demo.wpalbum.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.activity.MainActivity;

import com.vivid.launcher.theme.simple.yhw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlbumListTest {

    private TestServer mServer;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        mServer = new TestServer().answer("/albums?page=0", albums("a", "b", "c", "d", "e"));
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    /**
     * Returns once the list is shown with rows, so page 0 has been answered and bound.
     */
    private void start() throws InterruptedException {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        mList = (ListView) mActivity.findViewById(R.id.rv_album);
        waitFor(() -> mList.getVisibility() == View.VISIBLE && mList.getChildCount() > 0);
    }

    private void scrollTo(int position) throws InterruptedException {
        mList.setSelection(position);
        // Gives the scroll listener, and any page request it starts, 300 ms to run; waitFor polls
        // until then.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void firstPageShowsRowsAndTapOpensAlbumStorePage() throws Exception {
        start();
        assertEquals(View.GONE, mActivity.findViewById(R.id.progress_bar).getVisibility());
        View row = mList.getChildAt(0);
        assertEquals("a", ((TextView) row.findViewById(R.id.tv_album_title)).getText().toString());
        assertEquals("2 MB", ((TextView) row.findViewById(R.id.tv_album_size)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_album_count)).getText().toString());

        mList.performItemClick(row, 0, 0);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        // The tap opens the store page for the row's package, pkg.a, with the referrer appended
        // and the intent limited to the store app.
        assertTrue(intent.getDataString().startsWith("market://details?id=pkg.a&referrer="));
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void scrollingToBottomLoadsNextPagesUntilAnEmptyOneEndsPaging() throws Exception {
        mServer.answer("/albums?page=1", albums("f", "g")).answer("/albums?page=2", albums());
        start();
        // One footer while more pages may come.
        assertEquals(1, mList.getFooterViewsCount());
        scrollTo(5);
        // Page 2 answers an empty array, which removes the footer and ends paging.
        waitFor(() -> mList.getFooterViewsCount() == 0);
        // Five rows from page 0 plus two from page 1, and no footer.
        assertEquals(7, mList.getCount());
        // Each page is requested once, even though the footer stays in view while it loads.
        assertEquals(1, Collections.frequency(mServer.requests, "/albums?page=1"));
        assertEquals(1, Collections.frequency(mServer.requests, "/albums?page=2"));
    }

    @Test
    public void failedPageShowsHintAndIsRetriedAfterScrollingAwayAndBack() throws Exception {
        start();
        scrollTo(5);
        TextView footer = (TextView) mList.findViewById(R.id.tv_footer);
        // Page 1 has no answer yet, so its request fails and the footer shows the hint.
        waitFor(() -> mActivity.getString(R.string.wpa_error_request_hint).contentEquals(footer.getText()));

        mServer.answer("/albums?page=1", albums("f"));
        scrollTo(5);
        // Scrolling to the footer again without leaving it sends no retry.
        assertEquals(1, Collections.frequency(mServer.requests, "/albums?page=1"));
        scrollTo(0);
        scrollTo(5);
        // Scrolling away and back retries page 1, giving six rows plus the footer.
        waitFor(() -> mList.getCount() == 6 + 1);
        assertEquals(2, Collections.frequency(mServer.requests, "/albums?page=1"));
    }

    @Test
    public void failedFirstPageShowsHintInPlaceOfSpinner() throws Exception {
        // A body that is not JSON makes page 0 fail to parse.
        mServer.answer("/albums?page=0", "not json");
        start();
        assertEquals(View.GONE, mActivity.findViewById(R.id.progress_bar).getVisibility());
        View footer = mList.findViewById(R.id.tv_footer);
        // The footer's container is visible and holds the hint where the spinner was.
        assertEquals(View.VISIBLE, ((View) footer.getParent()).getVisibility());
        assertEquals(mActivity.getString(R.string.wpa_error_request_hint), ((TextView) footer).getText().toString());
    }

    @Test
    public void pagingGoesOnAfterRecreationAndStartsOverInANewView() throws Exception {
        mServer.answer("/albums?page=1", albums("f", "g", "h", "i", "j"));
        start();
        scrollTo(5);
        // Ten rows plus the footer after two full pages.
        waitFor(() -> mList.getCount() == 10 + 1);

        // After recreation the restored list keeps its rows and page number: scrolling on asks for
        // page 2, and page 0 is not fetched again.
        mController.recreate();
        mActivity = mController.get();
        mList = (ListView) mActivity.findViewById(R.id.rv_album);
        waitFor(() -> mList.getChildCount() > 0);
        scrollTo(10);
        waitFor(() -> mServer.requests.contains("/albums?page=2"));
        assertEquals(1, Collections.frequency(mServer.requests, "/albums?page=0"));

        FragmentManager fm = mActivity.getSupportFragmentManager();
        // The test takes the second fragment in the manager to be the list page, the pager's
        // position 1.
        Fragment list = fm.getFragments().get(1);
        fm.beginTransaction().detach(list).commitNow();
        // Detaching and attaching destroys and rebuilds the fragment's view. The new view starts
        // over from page 0, giving five rows plus the footer and a second page 0 request.
        fm.beginTransaction().attach(list).commitNow();
        mList = (ListView) list.getView().findViewById(R.id.rv_album);
        waitFor(() -> mList.getVisibility() == View.VISIBLE && mList.getCount() == 5 + 1);
        assertEquals(2, Collections.frequency(mServer.requests, "/albums?page=0"));
    }
}
