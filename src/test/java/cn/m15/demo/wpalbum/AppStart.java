/*
 * Starts MainActivity in Robolectric and, through TestServer.waitFor, runs the main looper until
 * the album list and the detail grid have content. It prints the detail grid's description and
 * wallpaper count and saves a screenshot. It then presses the change button and prints the new
 * album. Last, it turns the pager to the list page, prints every WpAlbum row and saves a second
 * screenshot.
 */
package cn.m15.demo.wpalbum;

import static cn.m15.demo.wpalbum.TestServer.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.activity.MainActivity;
import cn.m15.demo.wpalbum.model.WpAlbum;

import com.vivid.launcher.theme.simple.yhw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as its host: launches the launcher activity against the album
 * server replacement (started first: java stubs/server/AlbumServer.java), prints what the screen
 * shows and writes target/app-start-detail.png and target/app-start-list.png. Not part of the test
 * run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found at once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.rv_album);
        GridView grid = (GridView) activity.findViewById(R.id.lv_wp_album);
        // The list counts one row more than it has albums (five albums give 6 in
        // MainActivityTest), so more than 1 means at least one album has arrived; children in the
        // grid mean it has been laid out.
        waitFor(() -> list.getAdapter().getCount() > 1 && grid.getChildCount() > 0);
        // The header, and its description, is in the window once the grid shows the album.
        TextView desc = (TextView) activity.findViewById(R.id.tv_wp_album_desc);
        print(grid);
        settle();
        screenshot(activity, "target/app-start-detail.png");

        activity.findViewById(R.id.iv_change_wp_album).performClick();
        String before = desc.getText().toString();
        // If the changed album's description is the same as the old one, this wait fails after
        // five seconds.
        waitFor(() -> !before.contentEquals(desc.getText()));
        System.out.println("After a change:");
        print(grid);

        ((ViewPager) activity.findViewById(R.id.vp_pages)).setCurrentItem(1, false);
        settle();
        System.out.println("Album list:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The instanceof check skips any list item that is not a WpAlbum, such as the extra
            // row counted above.
            if (item instanceof WpAlbum) {
                WpAlbum album = (WpAlbum) item;
                System.out.println("  " + album.mName + " | " + album.mSize + " | " + album.mCount + " | " + album.mPackageName);
            }
        }
        screenshot(activity, "target/app-start-list.png");
    }

    private static void print(GridView grid) {
        TextView desc = (TextView) grid.findViewById(R.id.tv_wp_album_desc);
        // The grid adapter counts two items besides the wallpapers (2 + 3 for a three-wallpaper
        // album in MainActivityTest), so 5 prints as 3.
        System.out.println("Album detail: " + desc.getText() + ", " + (grid.getAdapter().getCount() - 2) + " wallpapers");
    }

    /** Gives the images time to arrive. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        // The condition only becomes true once two seconds have passed, which is inside waitFor's
        // five-second limit; until then the main looper keeps running in 10 ms steps.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void screenshot(MainActivity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // With the @Config screen of 360 dp at xhdpi (2 px per dp), the bitmap is 720 px wide.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
