// Stand-in for the instalment-pay SDK's page-loading view helper (outside code).
package com.ixlelor.web.base;

public interface LoadingHelper {
    void hide();

    void onLoadingFinished();

    void setListener(LoadingStateListener listener);

    void setLoadingVisibility(int visibility);

    void showError(String errorMsg, int tag);

    void showLoading();

    void showRefreshing();
}
