package com.meizu.update.component;

/**
 * 版本更新进度及状态监听
 */
public interface UpdateStateListener {
    /**
     * 进度实际改变时回调
     * <p>
     * 注意调用频率
     */
    void onProgressChanged(int progress);

    /**
     * 状态实际改变时回调
     */
    void onStateChanged(int state, boolean enforceUpdate);
}
