/*
 * Shows ad images in a horizontally paging banner inside a given container. On its first call,
 * show creates a ViewPager2 and adds it to the container; later calls only tell the adapter that
 * the data changed. The adapter reads the shared items list and listener, so each show replaces
 * both. Auto-play is a runnable on the main looper that turns one page and posts itself again.
 * scheduleNext always drops any pending turn before posting, so at most one is waiting. Because of
 * the views and this handler, calls belong on the main thread.
 */
package com.meizu.mznfcpay.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.meizu.mznfcpay.homepage.model.AdConfigModel;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's ad banner inside its container: one page per ad image, turning on by itself every
 * scroll interval while auto-play is on; a tap reports the page's position.
 */
public class BannerHolder {

    private final ViewGroup container;
    /**
     * The main looper ensures turnPage moves the pager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdConfigModel.Item> items = new ArrayList<>();
    private ViewPager2 pager;
    private OnBannerListener listener;
    private int scrollInterval;
    private boolean autoPlay;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last page to the first: with 3 items, page 2 becomes (2 + 1) % 3 = 0.
            // With one item or none, it does not turn.
            if (pager != null && items.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size(), true);
            }
            // The chain goes on only while scheduleNext's conditions hold; stopAutoPlay breaks it
            // by removing the post.
            scheduleNext();
        }
    };

    public BannerHolder(View container) {
        this.container = (ViewGroup) container;
    }

    public void show(List<AdConfigModel.Item> newItems, int scrollInterval, OnBannerListener listener) {
        this.items.clear();
        // The list is copied, so later changes to the caller's list do not reach the pager; a null
        // list throws here.
        this.items.addAll(newItems);
        this.scrollInterval = scrollInterval;
        this.listener = listener;
        if (pager == null) {
            pager = new ViewPager2(container.getContext());
            // The height is 9/32 of the screen width: at 1080 px, 1080 * 9 / 32 = 303 after
            // integer division.
            int height = container.getResources().getDisplayMetrics().widthPixels * 9 / 32;
            container.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            pager.setAdapter(new BannerAdapter());
        } else {
            // Rebinds every page to the new items.
            pager.getAdapter().notifyDataSetChanged();
        }
        // Visibility is set before startAutoPlay because scheduleNext posts only while the
        // container is visible.
        container.setVisibility(View.VISIBLE);
        startAutoPlay();
    }

    public void hide() {
        stopAutoPlay();
        container.setVisibility(View.GONE);
    }

    public void startAutoPlay() {
        autoPlay = true;
        scheduleNext();
    }

    public void stopAutoPlay() {
        autoPlay = false;
        handler.removeCallbacks(turnPage);
    }

    private void scheduleNext() {
        // Removing first stops repeated starts from stacking turns and speeding up the banner.
        handler.removeCallbacks(turnPage);
        // The interval is passed to postDelayed, so it is in milliseconds; 0 or less turns
        // auto-play off.
        if (autoPlay && pager != null && items.size() > 1 && scrollInterval > 0
                && container.getVisibility() == View.VISIBLE) {
            handler.postDelayed(turnPage, scrollInterval);
        }
    }

    private class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An empty subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            ImageView imageView = (ImageView) holder.itemView;
            Glide.with(imageView).load(items.get(position).image).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind time, so it stays
                    // right after the data changes. It is NO_POSITION while the holder is being
                    // removed.
                    int pos = holder.getBindingAdapterPosition();
                    if (listener != null && pos != RecyclerView.NO_POSITION) {
                        listener.OnBannerClick(pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
