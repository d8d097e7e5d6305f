/*
 * Draws a horizontal row of dot indicators for a ViewPager2, one RecyclerView item per page, with
 * the dot for the selected page activated. bindPager needs the pager's adapter to be set already:
 * it copies the page count once and registers a page-change callback that moves the activated dot.
 * setTotalPage can replace the count later; until either runs, four dots show with the second one
 * activated.
 */
package com.meizu.mznfcpay.carkey.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import flyme.support.v7.util.DensityUtils;

public class CarOperateIndicator extends RecyclerView{

    public CarOperateIndicatorAdapter operateIndicatorAdapter;

    public CarOperateIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarOperateIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        operateIndicatorAdapter = new CarOperateIndicatorAdapter();
        setAdapter(operateIndicatorAdapter);
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public void bindPager(ViewPager2 pager) {
        operateIndicatorAdapter.attachPager(pager);
    }

    public void setTotalPage(int totalPage) {
        operateIndicatorAdapter.setPageCount(totalPage);
    }

    public static class CarOperateIndicatorAdapter extends Adapter<IndicatorViewHolder> {
        /**
         * Starting values used before a pager is attached: four dots, with position 1 activated.
         */
        public int pageCount = 4;
        public int currentPage = 1;

        public CarOperateIndicatorAdapter() {
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }

        /**
         * Each dot gets its own drawable so state changes on one item do not affect others.
         */
        public final StateListDrawable createIndicatorDrawable() {
            GradientDrawable activated = new GradientDrawable();
            activated.setShape(GradientDrawable.OVAL);
            activated.setColor(Color.parseColor("#8A8A8E"));

            GradientDrawable normal = new GradientDrawable();
            normal.setShape(GradientDrawable.OVAL);
            normal.setColor(Color.parseColor("#D9D9D9"));

            StateListDrawable stateListDrawable = new StateListDrawable();

            stateListDrawable.addState(new int[]{
                    android.R.attr.state_activated
            }, activated);

            // The empty state set matches every state, so it must be added after the activated
            // entry; a StateListDrawable uses the first entry that matches.
            stateListDrawable.addState(new int[]{

            }, normal);

            return stateListDrawable;
        }

        @NonNull
        @Override
        public IndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());

            // Each dot is 6 dp square with 5 dp side and 8 dp top and bottom margins, so one cell
            // takes 16 dp of width and 22 dp of height.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    DensityUtils.dp2px(parent.getContext(), 6f),
                    DensityUtils.dp2px(parent.getContext(), 6f)
            );
            int verticalMargin = DensityUtils.dp2px(parent.getContext(), 8f);
            int horizontalMargin = DensityUtils.dp2px(parent.getContext(), 5f);

            lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            frameLayout.setLayoutParams(lp);


            View indicatorChild = new ImageView(parent.getContext());
            // The child gets FrameLayout's default match-parent params and fills the 6 dp cell; it
            // follows the cell's activated state because a ViewGroup passes setActivated on to its
            // children.
            frameLayout.addView(indicatorChild);

            indicatorChild.setBackground(createIndicatorDrawable());
            return new IndicatorViewHolder(frameLayout);
        }

        public void attachPager(ViewPager2 carOperatePager) {

            // With no adapter yet, the count stays at its previous value.
            if (carOperatePager.getAdapter() != null) {
                pageCount = carOperatePager.getAdapter().getItemCount();
            }

            // 监听切换界面
            carOperatePager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    currentPage = position;
                    // Rebinds every dot so that only the new position is activated.
                    notifyDataSetChanged();
                }
            });
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull IndicatorViewHolder holder, int position) {
            // Positions are compared zero-based, the same way ViewPager2 reports onPageSelected.
            holder.itemView.setActivated(position == currentPage);
        }

        public void setPageCount(int totalPage) {
            pageCount = totalPage;
            notifyDataSetChanged();
        }
    }

    public static class IndicatorViewHolder extends ViewHolder {

        public IndicatorViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
