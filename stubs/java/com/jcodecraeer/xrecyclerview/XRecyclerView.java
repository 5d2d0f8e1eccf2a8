// Small replacement for the pull-to-refresh RecyclerView com.jcodecraeer.xrecyclerview.XRecyclerView
// (not served by any registry). The adapter given to setAdapter is shown behind one header row
// at position 0 (so adapter positions are one higher than the app's list indexes). Pulling down
// at the top opens the header and calls LoadingListener.onRefresh; refreshComplete() closes it.
// Stopping a scroll at the last row calls onLoadMore once; loadMoreComplete() allows the next.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class XRecyclerView extends RecyclerView {

    /** 刷新/加载更多回调 */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER = -10001;

    private final LinearLayout header;
    private final ImageView arrow;
    private final ProgressBar progress;
    private final TextView hint;
    private final int refreshHeight;

    private LoadingListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY = -1;
    private HeaderAdapter wrapped;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeight = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        arrow = new ImageView(context);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        hint = new TextView(context);
        header.addView(arrow);
        header.addView(progress);
        header.addView(hint);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        showIdle();
    }

    // ---------------------------------- 设置 ----------------------------------

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /** Ignored: the stand-in shows the platform's small spinner for every style. */
    public void setRefreshProgressStyle(int style) {
    }

    /** Ignored: loading more shows no footer in the stand-in. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /** 下拉箭头图片 */
    public void setArrowImageView(int resId) {
        arrow.setImageResource(resId);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapped != null) {
            wrapped.inner.unregisterAdapterDataObserver(wrapped.observer);
        }
        wrapped = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(wrapped);
    }

    // ---------------------------------- 刷新 ----------------------------------

    /** 刷新完成 */
    public void refreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
        showIdle();
    }

    /** 加载更多完成 */
    public void loadMoreComplete() {
        loadingMore = false;
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(refreshHeight);
        arrow.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
        hint.setText("正在刷新...");
        listener.onRefresh();
    }

    private void showIdle() {
        arrow.setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        hint.setText("下拉刷新");
    }

    private int headerHeight() {
        return header.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    private boolean atTop() {
        return header.getParent() == this && header.getTop() >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!pullRefreshEnabled || refreshing || listener == null) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = e.getRawY();
                    break;
                }
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (atTop() && (dy > 0 || headerHeight() > 0)) {
                    setHeaderHeight(Math.max(0, headerHeight() + (int) (dy / 2)));
                    hint.setText(headerHeight() >= refreshHeight ? "释放立即刷新" : "下拉刷新");
                    if (headerHeight() > 0) {
                        return true;
                    }
                }
                break;
            default:
                lastY = -1;
                if (headerHeight() >= refreshHeight) {
                    startRefresh();
                } else if (headerHeight() > 0) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    // -------------------------------- 加载更多 --------------------------------

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || listener == null || !loadingMoreEnabled
                || loadingMore || refreshing || wrapped == null) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
            int count = wrapped.getItemCount();
            if (count > 1 && last >= count - 1) {
                loadingMore = true;
                listener.onLoadMore();
            }
        }
    }

    // --------------------------------- 头部行 ---------------------------------

    /** The app's adapter behind the header row at position 0. */
    private class HeaderAdapter extends Adapter<ViewHolder> {

        final Adapter<ViewHolder> inner;
        final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + 1, count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                notifyItemRangeChanged(start + 1, count, payload);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + 1, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + 1, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyItemMoved(from + 1, to + 1);
            }
        };

        @SuppressWarnings("unchecked")
        HeaderAdapter(Adapter adapter) {
            inner = adapter;
            inner.registerAdapterDataObserver(observer);
        }

        @Override
        public int getItemCount() {
            // Only the header is added here. The library's adapter also appends a load-more footer
            // row while loading more is enabled, so item counts here are one lower than there.
            return inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : inner.getItemViewType(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? NO_ID : inner.getItemId(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new ViewHolder(header) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position > 0) {
                inner.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (position > 0) {
                inner.onBindViewHolder(holder, position - 1, payloads);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) lm;
                if (!(grid.getSpanSizeLookup() instanceof HeaderSpan)) {
                    grid.setSpanSizeLookup(new HeaderSpan(grid));
                }
            }
        }
    }

    /** The header row takes a whole grid line; the others keep the grid's own span sizes. */
    private static class HeaderSpan extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup rows;

        HeaderSpan(GridLayoutManager grid) {
            this.grid = grid;
            this.rows = grid.getSpanSizeLookup();
        }

        @Override
        public int getSpanSize(int position) {
            return position == 0 ? grid.getSpanCount() : rows.getSpanSize(position - 1);
        }
    }
}
