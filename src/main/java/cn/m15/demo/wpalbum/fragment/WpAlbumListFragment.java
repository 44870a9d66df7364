package cn.m15.demo.wpalbum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m15.demo.wpalbum.activity.BaseActivity;
import cn.m15.demo.wpalbum.api.GetAlbumsRequest;
import cn.m15.demo.wpalbum.api.base.ApiError;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.WpAlbum;
import cn.m15.demo.wpalbum.utils.AppUtil;
import cn.m15.demo.wpalbum.utils.ImageUrlUtil;
import cn.m15.demo.wpalbum.utils.ViewUtil;
import cn.m15.demo.wpalbum.views.LoadNextListView;

import com.squareup.picasso.Picasso;
import com.vivid.launcher.theme.simple.yhw.R;

import java.util.ArrayList;

/**
 * Wallpaper album list page
 */
public class WpAlbumListFragment extends Fragment implements ParseJsonResponseListener.ResultListener<ArrayList<WpAlbum>>,
        ParseJsonResponseListener.ApiErrorListener, LoadNextListView.OnLoadNextListener {
    /**
     * Bundle key under which the loaded albums survive recreation of the view.
     */
    private static final String KEY_ALBUMS = "albums";
    /**
     * Bundle key under which the next page index survives recreation of the view.
     */
    private static final String KEY_NEXT_PAGE = "next_page";

    /** Container for find the View objects */
    private static class ViewHolder {
        public ImageView mImageView;
        public ImageView mLikeView;
        public TextView mTitleView;
        public TextView mSizeView;
        public TextView mCountView;
    }

    private GetAlbumsRequest mGetAlbumsRequest;
    private ProgressBar mProgressBar;
    private LoadNextListView mListView;

    /**
     * Page index for the next request. It starts at 0 and goes up only after a page returns
     * albums, so a failed page is requested again with the same index.
     */
    private int mNextPage = 0;

    private ArrayList<WpAlbum> mAlbumList;
    private AlbumListAdapter mListAdapter;

    public WpAlbumListFragment() {}

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_list, container, false);
        mAlbumList = new ArrayList<>();
        // The list starts empty, so paging starts over unless saved state restores it below.
        mNextPage = 0;
        mProgressBar = (ProgressBar) ViewUtil.findViewById(view, R.id.progress_bar);
        mListView = (LoadNextListView) ViewUtil.findViewById(view, R.id.rv_album);
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        mListAdapter = new AlbumListAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        mListView.setOnLoadNextListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WpAlbum data = mListAdapter.getItem(position);
                if (data != null && !TextUtils.isEmpty(data.mPackageName)) {
                    // Redirect to app page to download the wallpaper module
                    AppUtil.gotoDownloadApk(getActivity(), data.mPackageName);
                }
            }
        });

        // With no saved state, or an empty saved list, page 0 is fetched while the spinner shows.
        // A non-empty saved list is shown at once, with no request, and paging goes on from its page.
        if (savedInstanceState == null) {
            requestGetAlbums();
        } else {
            ArrayList<WpAlbum> list = savedInstanceState.getParcelableArrayList(KEY_ALBUMS);
            if (list != null && !list.isEmpty()) {
                mAlbumList.addAll(list);
                mNextPage = savedInstanceState.getInt(KEY_NEXT_PAGE, 0);
                mListAdapter.setData(mAlbumList);
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                requestGetAlbums();
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_ALBUMS, mAlbumList);
        outState.putInt(KEY_NEXT_PAGE, mNextPage);
    }

    private void requestGetAlbums() {
        // Only the latest request is kept, so cancelRequest() cancels just that one.
        mGetAlbumsRequest = new GetAlbumsRequest(getActivity(), this, this);
        mGetAlbumsRequest.setRequestParams(mNextPage).execute();
    }

    @Override
    public void onResult(ArrayList<WpAlbum> result) {
        // A response can arrive after the host has gone.
        if (!BaseActivity.isAvailable(getActivity())) {
            return;
        }

        // A null or empty page ends paging. The footer is removed and mNextPage is left as it is.
        // When it is the first page, the empty list takes the spinner's place.
        if (result == null || result.isEmpty()) {
            mListView.setHasNext(false);
            showListOnFirstPage();
        } else {
            // The adapter holds this same list, so setData() mainly triggers
            // notifyDataSetChanged().
            mAlbumList.addAll(result);
            mListAdapter.setData(mAlbumList);
            // This calls back into onLoadNextSuccess() below, which advances mNextPage only after
            // the data has been added.
            mListView.onLoadNextSuccess();
        }
    }

    @Override
    public void onError(String className, ApiError error) {
        if (!BaseActivity.isAvailable(getActivity())) {
            return;
        }

        // The footer shows the error. The page index does not change, so a retry requests the same
        // page. When it is the first page, the list with that footer takes the spinner's place.
        mListView.onLoadNextFailed();
        showListOnFirstPage();
    }

    @Override
    public void onLoadNextStart() {
        requestGetAlbums();
    }

    @Override
    public void onLoadNextSuccess() {
        showListOnFirstPage();
        mNextPage++;
    }

    private void showListOnFirstPage() {
        // Only the first page's answer swaps the spinner for the list.
        if (mNextPage == 0) {
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // The pending request is cancelled while its views still exist.
        cancelRequest();
        super.onDestroyView();
    }

    private void cancelRequest() {
        if (mGetAlbumsRequest != null) {
            mGetAlbumsRequest.cancel();
        }
    }

    /** Album List adapter, used to display album information into list view */
    private static class AlbumListAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<WpAlbum> mData;
        private int mImgWidth;
        private int mImgHeight;

        public AlbumListAdapter(Context context) {
            mContext = context;
            // Rows span the full screen width, and the same width picks the thumbnail size.
            mImgWidth = context.getResources().getDisplayMetrics().widthPixels;
            mImgHeight = WpAlbumDetailFragment.getImageHeight(mImgWidth);
        }

        public void setData(ArrayList<WpAlbum> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Counts only albums. The footer added by LoadNextListView is not part of this
            // adapter.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public WpAlbum getItem(int position) {
            // Positions outside the data (e.g. the list footer) have no item
            if (mData == null || position < 0 || position >= mData.size()) {
                return null;
            }
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are the row positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_list, parent, false);
                holder = new ViewHolder();
                holder.mImageView = (ImageView) convertView.findViewById(R.id.iv_album_main);
                holder.mTitleView = (TextView) convertView.findViewById(R.id.tv_album_title);
                holder.mSizeView = (TextView) convertView.findViewById(R.id.tv_album_size);
                holder.mCountView = (TextView) convertView.findViewById(R.id.tv_album_count);
                holder.mLikeView = (ImageView) convertView.findViewById(R.id.iv_album_like);

                convertView.setTag(holder);

                // Height is set once at inflation; recycled rows keep it.
                holder.mImageView.getLayoutParams().height = mImgHeight;
                holder.mImageView.requestLayout();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WpAlbum album = mData.get(position);
            // With a size that is not positive, no image is requested.
            if (mImgWidth > 0 && mImgHeight > 0) {
                String imgUrl = getBigThumbUrl(album.mSource, mImgWidth);
                // Picasso cancels any earlier load into the same recycled ImageView.
                Picasso.with(mContext).load(imgUrl).resize(mImgWidth, mImgHeight).centerCrop().into(holder.mImageView);
            }
            holder.mTitleView.setText(album.mName);
            holder.mSizeView.setText(album.mSize);
            holder.mCountView.setText(album.mCount);
            return convertView;
        }

        /** Trans image width to choose very clear one to load and show for save time */
        public static String getBigThumbUrl(String url, int width) {
            return ImageUrlUtil.getThumb(url, width);
        }
    }
}
