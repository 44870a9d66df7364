/*
 * Shows one wallpaper album: a full-width cover and its description as the grid header, then its
 * wallpapers in a two-column grid, and lets the user swap in another album from the server. Each
 * ChangeWpAlbumReq carries mReqParams, whose last album id and received-album count are updated on
 * each result and saved with the album across recreation, so a restored fragment redraws without a
 * request. mReqCount == 0 marks the first load, the only time the spinner gives way to the grid
 * and the refresh button. A refresh click disables the button and shows a blocking dialog; a
 * result or error re-enables the button and dismisses the dialog, whose dismiss listener cancels
 * the request. Tapping a wallpaper opens WpDetailActivity with the whole album.
 */
package cn.m15.demo.wpalbum.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.demo.wpalbum.activity.BaseActivity;
import cn.m15.demo.wpalbum.activity.WpDetailActivity;
import cn.m15.demo.wpalbum.api.ChangeWpAlbumReq;
import cn.m15.demo.wpalbum.api.base.ApiError;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.Wallpaper;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;
import cn.m15.demo.wpalbum.utils.ImageUrlUtil;
import cn.m15.demo.wpalbum.utils.ViewUtil;
import cn.m15.demo.wpalbum.views.HeaderGridView;

import com.squareup.picasso.Picasso;
import com.vivid.launcher.theme.simple.yhw.R;

import java.util.ArrayList;

public class WpAlbumDetailFragment extends Fragment implements ParseJsonResponseListener.ResultListener<WpAlbumDetail>,
        ParseJsonResponseListener.ApiErrorListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String ARGS_WP_ALBUM = "wp_album";
    private static final String ARGS_REQ_COUNT = "req_count";
    private static final String ARGS_LAST_ID = "last_id";

    private WpAlbumDetail mWpAlbum;
    private int mCoverWidth;
    private int mCoverHeight;

    private ImageView mCoverIv;
    private HeaderGridView mGridView;
    private ProgressBar mProgressBar;
    private ImageView mRefreshBtn;
    private TextView mDescTv;

    private ListAdapter mListAdapter;
    private ChangeWpAlbumReq mChangeWpAlbumReq;

    private ChangeWpAlbumReq.Params mReqParams;

    private ProgressDialog mRefreshingDialog;
    private AlertDialog mNoConnectionDialog;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wp_album_detail, container, false);

        mProgressBar = (ProgressBar) ViewUtil.findViewById(view, R.id.progressbar);
        mGridView = (HeaderGridView) ViewUtil.findViewById(view, R.id.lv_wp_album);

        // Created before either branch, so the first request and the restore path both have params
        // to fill.
        mReqParams = new ChangeWpAlbumReq.Params();

        // Must come after the grid lookup, since the header is inflated with mGridView as its
        // parent.
        initHeadView();

        mGridView.setOnItemClickListener(this);
        mListAdapter = new ListAdapter(getActivity());
        mGridView.setAdapter(mListAdapter);
        mRefreshBtn = (ImageView) ViewUtil.findViewById(view, R.id.iv_change_wp_album);
        mRefreshBtn.setOnClickListener(this);

        // A fresh start hides the grid and refresh button behind the spinner until the first album
        // arrives; a restore shows them at once and redraws the saved album without a network
        // call.
        if (savedInstanceState == null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mRefreshBtn.setVisibility(View.GONE);
            requestChangeWpAlbum();
        } else {
            mProgressBar.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            mRefreshBtn.setVisibility(View.VISIBLE);

            mReqParams.mReqCount = savedInstanceState.getInt(ARGS_REQ_COUNT, 0);
            mReqParams.mLastId = savedInstanceState.getInt(ARGS_LAST_ID, 0);

            mWpAlbum = savedInstanceState.getParcelable(ARGS_WP_ALBUM);
            setWpAlbum();
        }

        return view;
    }

    private void initHeadView() {
        // The cover spans the screen width at half that height via getImageHeight: a
        // 1080-pixel-wide screen gives a 1080 x 540 cover frame, which is also the size Picasso
        // crops to.
        mCoverWidth = getResources().getDisplayMetrics().widthPixels;
        mCoverHeight = getImageHeight(mCoverWidth);

        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.item_wpa_wp_album_header, mGridView, false);
        View flCover = ViewUtil.findViewById(headView, R.id.fl_wp_album_cover);
        flCover.getLayoutParams().width = mCoverWidth;
        flCover.getLayoutParams().height = mCoverHeight;
        mCoverIv = (ImageView) ViewUtil.findViewById(headView, R.id.iv_wp_album_cover);

        mDescTv = (TextView) ViewUtil.findViewById(headView, R.id.tv_wp_album_desc);
        mGridView.addHeaderView(headView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARGS_WP_ALBUM, mWpAlbum);
        outState.putInt(ARGS_REQ_COUNT, mReqParams.mReqCount);
        outState.putInt(ARGS_LAST_ID, mReqParams.mLastId);
    }

    private void requestChangeWpAlbum() {
        // A new request each time, kept in the field so cancelRequest reaches the latest one; this
        // fragment takes both the result and the error callbacks.
        mChangeWpAlbumReq = new ChangeWpAlbumReq(getActivity(), this, this);
        mChangeWpAlbumReq.setRequestParams(mReqParams).execute();
    }

    @Override
    public void onResult(WpAlbumDetail response) {
        // A callback can arrive after the activity is gone, so views are touched only when
        // isAvailable passes.
        if (BaseActivity.isAvailable(getActivity())) {
            onRequestFinished();
            if (response != null) {
                mWpAlbum = response;
                setWpAlbum();
                // The id is stored in the params the next request is built from. The count rises
                // only after setWpAlbum, which reads mReqCount == 0 to reveal the grid for the
                // first album; incrementing first would leave the spinner up.
                mReqParams.mLastId = response.mId;
                // Counts the albums received. A count above 0 means the first-load layout has
                // already been handled.
                mReqParams.mReqCount++;
            } else if (mReqParams.mReqCount == 0) {
                // Nothing to show yet: the spinner gives way to the refresh button, as on an error.
                mProgressBar.setVisibility(View.GONE);
                mRefreshBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onError(String tag, ApiError error) {
        if (BaseActivity.isAvailable(getActivity())) {
            onRequestFinished();
            if (mReqParams.mReqCount == 0) {
                mProgressBar.setVisibility(View.GONE);
                mRefreshBtn.setVisibility(View.VISIBLE);
            }
            // The no-connection dialog is built once and reused; any other error gets a short
            // toast.
            if (error.mErrorCode == ApiError.NO_CONNECTION) {
                if (mNoConnectionDialog == null) {
                    initNoConnectionDialog();
                }
                mNoConnectionDialog.show();
            } else {
                Toast.makeText(getActivity(), R.string.wpa_request_failed, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Dismissing the refresh dialog also runs its dismiss listener, which re-enables the button
     * and calls cancelRequest on the request that just finished.
     */
    private void onRequestFinished() {
        mRefreshBtn.setEnabled(true);
        if (mRefreshingDialog != null && mRefreshingDialog.isShowing()) {
            mRefreshingDialog.dismiss();
        }
    }


    private void setWpAlbum() {
        if (mWpAlbum == null) {
            return;
        }

        // An empty or null description hides its TextView rather than leaving a blank gap.
        if (!TextUtils.isEmpty(mWpAlbum.mDetail)) {
            mDescTv.setText(mWpAlbum.mDetail);
            mDescTv.setVisibility(View.VISIBLE);
        } else {
            mDescTv.setVisibility(View.GONE);
        }

        Picasso.with(getActivity())
                .load(ImageUrlUtil.getThumb(mWpAlbum.mCover, mCoverWidth))
                .resize(mCoverWidth, mCoverHeight)
                .centerCrop()
                .into(mCoverIv);
        // Scrolls back to the top so a swapped-in album is seen from its cover.
        mGridView.smoothScrollToPosition(0);

        // Only the first album swaps the spinner for the grid and refresh button; later albums
        // just replace the grid's list.
        if (mReqParams.mReqCount == 0) {
            mListAdapter.setWallpapers(mWpAlbum.mWallpapers);
            mProgressBar.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            mRefreshBtn.setVisibility(View.VISIBLE);
        } else {
            mListAdapter.setWallpapers(mWpAlbum.mWallpapers);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_change_wp_album) {
            // The button stays disabled until onRequestFinished or the dialog's dismiss listener
            // enables it again, and the dialog ignores back and outside touches, so a second tap
            // can't start another request while one is pending.
            mRefreshBtn.setEnabled(false);
            if (mRefreshingDialog == null) {
                initRefreshDialog();
            }
            mRefreshingDialog.show();
            requestChangeWpAlbum();
        }
    }

    private void initRefreshDialog() {
        mRefreshingDialog = new ProgressDialog(getActivity());
        mRefreshingDialog.setMessage(getString(R.string.wpa_loading));
        mRefreshingDialog.setCancelable(false);
        mRefreshingDialog.setCanceledOnTouchOutside(false);

        // Any dismissal, by a finished request or by onDestroyView, re-enables the button and
        // cancels the stored request.
        mRefreshingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mRefreshBtn.setEnabled(true);
                cancelRequest();
            }
        });
    }

    private void initNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The negative button has no listener and only closes the dialog; the positive one opens
        // the Wi-Fi settings.
        builder.setTitle(R.string.wpa_dialog_no_connection_title)
                .setMessage(R.string.wpa_dialog_no_connection_message)
                .setNegativeButton(R.string.wpa_cancel, null)
                .setPositiveButton(R.string.wpa_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToWifiSetting();
                    }
                });
        mNoConnectionDialog = builder.create();
        mNoConnectionDialog.setCancelable(false);
        mNoConnectionDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroyView() {
        // Cancels the request so callbacks stop after the view is gone, and closes the dialogs,
        // which belong to this view's window.
        cancelRequest();
        if (mRefreshingDialog != null) {
            mRefreshingDialog.dismiss();
        }
        if (mNoConnectionDialog != null) {
            mNoConnectionDialog.dismiss();
        }
        super.onDestroyView();
    }

    private void cancelRequest() {
        if (mChangeWpAlbumReq != null) {
            mChangeWpAlbumReq.cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts 2 from the grid position to get the wallpaper index: grid position 2 opens the
        // album at index 0.
        WpDetailActivity.goToActivity(getActivity(), position - 2, mWpAlbum);
    }

    /**
     * Grid adapter for the album's wallpapers; every cell has the same fixed size, set once when
     * its view is inflated.
     */
    private static class ListAdapter extends BaseAdapter {

        private ArrayList<Wallpaper> mWallpapers;
        private Context mContext;
        private int mImgWidth;
        private int mImgHeight;

        public ListAdapter(Context context) {
            mContext = context;
            // Each cell is half of the screen width left after the gap between cells: with 1080
            // pixels and a 12-pixel gap a cell is 534 wide, and getImageHeight makes it 267 tall.
            mImgWidth = (context.getResources().getDisplayMetrics().widthPixels
                    - context.getResources().getDimensionPixelSize(R.dimen.wpa_image_space_in_list)) / 2;
            mImgHeight = getImageHeight(mImgWidth);
        }

        public void setWallpapers(ArrayList<Wallpaper> wallpapers) {
            mWallpapers = wallpapers;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv;
            // New cells get the fixed size and keep their ImageView in the tag, so a recycled cell
            // skips the lookup and only loads a new image.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wpa_wallpaper, parent, false);
                convertView.getLayoutParams().width = mImgWidth;
                convertView.getLayoutParams().height = mImgHeight;
                convertView.requestLayout();
                iv = (ImageView) ViewUtil.findViewById(convertView, R.id.iv_wallpaper);
                convertView.setTag(iv);
            } else {
                iv = (ImageView) convertView.getTag();
            }

            Wallpaper wp = getItem(position);
            // A null entry starts no load, so a recycled cell keeps showing its previous image.
            if (wp != null) {
                Picasso.with(mContext)
                        .load(ImageUrlUtil.getThumb(wp.mSource, mImgWidth))
                        .resize(mImgWidth, mImgHeight)
                        .centerCrop()
                        .into(iv);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return mWallpapers == null ? 0 : mWallpapers.size();
        }

        @Override
        public Wallpaper getItem(int position) {
            return mWallpapers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Half the width, rounded: 535 gives 267.5, which rounds to 268.
     */
    public static int getImageHeight(int imageWidth) {
        return Math.round(imageWidth / 2f);
    }

    private void goToWifiSetting() {
        // If no activity can be started, falls back from the Wi-Fi settings to the general
        // settings screen, and then to a toast asking the user to connect by hand.
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            } catch (Exception e2) {
                Toast.makeText(getActivity(), R.string.wpa_connect_network_manually, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
