package cn.m15.demo.wpalbum.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with full-width header rows above the items. Each header row takes as many grid
 * positions as there are columns: the header in the first, blank cells of its height in the
 * others. So with two columns and one header, item i sits at grid position i + 2. Headers are
 * added before setAdapter.
 */
public class HeaderGridView extends GridView {

    private final ArrayList<View> mHeaders = new ArrayList<>();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        FullWidthLayout row = new FullWidthLayout(getContext());
        row.addView(view);
        mHeaders.add(row);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(mHeaders.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    /** Laid out in a column cell, but measured as wide as the whole grid. */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** Fills the rest of a header row, as high as its header (a grid row is as high as its last cell). */
    private static class BlankCell extends View {

        private final View mHeader;

        BlankCell(Context context, View header) {
            super(context);
            mHeader = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerPositions() {
            return mHeaders.size() * Math.max(1, getNumColumns());
        }

        @Override
        public int getCount() {
            return headerPositions() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerPositions() ? null : mAdapter.getItem(position - headerPositions());
        }

        @Override
        public long getItemId(int position) {
            return position < headerPositions() ? -1 : mAdapter.getItemId(position - headerPositions());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerPositions() && mAdapter.isEnabled(position - headerPositions());
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are never recycled into items: each header is the same view each
            // time, handled as a ListView's headers are; blank cells are made anew.
            if (position >= headerPositions()) {
                return mAdapter.getItemViewType(position - headerPositions());
            }
            return position % Math.max(1, getNumColumns()) == 0 ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerPositions()) {
                return mAdapter.getView(position - headerPositions(), convertView, parent);
            }
            int columns = Math.max(1, getNumColumns());
            View header = mHeaders.get(position / columns);
            View cell = position % columns == 0 ? header : new BlankCell(getContext(), header);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return cell;
        }
    }
}
