/*
 * Extends RecyclerView with footer views and a scroll-to-end trigger for loading more rows.
 * setAdapter wraps the caller's adapter so the footers sit after its items and its change notices
 * are passed through. When scrolling stops with the last position visible, the footers are shown
 * and the listener's onLoadMore is called once. Further triggers are ignored until
 * loadMoreComplete hides the footers again.
 */
package com.ixvetor.dianguanjiaphone.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑到底部自动加载更多的RecyclerView, 加载时显示底部的footerView
 * (下拉刷新由外层的SwipeRefreshLayout处理)
 */
public class AnimRFRecyclerView extends RecyclerView {

    /**
     * Footer view types count down from here, one per footer, so the wrapped adapter's own types
     * must stay above this value.
     */
    private static final int TYPE_FOOTER = -1000;

    private List<View> footerViews = new ArrayList<View>();
    private WrapAdapter wrapAdapter;
    private OnLoadDataListener loadDataListener;
    /**
     * Set when a load starts and cleared only by loadMoreComplete, so each load fires onLoadMore
     * once.
     */
    private boolean loadingMore = false;

    public AnimRFRecyclerView(Context context) {
        this(context, null);
    }

    public AnimRFRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimRFRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The check runs only once scrolling has stopped.
                if (newState != SCROLL_STATE_IDLE || loadDataListener == null || loadingMore) {
                    return;
                }
                LayoutManager layoutManager = getLayoutManager();
                // Only linear layouts are handled, and an empty list never triggers a load.
                if (layoutManager instanceof LinearLayoutManager && layoutManager.getChildCount() > 0) {
                    int lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // The count comes from the wrapping adapter and includes footers, so once any
                    // footer is added the last position is a footer's.
                    if (lastPosition >= layoutManager.getItemCount() - 1) {
                        loadingMore = true;
                        setFootersVisible(true);
                        loadDataListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void addFooterView(View footerView) {
        // Footers start hidden and are shown only while loading.
        footerView.setVisibility(GONE);
        footerViews.add(footerView);
        if (wrapAdapter != null) {
            // Refreshes the list so the new footer gets a position.
            wrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each call wraps the new adapter; it must not be null, because the wrapper registers an
        // observer on it.
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    public void setLoadDataListener(OnLoadDataListener loadDataListener) {
        this.loadDataListener = loadDataListener;
    }

    /**
     * 加载更多结束,隐藏底部加载提示
     */
    public void loadMoreComplete() {
        loadingMore = false;
        setFootersVisible(false);
    }

    private void setFootersVisible(boolean visible) {
        for (View footerView : footerViews) {
            footerView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public interface OnLoadDataListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 在原adapter的条目后面加上footerView
     */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Inserts, removes and changes keep the same positions because footers always come
            // after the items.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // Moves are sent as a full refresh.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Hidden footers still count as items.
            return adapter.getItemCount() + footerViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            int count = adapter.getItemCount();
            if (position >= count) {
                // Footer n gets type TYPE_FOOTER - n; for example, with 10 items, position 11 is
                // footer 1 and gets type -1001.
                return TYPE_FOOTER - (position - count);
            }
            return adapter.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType <= TYPE_FOOTER) {
                // Reverses the mapping: -1000 - (-1001) gives footer index 1.
                View footerView = footerViews.get(TYPE_FOOTER - viewType);
                // Layout params are set here because the footer was created outside this list.
                footerView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // An anonymous subclass is used because ViewHolder is abstract.
                return new ViewHolder(footerView) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Footers are not bound; their content is managed by whoever added them.
            if (position < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, position);
            }
        }
    }
}
