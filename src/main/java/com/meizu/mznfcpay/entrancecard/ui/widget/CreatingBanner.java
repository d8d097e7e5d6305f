/*
 * Runs an auto-playing image carousel with a two-line caption and a row of indicator dots, all
 * found under a given root view. setup builds the item list, inflates one indicator per item and
 * hands the items to the Banner, whose image loader casts each back to BannerItem. Mode 2 prepends
 * one item, giving three slides instead of two. On each page change the captions and the activated
 * indicator follow the selected position, and stop halts auto-play.
 */
package com.meizu.mznfcpay.entrancecard.ui.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

public class CreatingBanner {
    private TextView primaryText;
    private TextView secondaryText;
    private Banner banner;
    private ArrayList<BannerItem> items = new ArrayList<>();
    private ArrayList<View> indicatorViews = new ArrayList<>();
    private LinearLayout indicatorContainer;
    /**
     * 2 adds the extra first item; any other value builds only the two common items.
     */
    private int mode;

    public CreatingBanner(ViewGroup rootView, int mode) {
        this.mode = mode;
        primaryText = (TextView) rootView.findViewById(R.id.text1);
        secondaryText = (TextView) rootView.findViewById(R.id.text2);
        banner = (Banner) rootView.findViewById(R.id.banner);
        indicatorContainer = (LinearLayout) rootView.findViewById(R.id.banner_pos_indicator);
        setup();
    }

    /**
     * Called by the constructor. Each further call appends another copy of the items.
     */
    public void setup() {
        // With no banner in the root, nothing is built and the captions keep their inflated text.
        if (banner != null) {
            Context context = primaryText.getContext();
            if (mode == 2) {
                items.add(BannerItem.create(context.getString(R.string.entranceCard_creating_banner_auth_primary),
                        context.getString(R.string.entranceCard_creating_banner_auth_secondary),
                        R.mipmap.entrance_card_creating_banner_blank));
            }
            items.add(BannerItem.create(context.getString(R.string.entranceCard_creating_banner_nfc_primary),
                    context.getString(R.string.entranceCard_creating_banner_nfc_secondary),
                    R.mipmap.entrance_card_creating_banner_use));
            items.add(BannerItem.create(context.getString(R.string.entranceCard_creating_banner_quick_wakeup_primary),
                    context.getString(R.string.entranceCard_creating_banner_quick_wakeup_secondary),
                    R.mipmap.entrance_card_creating_banner_wakeup));
            indicatorViews.clear();
            for (BannerItem item : items) {
                // The banner is passed only as the parent for layout params (attach false), and
                // the view is then added to indicatorContainer, so indicator i matches item i.
                final View view = LayoutInflater.from(banner.getContext()).inflate(R.layout.entrance_card_creating_banner_indcator, banner, false);
                indicatorViews.add(view);
                indicatorContainer.addView(view);
            }

            banner.setImageLoader(new ImageLoader() {

                @Override
                public void displayImage(Context context, Object path, View imageView) {
                    bindImage(context, path, (ImageView) imageView);
                }

                public void bindImage(Context context, Object path, ImageView imageView) {
                    // The Banner passes each element of the list given to setImages as path, so
                    // this cast holds because only BannerItem objects are supplied.
                    BannerItem item = (BannerItem) path;
                    CardLog.log("EntranceCreatingBanner", "displayImage " + item.primary);
                    imageView.setImageResource(item.imageRes);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

                @Override
                public ImageView createImageView(Context context) {
                    return new ImageView(context);
                }
            });
            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int pos) {
                    // pos indexes items and indicators alike. With three items, selecting pos 1
                    // shows the second item's texts and activates only indicator 1.
                    CardLog.log("EntranceCreatingBanner", "onPageSelected " + items.get(pos).primary);
                    primaryText.setText(items.get(pos).primary);
                    secondaryText.setText(items.get(pos).secondary);

                    for (int i = 0; i < indicatorViews.size(); i++) {
                        View view = indicatorViews.get(i);
                        view.setActivated(i == pos);
                    }
                }
            });
            // Each slide stays 2500 ms before auto-advancing.
            banner.setDelayTime(2500);
            banner.setBannerStyle(0);
            // The BannerItem list itself is passed, not image paths; the loader above turns each
            // item into its imageRes.
            banner.setImages(items).start();
        }
    }

    public void stop() {
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    /**
     * Caption pair and drawable id for one slide.
     */
    public static class BannerItem {
        public String primary;
        public String secondary;

        public int imageRes;

        public static BannerItem create(String primary, String secondary, int res) {
            BannerItem item = new BannerItem();
            item.primary = primary;
            item.secondary = secondary;
            item.imageRes = res;
            return item;
        }
    }

}
