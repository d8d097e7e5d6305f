/*
 * Feeds a home-screen grid widget of car-control buttons through RemoteViewsService.
 * onGetViewFactory makes one GridRemoteViewsFactory for each bind intent. The factory loads the
 * current car key bean in onCreate and reloads it in onDataSetChanged, keeps the bean's operations
 * in allOperates and a filtered copy in visibleOperates, and draws each visible operation in
 * getViewAt. The fields available and visibleOperates are written by those loads and read during
 * rendering, so every cell reflects the most recent load. Subclasses supply the layout for a given
 * item count and the widget type that decides cell sizing.
 */
package com.meizu.mznfcpay.carkey.aicywidget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.carkey.aicywidget.constants.AppWidgetConstants;
import com.meizu.mznfcpay.carkey.model.CarKeyCtrlBean;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.util.ThemeUtils;
import com.elterix.net.R;

import java.util.ArrayList;

import log.Logger2;

public abstract class WidgetBaseGridViewService extends RemoteViewsService {
    /**
     * Receives the number of visible operations; getViewAt passes visibleOperates.size(), or 0
     * when the list is null.
     */
    public abstract int getWidgetLayout(int itemCount);

    /**
     * Called once from the factory constructor; getViewAt compares the value with the 4x2 and 4x4
     * constants to pick a cell size.
     */
    public abstract int getWidgetType();

    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The service itself is passed as the context, and the bind intent supplies the widget id.
        return new GridRemoteViewsFactory(this, intent);
    }

    /**
     * One instance serves one widget id, and that id is copied into every click intent it builds.
     */
    public class GridRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
        public Context context;
        public int widgetId;

        public final int widgetType;
        /**
         * True only when the last loaded bean is authorized. It keeps its default false if no bean
         * was ever found, which dims every icon and greys every label in applyEnabledState.
         */
        public    boolean available;

        public GridRemoteViewsFactory(Context context, Intent intent) {
            this.context = context;
            // Falls back to INVALID_APPWIDGET_ID when the extra is absent, and that value is then
            // put into every fill-in intent.
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
            // Fixed for the life of the factory; the subclass answers before any row is drawn.
            widgetType = getWidgetType();



        }

        /**
         * allOperates is replaced by the bean's own list on each load, while visibleOperates is
         * cleared and refilled in place.
         */
        public  ArrayList<CarOperateType.OperateBean> allOperates = new ArrayList<>();
        public  ArrayList<CarOperateType.OperateBean> visibleOperates = new ArrayList<>();

        public CarKeyCtrlBean currentBean;
        /**
         * When no bean is found, all lists and available keep their previous values (initially
         * empty and false), so getCount returns 0.
         */
        public final void loadBean() {
            currentBean = CarKeyStateUtils.getCarKeyBean(CarKeyStateUtils.getCurrentKeyItem());
            if (currentBean != null) {
                allOperates = currentBean.getOperations();
                filterOperates();
                available = currentBean.isAuthorized();
            }
        }
        /**
         * Keeps the order of allOperates and drops ids 901 and 900; for example, ids [1, 900, 2,
         * 901] become [1, 2]. Must run after allOperates is replaced, as both load paths do.
         */
        public final void filterOperates() {
            visibleOperates.clear();
            for (CarOperateType.OperateBean bean : allOperates) {
                if (bean.getId() == 901) {
                    continue;
                }
                if (bean.getId() == 900) {
                    continue;
                }
                // 添加其他非 TEMP 的按钮
                visibleOperates.add(bean);
            }
        }

        @Override
        public int getCount() {
            if (visibleOperates != null) {
                return visibleOperates.size();
            }

            return 0;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view.
            return null;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Reads the provider's static flag for each cell, so the size follows the flag at the
            // moment the host asks.
            boolean mIsMax = CarKeyCtrlBaseWidgetProvider.isMaxDisplayMode;
            // Every cell in one pass gets the same layout, because the layout is chosen from the
            // list size rather than the position.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getWidgetLayout(visibleOperates != null ? visibleOperates.size() : 0));
            // A position past the end returns the bare layout with nothing bound, for example when
            // the list shrank between getCount and getViewAt.
            if (visibleOperates != null && visibleOperates.size() > position) {
                CarOperateType.OperateBean bean = visibleOperates.get(position);
                // In max mode the cell, background icon and spinner become 55dp for 4x2 and 63dp
                // for 4x4; other types keep the layout's sizes.
                if (mIsMax) {
                    // widgetType
                    switch (widgetType) {
                        case AppWidgetConstants.WIDGET_TYPE_4X2: // 4*2
                            setSize(remoteViews, 55);
                            break;
                        case AppWidgetConstants.WIDGET_TYPE_4X4: // 4*4
                            setSize(remoteViews, 63);
                            break;
                        default:
                            break;

                    }
                }

                bindOperateItem( remoteViews, bean);
                // Runs after binding so that its greyed label colour overrides the colour
                // bindOperateItem set when the key is not available.
                applyEnabledState( remoteViews);



                // When the item is tapped, the host merges these extras into the collection's
                // pending-intent template, so the click carries the operation id and widget id.
                Intent fillInIntent = new Intent();
                fillInIntent.putExtra("car_ctrl_type_id",bean.getId());
                fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetId);

                remoteViews.setOnClickFillInIntent(com.meizu.mznfcpay.R.id.ll_car_ctrl_item,fillInIntent);

            }


            return remoteViews;
        }
        /**
         * Status 1001 on an unavailable key does not show the spinner; it falls to the last
         * branch, which draws the default background with a 50% white label.
         */
        public final void bindOperateItem(  RemoteViews view,
                                         CarOperateType.OperateBean bean) {

            // 1001: command in progress, show the loading spinner
            if (available && bean.getStatus() == 1001) {
                view.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_ctrl_item_content, View.GONE);
                view.setViewVisibility(com.meizu.mznfcpay.R.id.pb_car_ctrl_item_loading, View.VISIBLE);
                applyTint(view);   // 适配 Mstyle 强调色
                setIconRes(view, com.meizu.mznfcpay.R.drawable.icon_car_ctrl_item_bg);
            } else {
                view.setViewVisibility(com.meizu.mznfcpay.R.id.widget_car_ctrl_item_content, View.VISIBLE);
                view.setViewVisibility(com.meizu.mznfcpay.R.id.pb_car_ctrl_item_loading, View.GONE);
                // The 1002 and 1004 branches do the same work: themed background, status icon and
                // white label.
                if (bean.getStatus() == 1002) {
                    setIconRes(view, ThemeUtils.getIconColorRes(context));
                    view.setImageViewResource(com.meizu.mznfcpay.R.id.iv_car_ctrl_item_state,
                            CarOperateType.getIconResourceForStatus(bean.getId(), bean.getStatus()));
                    CarKeyUtils.bindText(context, view,
                            com.meizu.mznfcpay.R.id.tv_car_ctrl_item_name, bean.getName());
                    view.setTextColor(com.meizu.mznfcpay.R.id.tv_car_ctrl_item_name, context.getResources().getColor(R.color.white));

                } else if (bean.getStatus() == 1004) {
                    setIconRes(view, ThemeUtils.getIconColorRes(context));
                    view.setImageViewResource(com.meizu.mznfcpay.R.id.iv_car_ctrl_item_state,
                            CarOperateType.getIconResourceForStatus(bean.getId(), bean.getStatus()));
                    CarKeyUtils.bindText(context, view,
                            com.meizu.mznfcpay.R.id.tv_car_ctrl_item_name, bean.getName());
                    view.setTextColor(com.meizu.mznfcpay.R.id.tv_car_ctrl_item_name, context.getResources().getColor(R.color.white));

                }else {
                    setIconRes(view, com.meizu.mznfcpay.R.drawable.icon_car_ctrl_item_bg);
                    view.setImageViewResource(com.meizu.mznfcpay.R.id.iv_car_ctrl_item_state,
                            CarOperateType.getIconResourceForStatus(bean.getId(), bean.getStatus()));
                    CarKeyUtils.bindText(context, view,
                            com.meizu.mznfcpay.R.id.tv_car_ctrl_item_name, bean.getName());
                    view.setTextColor(com.meizu.mznfcpay.R.id.tv_car_ctrl_item_name, context.getResources().getColor(com.meizu.mznfcpay.R.color.white_50_percent));

                }

            }
        }
        /**
         * The annotation silences lint's API-level check for the RemoteViews layout-size setters
         * used below.
         */
        @SuppressLint("NewApi")
        public final void setSize(RemoteViews view, int dp) {
            // The int is widened because the layout setters take a float value together with a
            // unit.
            final float size = dp;

            // 容器大小
            view.setViewLayoutWidth(com.meizu.mznfcpay.R.id.ll_car_ctrl_item, size, TypedValue.COMPLEX_UNIT_DIP);
            view.setViewLayoutHeight(com.meizu.mznfcpay.R.id.ll_car_ctrl_item, size, TypedValue.COMPLEX_UNIT_DIP);

            // 图标大小
            view.setViewLayoutWidth(com.meizu.mznfcpay.R.id.iv_car_ctrl_item_bg, size, TypedValue.COMPLEX_UNIT_DIP);
            view.setViewLayoutHeight(com.meizu.mznfcpay.R.id.iv_car_ctrl_item_bg, size, TypedValue.COMPLEX_UNIT_DIP);

            // 轮转进度条大小
            view.setViewLayoutWidth(com.meizu.mznfcpay.R.id.pb_car_ctrl_item_loading, size, TypedValue.COMPLEX_UNIT_DIP);
            view.setViewLayoutHeight(com.meizu.mznfcpay.R.id.pb_car_ctrl_item_loading, size, TypedValue.COMPLEX_UNIT_DIP);
        }
        public final void applyEnabledState( RemoteViews view) {
            // Applies the alpha through RemoteViews reflection: 1 when available, 0.2 otherwise.
            view.setFloat(com.meizu.mznfcpay.R.id.iv_car_ctrl_item_state, "setAlpha", available ? 1f : 0.2f);

            // When available, the label keeps the colour chosen by bindOperateItem.
            if (!available) {
                view.setTextColor(com.meizu.mznfcpay.R.id.tv_car_ctrl_item_name, context.getColor(com.meizu.mznfcpay.R.color.black_20_percent));
            }

        }
        /**
         * Every branch of bindOperateItem swaps only the background drawable through here.
         */
        public final void setIconRes(RemoteViews v, int resId) {
            v.setImageViewResource(com.meizu.mznfcpay.R.id.iv_car_ctrl_item_bg, resId);
        }


        @Override
        public int getViewTypeCount() {
            // One type is enough because getWidgetLayout returns a single layout for all cells in
            // a pass.
            return 1;
        }

        @Override
        public boolean hasStableIds() {

            return true;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an id follows the slot, not the operation.
            return position;
        }

        @Override
        public void onCreate() {
            // The first load happens here; later refreshes go through onDataSetChanged.
            loadBean();


        }
        public final void applyTint(RemoteViews v) {
            // Below API 31 the spinner keeps its default tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                v.setColorStateList(
                        com.meizu.mznfcpay.R.id.pb_car_ctrl_item_loading,
                        "setIndeterminateTintList",
                        context.getResources().getColorStateList(ThemeUtils.getAccentColorRes(context)));
            }
        }
        @Override
        public void onDataSetChanged() {
            Logger2.debug("WidgetBaseGridViewService--GridRemoteViewsFactory","  onDataSetChanged ");
            // Prefers the state holder's current bean and falls back to the lookup loadBean uses.
            // If both are null it returns and leaves the previous lists and availability in place.
            currentBean = CarKeyStateUtils.getCurrentBean();
            if (currentBean == null) {
                currentBean = CarKeyStateUtils.getCarKeyBean(CarKeyStateUtils.getCurrentKeyItem());
            }
            if (currentBean == null) {
                return;
            }
            allOperates = currentBean.getOperations();
            filterOperates();
            available = currentBean.isAuthorized();
        }


        @Override
        public void onDestroy() {
            // Only logs; all state is dropped with the factory.
            Logger2.debug("WidgetBaseGridViewService--GridRemoteViewsFactory"," onDestroy ");
        }

    }
}
