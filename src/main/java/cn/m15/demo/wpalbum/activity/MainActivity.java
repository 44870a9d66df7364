/*
 * Inflates the main layout and gives its ViewPager an adapter of two pages: the album detail at
 * position 0 and the album list at any other position.
 */
package cn.m15.demo.wpalbum.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.m15.demo.wpalbum.fragment.WpAlbumDetailFragment;
import cn.m15.demo.wpalbum.fragment.WpAlbumListFragment;
import cn.m15.demo.wpalbum.utils.ViewUtil;

import com.vivid.launcher.theme.simple.yhw.R;

/**
 * The launcher activity: the album detail and the album list as two pages to swipe between.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = (ViewPager) ViewUtil.findViewById(this, R.id.vp_pages);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the fragment manager holds no
                // fragment for that position, so restored fragments are reused after recreation.
                return position == 0 ? new WpAlbumDetailFragment() : new WpAlbumListFragment();
            }

            @Override
            public int getCount() {
                // Must stay in step with getItem, where position 1 is the list.
                return 2;
            }
        });
    }
}
