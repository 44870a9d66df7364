/*
 * Shows the wallpapers of one album in a swipeable pager, starting at a given index, with a
 * "current / total" counter in the action bar, a download button for the album's package and a
 * bottom banner ad. goToActivity packs the index and the parcelable album into the intent, and
 * onCreate reads them back, preferring an index saved in the instance state. The page listener
 * keeps mCurrentIndex in step with the pager and refreshes the counter. The counter's TextView
 * exists only once onCreateOptionsMenu has run. Each page loads its image only after it has been
 * laid out, at the page's own size.
 */
package cn.m15.demo.wpalbum.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.model.Wallpaper;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;
import cn.m15.demo.wpalbum.utils.AppUtil;
import cn.m15.demo.wpalbum.utils.ImageUrlUtil;
import cn.m15.demo.wpalbum.utils.ViewUtil;

import com.gau.go.launcherex.theme.classic.ThemeOperations;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.vivid.launcher.theme.simple.yhw.R;

import java.util.ArrayList;

public class WpDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String ARGS_CURRENT_INDEX = "current_index";
    private static final String ARGS_WP_ALBUM = "wp_album";

    private WpAlbumDetail mWpAlbum;
    private int mCurrentIndex;
    private TextView mCurrentIndexTv;
    private AdView mAdView;

    /**
     * Starts nothing when the album or its wallpaper list is null, because onCreate reads
     * mWpAlbum.mWallpapers without a check.
     */
    public static void goToActivity(Activity activity, int curIndex, WpAlbumDetail wpAlbum) {
        if (wpAlbum == null || wpAlbum.mWallpapers == null) {
            return;
        }

        Intent intent = new Intent(activity, WpDetailActivity.class);
        intent.putExtra(ARGS_CURRENT_INDEX, curIndex);
        intent.putExtra(ARGS_WP_ALBUM, wpAlbum);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp_detail);

        Intent intent = getIntent();
        mWpAlbum = intent.getParcelableExtra(ARGS_WP_ALBUM);

        // A saved index wins over the intent's, so the page the user swiped to survives
        // recreation; 0 is the fallback in both cases.
        if (savedInstanceState == null) {
            mCurrentIndex = intent.getIntExtra(ARGS_CURRENT_INDEX, 0);
        } else {
            mCurrentIndex = savedInstanceState.getInt(ARGS_CURRENT_INDEX, 0);
        }

        ViewUtil.findViewById(this, R.id.btn_download).setOnClickListener(this);
        ViewPager vp = (ViewPager) ViewUtil.findViewById(this, R.id.vp_wallpaper);
        vp.setAdapter(new WpPagerAdapter(this, mWpAlbum.mWallpapers));
        // The listener is added after setCurrentItem, so the starting index reaches the counter
        // through mCurrentIndex itself rather than through onPageSelected.
        vp.setCurrentItem(mCurrentIndex);
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                updateCurrentIndex();
            }
        });

        loadBottomAd();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARGS_CURRENT_INDEX, mCurrentIndex);
    }

    private void loadBottomAd() {
        mAdView = (AdView) ViewUtil.findViewById(this, R.id.ad_view);

        // Premium users get no ad: the view is hidden and no request is sent, but mAdView is still
        // set, so onDestroy still destroys it.
        if (ThemeOperations.isPremiumUser(this)) {
            mAdView.setVisibility(View.GONE);
            return;
        }

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // The failure callback may come late, so the view is hidden only when isAvailable
                // returns true for this activity.
                if (isAvailable(WpDetailActivity.this)) {
                    mAdView.setVisibility(View.GONE);
                }
            }
        });


        mAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onDestroy() {
        // mAdView is null only if onCreate never reached loadBottomAd.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wpa_wp_detail, menu);
        // The total goes into its own TextView; updateCurrentIndex writes only the "n / " part in
        // front of it.
        View indexesView = LayoutInflater.from(this).inflate(R.layout.menu_wpa_wp_detail, null);
        TextView amountTv = (TextView) ViewUtil.findViewById(indexesView, R.id.tv_wp_amount);
        amountTv.setText(String.valueOf(mWpAlbum.mWallpapers.size()));
        mCurrentIndexTv = (TextView) ViewUtil.findViewById(indexesView, R.id.tv_wp_current_index);
        // Fills the counter right away; until this point updateCurrentIndex found no TextView and
        // did nothing.
        updateCurrentIndex();
        MenuItemCompat.setActionView(menu.findItem(R.id.menu_wp_detail), indexesView);
        return true;
    }

    private void updateCurrentIndex() {
        if (mCurrentIndexTv != null) {
            // Shows the zero-based index as one-based and never below 1: index 0 shows "1 / " and
            // index 4 shows "5 / ".
            int index = Math.max(1, mCurrentIndex + 1);
            mCurrentIndexTv.setText(String.format("%d / ", index));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_download) {
            AppUtil.gotoDownloadApk(this, mWpAlbum.mPackageName);
        }
    }

    /**
     * Builds one ImageView per page and returns that view as the page's key, which
     * isViewFromObject matches by identity.
     */
    private static class WpPagerAdapter extends PagerAdapter {

        private ArrayList<Wallpaper> mWallpaperList;
        private Context mContext;

        public WpPagerAdapter(Context context, ArrayList<Wallpaper> wallpaperList) {
            // Keeps the application context, not the activity, for inflating pages and for
            // Picasso.
            mContext = context.getApplicationContext();
            mWallpaperList = wallpaperList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Wallpaper wallpaper = mWallpaperList.get(position);
            final ImageView imageView = (ImageView) LayoutInflater.from(mContext)
                    .inflate(R.layout.item_wpa_pager_wallpaper, container, false);
            // The view's size is unknown until layout, so the image is requested from the first
            // layout pass, resized and cropped to the page, with a thumbnail URL chosen for that
            // width.
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on its first call so the image loads once; if that pass reports a
                    // zero width or height, nothing is loaded and nothing retries.
                    ViewUtil.removeGlobalOnLayoutListener(imageView, this);
                    int width = imageView.getWidth();
                    int height = imageView.getHeight();
                    if (width > 0 && height > 0) {
                        Picasso.with(mContext)
                                .load(ImageUrlUtil.getThumb(wallpaper.mSource, width))
                                .resize(width, height)
                                .centerCrop()
                                .into(imageView);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mWallpaperList == null ? 0 : mWallpaperList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
