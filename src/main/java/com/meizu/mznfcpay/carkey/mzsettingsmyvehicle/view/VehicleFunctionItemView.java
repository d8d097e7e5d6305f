/*
 * Shows one vehicle's functions as a vertical stack of rows, one inflated per function entry, and
 * reports taps to a listener as that entry's type. The update entry, type 4, uses a row layout
 * with a new-message dot that starts hidden, and it is built only in debug builds or when the
 * vehicle is selected. titleView and currentItemView point to the last row built, and newMsgView
 * to the dot of the type 4 row, which setNewMsgViewStatus and setIsShowedOPAUpdateView then act
 * on.
 */
package com.meizu.mznfcpay.carkey.mzsettingsmyvehicle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.common.widget.NewMessageView;
import com.meizu.mznfcpay.carkey.model.VehicleFunctionEntry;
import com.meizu.mznfcpay.carkey.model.CarVehicle;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.elterix.net.R;
import click.SingleClickListener;

import java.util.List;

public class VehicleFunctionItemView extends LinearLayout {

    /**
     * Overwritten for each row in setDatas, so after it returns these fields refer to the last row
     * built.
     */
    public View currentItemView;
    public TextView titleView;
    /**
     * Set only when a type 4 row is built.
     */
    public NewMessageView newMsgView;
    public OnItemClickListener itemClickListener;

    public VehicleFunctionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VehicleFunctionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * A null vehicle leaves the current rows alone; otherwise every old row is removed first, so
     * repeated calls don't stack rows, and an empty function list leaves the view empty.
     */
    public void setDatas(CarVehicle carVehicle) {
        if (carVehicle == null) {
            return;
        }
        removeAllViews();
        List<VehicleFunctionEntry> functionEntryList = carVehicle.getFunctionList();
        if (CollectionUtils.isEmpty(functionEntryList)) {
            return;
        }
        // The update row is skipped unless this is a debug build or the vehicle is selected.
        boolean isNeedUpdate = carVehicle.isSelected();
        for (int i = 0; i < functionEntryList.size(); i++) {
            if (functionEntryList.get(i).getType() == 4) {
                if (!DebugFlags.DEBUG && !isNeedUpdate) {
                    continue;
                }
                // Inflated with attachToRoot false and then added by addView, so each row is added
                // exactly once.
                currentItemView = LayoutInflater.from(getContext()).inflate(R.layout
                        .mz_basics_list_item_single_line_arrow_with_new_message_point, this, false);
                newMsgView = currentItemView.findViewById(R.id.arrow_right_new_message_point);
                newMsgView.setVisibility(View.GONE);
            } else {
                currentItemView = LayoutInflater.from(getContext()).inflate(R.layout
                        .mz_basics_list_item_single_line_arrow, this, false);
            }
            currentItemView.setBackground(getResources().getDrawable(com.meizu.mznfcpay.R.drawable.my_vehicle_function_item_bg));
            titleView = currentItemView.findViewById(com.bun.miitmdid.R.id.title);
            setTitleText(functionEntryList.get(i).getTitle());
            addView(currentItemView);
            // The tag holds the function type and is unboxed on click, and
            // setIsShowedOPAUpdateView finds the type 4 row by it; a click before a listener is set
            // throws.
            currentItemView.setTag(functionEntryList.get(i).getType());
            currentItemView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    itemClickListener.onItemClick((int) v.getTag());
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Does nothing if no type 4 row has been built.
     */
    public void setNewMsgViewStatus(boolean isShow) {
        if (newMsgView != null) {
            newMsgView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides or shows the whole update row; does nothing if that row was never built.
     */
    public void setIsShowedOPAUpdateView(boolean isShowed) {
        // The type 4 row is found by its tag, wherever it stands in the list.
        View updateItemView = findViewWithTag(4);
        if (updateItemView != null) {
            updateItemView.setVisibility(isShowed ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Writes to the most recently built row's title and throws if no row has been built yet.
     */
    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * Receives the tapped row's function type, 0 to 4 as created by the presenter.
     */
    public interface OnItemClickListener {
        void onItemClick(int type);
    }
}
