// Stand-in for the instalment-pay SDK's web-view host (outside code): the activity that shows the page.
package com.ixlelor.web.base;

public interface WebHost {
    void onError(int errorCode, String message);

    void setFullScreen(boolean fullScreen);
}
