/*
 * Installs a per-list divider inset callback on a ListView through reflection. A dynamic proxy of
 * the hidden ListView$DividerPadding interface is created with this handler behind it and passed
 * to ListView.setDividerPadding. When the list calls getDividerPadding on that proxy, invoke
 * forwards the position to the subclass's computeDividerPadding. The looked-up interface and
 * method are cached in static fields shared by every instance.
 */
package flyme.support.v7.util;

import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class ListViewDividerProxy implements InvocationHandler {
    private static Class<?> dividerPaddingClass;
    private static Method setDividerPaddingMethod;

    private boolean enabled;
    protected AbsListView listView;

    public ListViewDividerProxy(AbsListView view) {
        listView = view;
        enabled = true;
    }

    /**
     * Only getDividerPadding is answered; any other method, or an exception while casting the
     * position or computing the insets, yields null.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            if ("getDividerPadding".equals(method.getName())) {
                return computeDividerPadding((Integer) args[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Hands this handler to ListView as a proxy of the hidden ListView$DividerPadding interface.
    public boolean applyDividerPadding() {
        boolean ok = true;
        // Returns false without touching the list when disabled or when the view is an AbsListView
        // that is not a ListView, such as a GridView.
        if (!enabled || !(listView instanceof ListView)) {
            return false;
        }

        try {
            if (dividerPaddingClass == null) {
                dividerPaddingClass = Class.forName("android.widget.ListView$DividerPadding");
            }

            if (setDividerPaddingMethod == null) {
                setDividerPaddingMethod = ListView.class.getMethod("setDividerPadding", dividerPaddingClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dividerPaddingClass = null;
            setDividerPaddingMethod = null;
            return false;
        }

        try {
            Object proxy = createProxy(dividerPaddingClass);

            if (proxy != null) {
                // ok stays true once the proxy has been handed to the list; a reflective failure
                // during the call returns false instead.
                setDividerPaddingMethod.invoke(listView, proxy);
            } else {
                ok = false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        }

        return ok;
    }

    private Object createProxy(Class<?> interfaces) {
        return Proxy.newProxyInstance(interfaces.getClassLoader(), new Class[] { interfaces }, this);
    }

    public abstract int[] computeDividerPadding(int positon);
}
