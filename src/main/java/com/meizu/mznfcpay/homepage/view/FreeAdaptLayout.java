/*
 * Builds a vertical home page from a HomeDataModel by turning each typed section into a child view
 * with its own builder and computed margins. setupData is the entry point: it removes the old
 * children, pauses and forgets the old carousels and card notifiers, and creates the inflater. It
 * then walks the sections, adding an optional title followed by a body view chosen by the
 * section's type string. The layout is its own LifecycleOwner, driven by window attach, visibility
 * and detach. Because of that, the home scroll-state observer registered in the constructor only
 * pauses or resumes carousels while the window is visible. updateCards forwards card lists to the
 * card-manager sections built by the latest setup.
 */
package com.meizu.mznfcpay.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import carousel.ScrollableItem;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.homepage.model.HomeDataModel;
import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;
import com.meizu.mznfcpay.homepage.newindex.CardListState;
import com.meizu.mznfcpay.homepage.newindex.HomePageController;
import com.meizu.mznfcpay.homepage.view.item.CellImageView;
import com.meizu.mznfcpay.homepage.view.item.CompoItemView;
import com.meizu.mznfcpay.model.BaseCardItem;

import homeitems.CardNotifier;
import homeitems.CarouselView;
import homeitems.GridItemsView;
import homeitems.HorizontalListView;
import homeitems.ItemListView;
import homeitems.NoticeView;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import listener.ItemClickListener;

import log.Logger2;

public class FreeAdaptLayout extends LinearLayout implements LifecycleOwner {
    /**
     * Set in setupData. addCarousel, addCompo, addService and addTitle dereference it, so they
     * need setupData to have run first.
     */
    public LayoutInflater inflater;

    /**
     * Copy-on-write so the scroll-state observer can iterate while new carousels are added; only
     * addCarousel fills it, and setupData pauses and clears it before rebuilding, so only items
     * from the latest setup stay in the set.
     */
    public final CopyOnWriteArraySet<ScrollableItem> scrollItems = new CopyOnWriteArraySet<>();

    /**
     * Cleared on every setupData; updateCards refills it lazily by scanning children if it is
     * empty.
     */
    public final HashSet<CardNotifier> bannerViews = new HashSet<>();

    /**
     * Goes to CREATED on attach, to STARTED and RESUMED when the window becomes visible, and to
     * DESTROYED on detach. LiveData observers bound to this owner only receive updates while it is
     * STARTED or RESUMED.
     */
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public FreeAdaptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // Registered once per instance with this view as owner, so the callback only fires after
        // onWindowVisibilityChanged has moved the lifecycle to STARTED. true pauses every tracked
        // carousel and false resumes them.
        HomePageController.getInstance().getHomeScrollState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                CardListState.log("FreeAdaptLayout", "HomeScroll " + aBoolean);
                for (ScrollableItem scrollItem : scrollItems) {
                    if (aBoolean) {
                        scrollItem.pause();
                    } else {
                        scrollItem.resume();
                    }
                }
            }
        });
    }

    /**
     * Requires setupData to have set inflater first; calling this directly before that throws on
     * the null inflater.
     */
    public final void addCarousel(final View.OnClickListener listener, final HomeTypeDataModel model) {
        // scroll, banner
        View view = inflater.inflate(R.layout.home_carousel_layout, this, false);

        // Wrapped and recorded before setup so that both the scroll-state observer and the next
        // setupData can pause it.
        ScrollableItem scrollItem = new ScrollableItem(view);

        // 保存view
        scrollItems.add(scrollItem);

        // Clicks reach the shared listener through a throwaway View whose tag is the tapped item.
        // The listener must therefore read the item from getTag rather than from the view itself.
        scrollItem.setup(model.items, model.interval, new ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                View itemView = new View(getContext());
                itemView.setTag(model.items.get(index));
                listener.onClick(itemView);

            }
        });

        // convert layout params
        LinearLayout.LayoutParams params = createLayoutParams(view, model);

        // Clears the section top margin that createLayoutParams gives untitled sections, so a
        // carousel gets no top margin.
        if (!model.hasTitle()) params.topMargin = 0;

        // Side margins are the section dimension less 5dp, replacing card_bag_side_margin. For
        // example, a 40px dimension at density 2 gives 40 - 10 = 30px on each side.
        params.leftMargin = DensityUtils2.getDimenPx(R.dimen.home_section_top_margin) -  DensityUtils2.dp2px(5);
        params.rightMargin = DensityUtils2.getDimenPx(R.dimen.home_section_top_margin) -  DensityUtils2.dp2px(5);

        addView(view, params);
    }

    public final void addAutoBanner(final View.OnClickListener listener, final HomeTypeDataModel model) {
        // The second argument is true only when the section's interval is positive.
        CarouselView carousel = new CarouselView(getContext(), model.interval >0);
        carousel.bind(model, listener);

        // convert layout params
        LinearLayout.LayoutParams params = createLayoutParams(carousel, model);
        // Height comes from the first item's height in dp, so the section needs at least one item.
        // The same pixel value is written to the params and passed to the banner, which then spans
        // edge to edge with no top margin.
        carousel.setHeight(params.height = DensityUtils2.dp2px(model.items.get(0).height));
        params.topMargin = params.leftMargin = params.rightMargin = 0;

        addView(carousel, params);
    }

    public final void addCardManager(final View.OnClickListener listener, final HomeTypeDataModel model) {
        CardNotifier cardNotifier = new CardNotifier(getContext());
        cardNotifier.bind(model, listener);

        LinearLayout.LayoutParams params = createLayoutParams(cardNotifier, model);
        addView(cardNotifier, params);

        // Tracked so that updateCards can push card lists straight to it without scanning
        // children.
        this.bannerViews.add(cardNotifier);

    }

    public final void addHorizontalList(final View.OnClickListener listener, final HomeTypeDataModel model) {
        HorizontalListView listView = new HorizontalListView(getContext());
        listView.bind(model, listener);

        LinearLayout.LayoutParams params = createLayoutParams(listView, model);
        addView(listView, params);
    }

    public final void addCompo(final View.OnClickListener listener, final HomeTypeDataModel model) {
        CompoItemView compoItemView = (CompoItemView) inflater.inflate(R.layout.home_compo_item, this, false);
        compoItemView.bind(listener, model.items.get(0));
        // Only the first item is bound. Its height in dp is a minimum, so the content can make the
        // view taller.
        compoItemView.setMinimumHeight(DensityUtils2.dp2px(model.items.get(0).height));

        LinearLayout.LayoutParams params = createLayoutParams(compoItemView, model);
        addView(compoItemView, params);
    }

    public final void addImage(final View.OnClickListener listener, final HomeTypeDataModel model) {
        CellImageView imageView = new CellImageView(getContext());
        imageView.bind(listener, model.items.get(0));
        LinearLayout.LayoutParams params = createLayoutParams(imageView, model);
        // A fixed 42dp top margin applies whether or not a title precedes it, replacing the value
        // from createLayoutParams.
        params.topMargin = DensityUtils2.dp2px(42);
        addView(imageView, params);
    }

    // notice
    public final void addNotice(final View.OnClickListener listener, final HomeTypeDataModel model) {
        NoticeView noticeView = new NoticeView(getContext());
        noticeView.bind(model, listener);
        LinearLayout.LayoutParams params = createLayoutParams(noticeView, model);
        params.topMargin = DensityUtils2.dp2px(42);
        addView(noticeView, params);
    }

    // 添加全屏宽度列表
    public final void addList(final View.OnClickListener listener, final HomeTypeDataModel model) {
        ItemListView listView = new ItemListView(getContext());
        listView.bind(model, listener);

        LinearLayout.LayoutParams params = createLayoutParams(listView, model);
        // A full-width list: side margins are removed, while the top-margin rule from
        // createLayoutParams still applies.
        params.leftMargin = params.rightMargin = 0;
        addView(listView, params);
    }

    // 添加网格
    public final void addGrid(final View.OnClickListener listener, HomeTypeDataModel model) {
        GridItemsView gridItemsView = new GridItemsView(getContext());
        gridItemsView.bind(model, listener);

        LinearLayout.LayoutParams params = createLayoutParams(gridItemsView, model);
        addView(gridItemsView, params);
    }

    // 业务服务
    public final void addService(final View.OnClickListener listener, final HomeTypeDataModel model) {
        // The container is added first so that the indicator, added with default params, lands
        // directly below it in this vertical layout.
        HomeVerticalIconTextItemsContainer container = (HomeVerticalIconTextItemsContainer) inflater.inflate(R.layout.home_service_items_container, this, false);
        ImageView indicationView = (ImageView) inflater.inflate(R.layout.home_service_indicator, this, false);
        addView(container, createLayoutParams(container, model));
        addView(indicationView);

        // Items are bound only after both views are attached, and the indicator is handed to the
        // container.
        container.setupItems(model, listener, indicationView);
        // Params are rebuilt from whatever the container holds after setupItems, which re-applies
        // the top and side margin rules.
        container.setLayoutParams(createLayoutParams(container, model));
    }

    /**
     * Titles keep the inflated layout's own params, falling back to match-parent by wrap-content.
     * No section margins are applied to them.
     */
    public final void addTitle(final View.OnClickListener listener, final HomeTypeDataModel model) {
        if (!model.hasTitle()) return;

        TypeDataTitleView titleView = (TypeDataTitleView) inflater.inflate(R.layout.home_type_data_title, this, false);
        titleView.bind(listener, model);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        titleView.setLayoutParams(layoutParams);
        addView(titleView);
    }

    /**
     * Starts from a copy of the view's params, or from match-parent by wrap-content, so the view's
     * own params object is not changed. A section with no title, or a null model, gets the
     * standard section top margin because no title view above it provides spacing. Side margins
     * are always card_bag_side_margin, and callers may then override individual margins.
     */
    public final LinearLayout.LayoutParams createLayoutParams(View view, HomeTypeDataModel model) {
        LinearLayout.LayoutParams params = null;

        // convert layout params
        params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if ( params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // The argument's static type is ViewGroup.LayoutParams, so that overload is chosen. It
            // copies only width and height, which means margins and weight from the inflated
            // layout start at zero here.
            params = new LinearLayout.LayoutParams(view.getLayoutParams());
        }

        if (model == null || !model.hasTitle()) {
            params.topMargin = DensityUtils2.getDimenPx(R.dimen.home_section_top_margin);
        }
        params.leftMargin = params.rightMargin = DensityUtils2.getDimenPx(R.dimen.card_bag_side_margin);

        return params;
    }

    /**
     * Uses the cached notifiers when any exist. Otherwise it scans direct children for
     * CardNotifier instances, updates each one and caches it, so later calls skip the scan. With
     * no card-manager section, both paths do nothing.
     */
    public void updateCards(List<BaseCardItem> cards) {
        if (!this.bannerViews.isEmpty()) {
            for (CardNotifier bannerView : this.bannerViews) {
                bannerView.updateCards(cards);
            }
        } else {
            // 查找
            for (int i=0; i<getChildCount(); i++) {
                if (getChildAt(i) instanceof CardNotifier) {
                    CardNotifier notifier = (CardNotifier) getChildAt(i);

                    notifier.updateCards(cards);
                    // 保存
                    this.bannerViews.add(notifier);
                }
            }
        }
    }

    /**
     * The order matters. Children are removed and old carousels paused before the sets are
     * cleared, so no old carousel keeps running or keeps receiving scroll events. The inflater is
     * also set before any builder needs it.
     */
    public void setupData(HomeDataModel dataModel, View.OnClickListener listener) {
        removeAllViews();
        for (ScrollableItem scrollItem : scrollItems) {
            scrollItem.pause();
        }
        scrollItems.clear();
        this.bannerViews.clear();

        inflater = LayoutInflater.from(getContext());

        // setup
        for (HomeTypeDataModel typeData : dataModel.typeDataModels) {
            // Null sections and sections without data are skipped entirely, title included.
            if (typeData == null || !typeData.hasData()) continue;

            // Called before the type switch, so top_tab and header sections still get a title here
            // when they have one, although they get no body.
            addTitle(listener, typeData);

            Logger2.info("FreeAdaptLayout", "setupData() " +
                    typeData.type + " title=" + typeData.title);

            // 为不同的class, 添加不同的布局
            switch (typeData.type) {
                case "top_tab":// 不在这显示
                case "header":// 不在这显示
                    break;
                case "compo":
                    addCompo(listener, typeData);
                    break;
                case "banner_std" :
                    addAutoBanner(listener, typeData);
                    break;

                case "banner":
                    addCarousel(listener, typeData);
                    break;
                case "card_mgr":
                    addCardManager(listener, typeData);
                    break;
                case "image":
                    addImage(listener, typeData);
                    break;
                case "service":
                    addService(listener, typeData);
                    break;
                case "notice":
                    addNotice(listener, typeData);
                    break;
                case "list":
                    addList(listener, typeData);
                    break;
                // Any unrecognised type is built as an item collection. A "horizontal" orientation
                // gives a horizontal list; anything else, including null, gives a grid, since the
                // literal is the receiver of equals.
                default:
                    if ("horizontal".equals(typeData.orientation)) {
                        addHorizontalList(listener, typeData);
                    } else {
                        addGrid(listener, typeData);
                    }
                    break;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only CREATED on attach; the STARTED and RESUMED states come from window visibility.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);

        Logger2.debug("FreeAdaptLayout", "onAttachedToWindow #"+hashCode());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Reaching DESTROYED makes LiveData remove the scroll-state observer tied to this owner.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        Logger2.debug("FreeAdaptLayout", "onDetachedFromWindow #"+hashCode());
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        Logger2.debug("FreeAdaptLayout", "onWindowVisibilityChanged:" +
                (visibility==View.VISIBLE?"VISIBLE":"unVISIBLE") + " #"+hashCode());

        // VISIBLE steps the registry up through STARTED to RESUMED, and GONE or INVISIBLE steps it
        // back down to CREATED, one event at a time.
        if (visibility == View.VISIBLE) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        } else if (visibility == View.GONE || visibility == View.INVISIBLE) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
