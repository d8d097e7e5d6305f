package page;

import android.content.Context;

import com.meizu.mznfcpay.carkey.model.CarKeyCtrlBean;

/**
 * A page that shows one car key's controls (a home-screen widget) and redraws itself for the key
 * it is given.
 */
public interface PageController {
    /** Redraws the page for the key (null: no key to show). */
    void updateWidgetContent(Context context, CarKeyCtrlBean carKeyCtrlBean);
}
