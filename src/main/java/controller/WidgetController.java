package controller;

import android.content.Context;
import android.content.Intent;

import com.meizu.mznfcpay.carkey.model.CarKeyCtrlBean;

import java.util.ArrayList;

/**
 * What the car key widgets ask of the app: the keys to show, which one is in front, the texts and
 * image of its panels, and what a tap on the widget does.
 */
public interface WidgetController {
    /** One control bean per usable car key. */
    ArrayList<CarKeyCtrlBean> getCarKeyCtrlBeans();

    /** The key in front: the selected one, else the first; null when there is none. */
    CarKeyCtrlBean getSelectedBean(ArrayList<CarKeyCtrlBean> carKeyCtrlBeans);

    /**
     * A null list counts the same as an empty one: no keys.
     */
    boolean hasCarKeys(ArrayList<CarKeyCtrlBean> carKeyCtrlBeans);

    /** Whether the key shows a tip (why it cannot be used) instead of its status. */
    boolean shouldShowTip(CarKeyCtrlBean carKeyCtrlBean);

    /**
     * Only meant for a key for which shouldShowTip is true.
     */
    String getTipText(Context context, CarKeyCtrlBean carKeyCtrlBean);

    String getAuthorizationText(Context context, CarKeyCtrlBean carKeyCtrlBean);

    /** The address of the car's picture. */
    String getCarImage(CarKeyCtrlBean carKeyCtrlBean);

    /** A tap on a control button of the grid (the button id is the intent's car_ctrl_type_id). */
    void onGridViewClick(Context context, Intent intent, int appWidgetId, CarKeyCtrlBean carKeyCtrlBean);

    /**
     * appWidgetId and widgetType go to the selection screen so it can update the same widget.
     */
    void onCarSelectClick(Context context, int appWidgetId, int widgetType, ArrayList<CarKeyCtrlBean> carKeyCtrlBeans);

    /**
     * carKeyCtrlBean may be null; the car is then not identified to the finder.
     */
    void onFindCarClick(Context context, CarKeyCtrlBean carKeyCtrlBean);

    /**
     * Where the tap leads depends on whether the user is logged in.
     */
    void onAddCarClick(Context context);
}
