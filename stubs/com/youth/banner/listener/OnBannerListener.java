// Stand-in for the banner library's click listener (com.youth.banner 1.4.x, not served by a registry).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
