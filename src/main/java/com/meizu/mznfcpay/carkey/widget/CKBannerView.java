/*
 * Shows a swipeable, endlessly looping image banner with a row of page dots near its bottom, and
 * advances it automatically while the window is visible. initViews runs from onFinishInflate and
 * builds a ViewPager2 fed by BannerAdapter and an IndicatorView whose adapter listens to that
 * pager. setBannerData uses both children, so it can only be called after inflation. BannerAdapter
 * reports Integer.MAX_VALUE items and folds each position onto the real list with a modulo, so the
 * pager never reaches an end. The indicator folds the selected page the same way to pick its
 * active dot, and autoScrollRunnable reposts itself until window visibility removes it.
 */
package com.meizu.mznfcpay.carkey.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.meizu.mznfcpay.carkey.utils.CarKeyBrandChecker;
import com.elterix.net.R;

import flyme.support.v7.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CKBannerView extends FrameLayout {
    public ViewPager2 viewPager;
    public IndicatorView indicator;
    public BannerAdapter bannerAdapter;

    /**
     * These pixel sizes come from dp() during field initialization, which runs after the super
     * constructor has already set the context.
     */
    public int indicatorBottomMargin = dp(28);
    /**
     * This height is copied into the pager's layout params once in initViews, so changing it later
     * does not resize an existing pager.
     */
    public int bannerHeight = dp(265);
    public int dotRadius = dp(3);     // 指示点半径
    public int dotSpacing = dp(4);    // 指示点间距

    /**
     * Milliseconds before the first post and between each repost of autoScrollRunnable.
     */
    public long autoScrollInterval = 4000;// 自动轮播间隔

    public CKBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CKBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resolves one dimension. Under AT_MOST the default is capped by the spec size: a 200dp
     * default against an AT_MOST 150dp spec gives 150dp. Under EXACTLY and UNSPECIFIED the spec
     * size is returned unchanged.
     */
    public int measureSize(int measureSpec, int defaultSize) {
        int specSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST) {
            defaultSize = Math.min(defaultSize, specSize);
        } else {
            defaultSize = specSize;
        }
        return defaultSize;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure still measures the pager and indicator before the frame's own size is
        // replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureSize(widthMeasureSpec, dp(200)), measureSize(heightMeasureSpec, dp(200)));
    }

    /**
     * The layout editor bypasses the density helper and uses a fixed factor of 3, so dp(4) gives
     * 12 pixels there. Elsewhere the result depends on the device density.
     */
    public final int dp(int value) {
        if (isInEditMode()) {
            return value * 3;
        } else {
            return DensityUtils.dp2px(getContext(), value);
        }
    }

    /**
     * The order of steps matters. The pager must have its adapter before the indicator attaches,
     * because attachPager only copies the real count and registers its page callback when an
     * adapter is already set.
     */
    public final void initViews() {
        // 初始化适配器
        bannerAdapter = new BannerAdapter();

        // 设置 ViewPager2
        viewPager = new ViewPager2(getContext());
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager.setAdapter(bannerAdapter);

        LayoutParams viewPagerParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The WRAP_CONTENT height is replaced by the fixed bannerHeight, so the banner does not
        // size itself to its images.
        viewPagerParams.height = bannerHeight;
        viewPager.setLayoutParams(viewPagerParams);
        addView(viewPager);

        // 设置指示器
        indicator = new IndicatorView(getContext());
        indicator.attachToViewPager(viewPager);

        LayoutParams indicatorParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // The dots are centered horizontally and lifted by indicatorBottomMargin. setBannerData
        // replaces these params when there are fewer than two images.
        indicatorParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        indicatorParams.bottomMargin = indicatorBottomMargin;
        indicator.setLayoutParams(indicatorParams);
        addView(indicator);

        // 只在 IDE 中添加测试数据
        if (isInEditMode()) {
            List<Drawable> previewDrawables = new ArrayList<>();
            previewDrawables.add(ContextCompat.getDrawable(viewPager.getContext(), R.drawable.carkey_banner_kinice));
            previewDrawables.add(ContextCompat.getDrawable(viewPager.getContext(),
                    CarKeyBrandChecker.getBannerRes(1)));
            setBannerData(previewDrawables);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    // ==================== 轮播图适配器 ====================
    public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
        /**
         * The real images. Every pager position is mapped onto this list by position % size.
         */
        public List<Drawable> data = new ArrayList<>();

        public class BannerViewHolder extends RecyclerView.ViewHolder {
            public BannerViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }


        @NonNull
        @Override
        public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each page is a plain ImageView filling the pager, which the instanceof check in
            // onBindViewHolder relies on.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            );
            return new BannerViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
            // Besides the empty case, this also keeps the modulo below from dividing by zero.
            if (data.isEmpty()) return; // 安全校验
            View v = holder.itemView;
            if (v instanceof ImageView) {
                ImageView imageView = (ImageView) v;
                if (isInEditMode()) {
                    // The position wraps around: with 3 images, position 7 shows image 7 % 3 = 1.
                    imageView.setImageDrawable(data.get(position % data.size()));
                } else {
                    Glide.with(getContext()).load(data.get(position % data.size())).into(imageView);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The huge count lets the pager scroll forward practically without end. getRealCount
            // gives the number of actual images.
            return Integer.MAX_VALUE;
        }

        public int getRealCount() {
            return data.size();
        }

        /**
         * Copies the given list into data rather than keeping the reference, then rebinds every
         * page.
         */
        public void setData(List<Drawable> newData) {
            data.clear();
            data.addAll(newData);
            notifyDataSetChanged();
        }
    }

    // ==================== 自定义指示器 ====================
    public class IndicatorView extends RecyclerView {

        public IndicatorView(Context context) {
            this(context, null);
        }

        public IndicatorView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        /**
         * The dots are laid out in a horizontal row, one item per page.
         */
        public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            adapter = new IndicatorAdapter();
            setAdapter(adapter);
            setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        }

        public void attachToViewPager(ViewPager2 pager) {
            adapter.attachPager(pager);
        }

        public IndicatorAdapter adapter;

        /**
         * onWindowVisibilityChanged checks this dot count before it starts auto-scrolling.
         */
        public int getPageCount() {
            return adapter.getItemCount();
        }

        public void setPageCount(int pageCount) {
            adapter.setPageCount(pageCount);
        }


        // 指示点适配器
        public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.IndicatorViewHolder> {

            /**
             * The dot count, starting at 1 until attachPager or setPageCount changes it.
             */
            public int pageCount = 1;

            /**
             * When initViews calls this, no banner data exists yet, so the copied real count is 0
             * and the callback stays idle until setBannerData sets the count through setPageCount.
             */
            public void attachPager(ViewPager2 pager) {
                if (pager.getAdapter() != null) {
                    if (pager.getAdapter() instanceof BannerAdapter) {
                        pageCount = ((BannerAdapter) pager.getAdapter()).getRealCount();
                    }
                    pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                        @Override
                        public void onPageSelected(int position) {
                            super.onPageSelected(position);
                            // A zero count is skipped because position % 0 would throw.
                            if (pageCount != 0) {
                                // For example, pager position 1000 with 3 pages activates dot 1000
                                // % 3 = 1.
                                selectedPosition = position % pageCount;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }

            /**
             * onBindViewHolder compares each dot's position against this index.
             */
            public int selectedPosition = 1;

            public IndicatorAdapter() {
            }

            @Override
            public int getItemCount() {
                return pageCount;
            }


            public class IndicatorViewHolder extends RecyclerView.ViewHolder {

                public IndicatorViewHolder(@NonNull View itemView) {
                    super(itemView);
                }
            }

            @NonNull
            @Override
            public IndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each dot is a frame whose diameter is dotRadius * 2, with dotSpacing on each
                // side. A 3dp radius and 4dp spacing give 6dp dots with 8dp gaps between
                // neighbours.
                FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                        dotRadius * 2,
                        dotRadius * 2
                );
                indicatorParams.setMargins(dotSpacing, 0, dotSpacing, 0);
                indicatorParams.gravity = Gravity.CENTER;
                FrameLayout fl = new FrameLayout(parent.getContext());
                fl.setLayoutParams(indicatorParams);
                View view = new ImageView(parent.getContext());
                fl.addView(view);

                GradientDrawable n = new GradientDrawable();
                n.setShape(GradientDrawable.OVAL);
                n.setColor(Color.parseColor("#D9D9D9"));

                GradientDrawable p = new GradientDrawable();
                p.setShape(GradientDrawable.OVAL);
                p.setColor(Color.parseColor("#8A8A8E"));

                // The activated entry comes first because StateListDrawable picks the first entry
                // that matches. The empty state set then matches every other state.
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{android.R.attr.state_activated}, p);
                stateListDrawable.addState(new int[]{}, n);
                view.setBackground(stateListDrawable);
                return new IndicatorViewHolder(fl);
            }

            @Override
            public void onBindViewHolder(@NonNull IndicatorViewHolder holder, int position) {
                final View v = holder.itemView;
                // Activation is set on the outer frame. ViewGroup passes setActivated down to its
                // children, so the inner view's state drawable switches with it.
                v.setActivated(position == selectedPosition);
            }

            public void setPageCount(int pageCount) {
                this.pageCount = pageCount;
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Updates the pages and the dot count together so they stay in step. With zero or one image
     * the indicator is hidden, and its params are swapped for ones without the bottom gravity and
     * margin.
     */
    public void setBannerData(List<Drawable> data) {
        bannerAdapter.setData(data);
        indicator.setPageCount(data.size());
        if (data.size() < 2) {
            LayoutParams indicatorParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            indicatorParams.bottomMargin = dp(0);
            indicator.setLayoutParams(indicatorParams);
            indicator.setVisibility(GONE);
        }
    }

    /**
     * Advances one page with animation and then reposts itself, so once posted it keeps running
     * until removeCallbacks clears it.
     */
    public Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int cur = viewPager.getCurrentItem();
            // Because the count is Integer.MAX_VALUE, this modulo only wraps at the very end of
            // the virtual range.
            int nextPage = (cur + 1) % bannerAdapter.getItemCount();
            viewPager.setCurrentItem(nextPage, true);
            CKBannerView.this.postDelayed(this, autoScrollInterval);
        }
    };

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Auto-scroll starts only when the window becomes visible and there is more than one dot.
        // Any other change removes the pending runnable, so no paging happens while the window is
        // hidden.
        if (visibility == VISIBLE && indicator.getPageCount() > 1) {
            postDelayed(autoScrollRunnable, autoScrollInterval);
        } else {
            removeCallbacks(autoScrollRunnable);
        }
    }
}
