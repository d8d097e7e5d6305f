/*
 * Status overlay with two groups of children, one for the card detail page and one for the card
 * list page. onFinishInflate binds both groups and wires their clicks: the detail retry button
 * checks the network, and tapping the list failure text forwards to the
 * OnNavigateToDetailListener. The detail group and the list group are reached through separate
 * container views, and the mode field holds either 1 or 2.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meizu.common.widget.LoadingView;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.cardstack.views.TaskView;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.util.DeviceUtils;

/**
 * 卡片状态显示详情页和状态显示卡列表
 */
public class CardStatusView extends FrameLayout {

    /**
     * Starts at 2, the same value setMode gives every input other than 1.
     */
    private int mode = 2;
    private TextView statusText;//状态显示
    private View detailContainer;//详情状态View
    private TextView retryButton;//详情网络超时，点击重试按钮
    private View listContainer;//列表状态View
    private LoadingView loadingView;//列表刷新状态
    private TextView failedText;//列表进入下一步失败提示
    private TextView networkNotifyText;//网络状态提示
    private TaskView.OnNavigateToDetailListener navigateListener;//状态View回调

    public CardStatusView(Context context,
                          AttributeSet attrs,
                          int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardStatusView(Context context) {
        this(context, null);
    }

    public CardStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        /**页面：卡片详情页*/
        detailContainer = findViewById(R.id.status_detail_container);
        statusText = (TextView) findViewById(R.id.status_tv);
        retryButton = (TextView) findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled only when the network check fails; when a network is
                // present this handler does nothing else.
                if (!DeviceUtils.isNetworkAvailable(getContext())) {
                    retryButton.setEnabled(false);
                    Logger.log("mRetryBtn, setEnabled: false");
                }
            }
        });
        networkNotifyText = (TextView) findViewById(R.id.network_notify_tv);

        /**页面：卡片列表页*/
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        listContainer = findViewById(R.id.status_list_container);
        failedText = (TextView) findViewById(R.id.tv_status_failed);
        // The failure text acts as the list page's tap target for going on to the detail page.
        failedText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               notifyNavigate();
            }
        });

    }

    private void notifyNavigate() {
        // With no listener set, a tap on the failure text is ignored.
        if (navigateListener != null) {
            navigateListener.onNavigateToDetail();
        }
    }

    /**设置mode，非1的值一律按2处理*/
    public void setMode(int mode) {
        this.mode = mode != 1 ? 2 : 1;
    }

    public int getMode() {
        return mode;
    }

    /**设置Listener*/
    public void setOnNavigateToDetailListener(TaskView.OnNavigateToDetailListener mNavigateToDetailListener) {
        // Passing null clears the listener, so later taps do nothing.
        this.navigateListener = mNavigateToDetailListener;
    }
}
