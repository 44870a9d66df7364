package cn.m15.demo.wpalbum.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.vivid.launcher.theme.simple.yhw.R;

/**
 * A custom ListView which can get more data automatic when scroll to the bottom
 */
public class LoadNextListView extends ListView implements AbsListView.OnScrollListener {
    /** If the list has more data, default is true */
    private boolean mHasNext = true;
    /** Front offset, means in advance to start loading next page */
    private int mBottomOffset = 2;
    /** The footer View which can get more data onScrolling to the bottom */
    private View mLoadNextFooter;
    /** If the list is loading, default is false */
    private boolean mIsLoading;
    /** If switch is open for loading data, default is open */
    private boolean mLoadNextEnable = true;
    /** Call back for users to define more operations when scrolling needed */
    private OnLoadNextListener mOnLoadNextListener;
    /** Progress bar in the footer which displays loading more */
    private View mLoadingPb;
    /** Hint text in the footer */
    private TextView mFooterTv;
    /** Mark for the first time to delete footer View, when no more data */
    private boolean mFirstHint;
    /** If loading operations is failed, default is false */
    private boolean mLoadFailed;

    public LoadNextListView(Context context) {
        super(context);
        init();
    }

    public LoadNextListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadNextListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadNextListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOnScrollListener(this);
        mLoadNextFooter = LayoutInflater.from(getContext()).inflate(R.layout.item_load_next_footer, this, false);
        mLoadingPb = mLoadNextFooter.findViewById(R.id.progressbar);
        mFooterTv = (TextView) mLoadNextFooter.findViewById(R.id.tv_footer);
        mLoadNextFooter.setVisibility(View.GONE);
        // init() runs in every constructor, so the footer is added before any setAdapter() call,
        // as older ListView versions require. totalItemCount in onScroll includes the footer even
        // while it is hidden.
        addFooterView(mLoadNextFooter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This view is its own OnScrollListener. Outside code must use the delegate, because
        // setOnScrollListener() would replace the paging listener.
        if (mDelegateOnScrollListener != null) {
            mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * A load starts when the last visible row is within mBottomOffset of the end. With 20 items
     * counting the footer, first visible 12 and 6 visible, 12 + 6 + 2 = 20 triggers it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // If scroll to the bottom and not loading more data, then open
        // loading and call back loading operations
        if (mLoadNextEnable && (firstVisibleItem >= 0) && (totalItemCount > 0)
                && (firstVisibleItem + visibleItemCount + mBottomOffset >= totalItemCount)) {
            // After a failure nothing reloads near the bottom. The user must scroll back above the
            // threshold and then return; the delegate below still gets the event.
            if (mLoadFailed) {
                // No load
            } else if (mHasNext && !mIsLoading) {
                // mIsLoading stops the many onScroll calls of one scroll from starting several loads.
                onLoadNextStart();
            } else if (!mHasNext && !mFirstHint) {
                onNoNext();
            }
        } else if (firstVisibleItem + visibleItemCount + mBottomOffset < totalItemCount) {
            // Scrolling away from the bottom clears the failure, so the next approach retries.
            clearLoadFailed();
        }

        if (mDelegateOnScrollListener != null) {
            mDelegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** To start calling back onLoadNextStart() when scroll to the bottom */
    private void onLoadNextStart() {
        // Set before the callback so that onScroll calls during the request do not start another
        // one.
        mIsLoading = true;
        mLoadNextFooter.setVisibility(View.VISIBLE);
        if (mOnLoadNextListener != null) {
            mOnLoadNextListener.onLoadNextStart();
        }
    }

    /** Finished loading operations call */
    public void onLoadNextSuccess() {
        // Callers report a finished load here; the listener is told after the footer is hidden.
        mIsLoading = false;
        mLoadNextFooter.setVisibility(View.GONE);
        // A success ends an earlier failure.
        clearLoadFailed();
        if (mOnLoadNextListener != null) {
            mOnLoadNextListener.onLoadNextSuccess();
        }
    }

    /** Finished loading operations call, when failed */
    public void onLoadNextFailed() {
        // The footer shows the error, also when the load was started by the caller rather than
        // by scrolling. mLoadFailed, not mIsLoading, now blocks new loads.
        mLoadFailed = true;
        mIsLoading = false;
        mLoadNextFooter.setVisibility(View.VISIBLE);
        mLoadingPb.setVisibility(View.GONE);
        mFooterTv.setText(R.string.wpa_error_request_hint);
    }

    /** Clears a failure and restores the footer's loading look */
    private void clearLoadFailed() {
        if (mLoadFailed) {
            mLoadFailed = false;
            // Reset to default status
            mLoadingPb.setVisibility(View.VISIBLE);
            mFooterTv.setText(R.string.wpa_load_next_page);
        }
    }

    /** If no more data call back this method, then the footer is removed */
    private void onNoNext() {
        // This class never adds the footer back once it is removed.
        mFirstHint = true;
        removeFooterView(mLoadNextFooter);
    }

    /** Set true means there shall be more data in the list */
    public void setHasNext(boolean hasNext) {
        mHasNext = hasNext;

        // Passing true afterwards does not bring back a removed footer.
        if (!hasNext) {
            onNoNext();
        }
    }

    /** Switches the loading operations and removes the footer */
    public void setLoadNextEnable(boolean loadNextEnable) {
        mLoadNextEnable = loadNextEnable;
        // The footer is removed whether loading is switched on or off.
        if (mLoadNextFooter != null) {
            removeFooterView(mLoadNextFooter);
        }
    }

    public void setOnLoadNextListener(OnLoadNextListener listener) {
        this.mOnLoadNextListener = listener;
    }

    /**
     * If your ListView OnScrollListener has to be replaced
     * just set DelegateOnScrollListener instead....
     */
    public void setDelegateOnScrollListener(DelegateOnScrollListener delegateOnScrollListener) {
        this.mDelegateOnScrollListener = delegateOnScrollListener;
    }

    /** Defined call back functions */
    public interface OnLoadNextListener {
        void onLoadNextStart();
        void onLoadNextSuccess();
    }

    /** OnScrollListener interface */
    public interface DelegateOnScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private DelegateOnScrollListener mDelegateOnScrollListener;
}
