/*
 * Stand-in for com.github.yasevich.endlessrecyclerview.EndlessRecyclerView, a library that no
 * registry here serves. Written from the app's own calls: a RecyclerView that, once scrolled to
 * its end while its Pager.shouldLoad() is true, turns refreshing on (the progress layout shows as
 * a last row) and calls Pager.loadNextPage(); setRefreshing(false) removes that row.
 */
package com.github.yasevich.endlessrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class EndlessRecyclerView extends RecyclerView {

    public interface Pager {
        boolean shouldLoad();

        void loadNextPage();
    }

    private static final int PROGRESS_VIEW_TYPE = Integer.MIN_VALUE;

    private Pager pager;
    private int progressLayout;
    private boolean refreshing;
    private ProgressAdapter wrapper;

    public EndlessRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public EndlessRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                loadIfAtEnd();
            }
        });
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }

    public void setProgressView(int layout) {
        progressLayout = layout;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        wrapper = adapter == null ? null : new ProgressAdapter(adapter);
        super.setAdapter(wrapper);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) return;
        this.refreshing = refreshing;
        if (wrapper == null) return;
        int row = wrapper.inner.getItemCount();
        if (refreshing) wrapper.notifyItemInserted(row);
        else wrapper.notifyItemRemoved(row);
    }

    private void loadIfAtEnd() {
        if (pager != null && wrapper != null && !refreshing && !canScrollVertically(1) && pager.shouldLoad()) {
            setRefreshing(true);
            pager.loadNextPage();
        }
    }

    /** The app's adapter plus, while refreshing, one progress row after its items. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private class ProgressAdapter extends Adapter<ViewHolder> {
        final Adapter inner;

        ProgressAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (refreshing ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return position == inner.getItemCount() ? PROGRESS_VIEW_TYPE : inner.getItemViewType(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType != PROGRESS_VIEW_TYPE) return inner.onCreateViewHolder(parent, viewType);
            View view = LayoutInflater.from(parent.getContext()).inflate(progressLayout, parent, false);
            return new ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (holder.getItemViewType() != PROGRESS_VIEW_TYPE) inner.onBindViewHolder(holder, position);
        }
    }
}
