/*
 * Shows a debug picker of the JavaScript bridge methods and reports the chosen one back to the
 * page. execute uses reflection to collect the methods declared on WebJsBridge that carry
 * @JavascriptInterface and not @Deprecated. It sorts them by first letter and builds the item list
 * on the calling thread, then posts the dialog to the main handler. Picking an item calls the page
 * function fql_js_api_selectMethod with the method name and its example parameters.
 */
package com.ixlelor.web.jsbridge;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ixlelor.errorreport.ErrorReporter;
import com.ixlelor.web.base.JsApiDescription;
import com.ixlelor.web.base.JsController;
import com.ixlelor.web.view.WebJsBridge;
import com.ixlelor.web.view.WebViewActionBase;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 显示所有JS接口
 */

public class ShowMethodListEvent extends WebViewActionBase {

    public ShowMethodListEvent( JsController controller) {
        // -1 is passed as the action id.
        super(controller, -1);
    }

    /**
     * The JavascriptInterface annotation exists from API 17, which matches this target annotation
     * on the reflective lookup.
     */
    @TargetApi(17)
    @Override protected void execute() {
        Method[] myMethods = WebJsBridge.class.getDeclaredMethods();
        final List<Method> annotatedMethods= new ArrayList<>();
        for (Method method : myMethods) {
            // The picker's own entry point is left out of the list.
            if ("showMethodList".equals(method.getName())) {
                continue;
            }
            Annotation annotation= method.getAnnotation(JavascriptInterface.class);
            if (annotation!=null && method.getAnnotation(Deprecated.class)==null) {
                annotatedMethods.add(method);
            }
        }
        Collections.sort(annotatedMethods, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareMethodNames((Method)o1,(Method)o2);
            }

            public int compareMethodNames(Method method1,Method method2){
                // Orders by first character only: "getX" (g=103) comes before "setY" (s=115), and
                // uppercase initials come before lowercase. Collections.sort is stable, so names
                // sharing an initial keep their getDeclaredMethods order, which is not fixed.
                return method1.getName().toString().charAt(0) - method2.getName().toString().charAt(0);
            }
        });
        final CharSequence[] items= new CharSequence[annotatedMethods.size()];
        for (int i = 0; i < annotatedMethods.size(); i++) {
            items[i]= annotatedMethods.get(i).getName();
        }
        getMainHandler().post(new Runnable() {
            @Override public void run() {
                new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
                    @Override public void onClick( DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            JsApiDescription annotation= annotatedMethods.get(which).getAnnotation(JsApiDescription.class);
                            // Methods without a JsApiDescription, or with an empty example, get ""
                            // as params.
                            String params= annotation!=null && !TextUtils.isEmpty(annotation.example()) ? annotation.example() : "";
                            String name= items[which].toString();
                            JSONObject result= new JSONObject();
                            result.put("name", name);
                            result.put("params", params);
                            // The && guard calls fql_js_api_selectMethod only if the page defines
                            // it. For example, picking setTitle sends
                            // {"name":"setTitle","params":"..."} as its argument.
                            dispatch("javascript:fql_js_api_selectMethod&&fql_js_api_selectMethod(" + result + ")");
                        } catch (Exception e) {
                            ErrorReporter.getInstance().reportThrowable(90040000, e, 0);
                        }
                    }
                }).create().show();
            }
        });
    }
}
