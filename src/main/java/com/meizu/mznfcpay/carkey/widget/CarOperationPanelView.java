/*
 * Hosts the car control panel: a ViewPager2 of operation buttons with a dot indicator, plus a
 * separate air conditioner view. Construction inflates the layout and wires the pager, its adapter
 * and the indicator, and clicks reach a caller only after setOnOperateListener. Button clicks from
 * the pager and from the sub-operation popup go through handleButtonClick, which either opens a
 * popup of sub operations or forwards a leaf operation to the listener, unless the air conditioner
 * is busy or some operation already has status 1001. Operations with ids 900 and 901 are filtered
 * out of the pager and handled through the air conditioner methods.
 */
package com.meizu.mznfcpay.carkey.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.CarOperateType.OperateBean;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.common.util.ActivityUtil;

import flyme.support.v7.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import log.Logger2;

public class CarOperationPanelView extends LinearLayout  {

    public CarOperateIndicator indicator;

    public ViewPager2 pager;

    /**
     * The popup currently open for sub operations; it is dismissed when the panel hides, when new
     * data arrives, or after a sub operation is picked.
     */
    public PopupWindow subMenuPopup;

    public AirConditionerView airConditionerView;

    public OperationPagerAdapter operationAdapter;

    public OperateListener operateListener;
    /**
     * Read from the panel tag key when inflation finishes.
     */
    public String panelTag;

    public CarOperationPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarOperationPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CarOperationPanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public final void initViews() {
        inflateViews();
    }

    public final void inflateViews() {
        inflate(getContext(), R.layout.view_car_operation_panel, this);
        airConditionerView = findViewById(R.id.car_operation_air_conditioner);
        ActivityUtil.adjustForFontScale(airConditionerView);
        pager = findViewById(R.id.car_operation_pager);
        indicator = findViewById(R.id.car_operation_indicator);
        operationAdapter = new OperationPagerAdapter(indicator);

        operationAdapter.setOnButtonClickListener(this::onButtonClicked);
        pager.setAdapter(operationAdapter);
        // Leaves a 20 dp gap between pages while swiping.
        pager.setPageTransformer(new MarginPageTransformer(DensityUtils.dp2px(20)));
        pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Called after the pager's adapter is set, so the indicator can read its page count.
        indicator.bindPager(pager);
    }

    public boolean isAirConditionerBusy() {
        return airConditionerView.isBusy();
    }

    /**
     * Returns true on the first top-level or sub operation with status 1001; it returns false for
     * empty data or when no operation has that status.
     */
    public boolean hasActiveOperate() {
        for (OperateBean operateBean : operationAdapter.getData()) {
            if (operateBean.hasSubOperate()) {
                for (OperateBean sub : operateBean.getSubOperate()) {
                    if (sub.getStatus() == 1001) {
                        Logger2.i("CarOperationPanelView", "sub=" + sub);
                        return true;
                    }
                }
            }
            if (operateBean.getStatus() == 1001) {
                Logger2.i("CarOperationPanelView", "operateBean=" + operateBean);
                return true;
            }
        }
        return false;
    }

    public final void onButtonClicked(CarStatusButton button) {
        handleButtonClick(button);
    }

    /**
     * The button's tag must hold its OperateBean. A bean with sub operations gets status 1000
     * while its popup is open, and dismissing the popup restores the saved status and refreshes
     * the pager. A leaf is dropped when its status is 1000, the air conditioner is busy, or any
     * operation is at 1001.
     */
    public final void handleButtonClick(CarStatusButton button) {
        OperateBean operateBean = ((OperateBean) button.getTag());
        if (operateBean.hasSubOperate()) {
            List<OperateBean> subOperate = operateBean.getSubOperate();
            operationAdapter.notifyDataSetChanged();
            // 记录原始值
            int originStatus = operateBean.getStatus();
            operateBean.setStatus(1000);
            subMenuPopup = SubOperatePopup.show(button.getContext(), button, subOperate, this::onSubOperateSelected, () -> setOperateStatus(operateBean, originStatus));
        } else {
            // 如果按钮处于禁用状态
            if (operateBean.getStatus() == 1000) {
                return;
            }
            if (isAirConditionerBusy() || hasActiveOperate()) {
                return;
            }
            if (operateListener != null) {
                operateListener.onOperate(operateBean);
            } else {
                Logger2.w("CarOperationPanelView", "mOnOperateListener null, skip");
            }
        }
    }

    /**
     * A sub operation goes through the same leaf checks before the popup is closed.
     */
    public final void onSubOperateSelected(CarStatusButton button) {
        handleButtonClick(button);
        subMenuPopup.dismiss();
    }

    public final void setOperateStatus(OperateBean operateBean, int status) {
        operateBean.setStatus(status);
        operationAdapter.notifyDataSetChanged();
    }

    public void setOnOperateListener(OperateListener listener) {
        Logger2.trace("CarOperationPanelView", "who call CarOperationPanelView#setOnOperateListener");
        this.operateListener = listener;
        // The air conditioner view gets a wrapper that applies the same busy and active-operation
        // checks before calling the given listener.
        airConditionerView.setOnOperateListener(new OperateListener() {
            @Override
            public void onOperate(OperateBean btn) {
                if (hasActiveOperate() || isAirConditionerBusy()) {
                    return;
                }
                listener.onOperate(btn);
            }
        });
    }

    public void hidePanel() {
        setVisibility(GONE);
        if (subMenuPopup != null) {
            subMenuPopup.dismiss();
        }
    }

    //控制面板
    public void show(){
        setVisibility(VISIBLE);
    }
    //车控
    public void setBtnData(ArrayList<OperateBean> operateBeans) {
        // Closes any open popup before its beans are replaced.
        if (subMenuPopup != null) {
            subMenuPopup.dismiss();
        }
        final List<OperateBean> designOperateBeans =
                operateBeans.stream().filter(CarOperationPanelView::isNormalOperate).collect(Collectors.toList());
        operationAdapter.setData(designOperateBeans);
    }

    public static boolean isNormalOperate(OperateBean operate) {
        return operate.getId() != 900
                && operate.getId() != 901;
    }

    // 车空调
    public void updateAirConditioner(boolean connectCnn, CarKeyItem carKeyItem){
        airConditionerView.updateStatus(connectCnn, carKeyItem);
    }

    public void startAirConditioner(){
        airConditionerView.onStartOperate();
    }

    public void stopAirConditioner(){
        airConditionerView.onStopOperate();
    }

    /**
     * Used when the operation list has no id 900 or 901 entry.
     */
    public void showEmptyState(){
        airConditionerView.showEmpty();
    }


    public interface OperateListener {
        void onOperate(OperateBean btn);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        panelTag = (String) getTag(R.id.car_operation_panel_tag);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.i("CarOperationPanelView", "onConfigurationChanged");
        // The air conditioner view lays itself out again after a configuration change.
        airConditionerView.refreshLayout();
    }
}
