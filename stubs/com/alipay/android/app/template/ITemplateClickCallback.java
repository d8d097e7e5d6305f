// Stand-in for the cashier SDK's com.alipay.android.app.template.ITemplateClickCallback: what a
// template element hears back after its click was handled (no member of it is called in the tree).
package com.alipay.android.app.template;

public interface ITemplateClickCallback {
}
