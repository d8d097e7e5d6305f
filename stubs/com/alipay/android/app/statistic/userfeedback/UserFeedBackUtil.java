// Stand-in for the cashier SDK's com.alipay.android.app.statistic.userfeedback.UserFeedBackUtil: the
// data a user-feedback report sends with it (the last page's, cleared on each new user action).
package com.alipay.android.app.statistic.userfeedback;

public class UserFeedBackUtil {
    private static final UserFeedBackUtil INSTANCE = new UserFeedBackUtil();

    private volatile String feedbackData;

    public static UserFeedBackUtil getInstance() {
        return INSTANCE;
    }

    public void setFeedbackData(String feedbackData) {
        this.feedbackData = feedbackData;
    }
}
