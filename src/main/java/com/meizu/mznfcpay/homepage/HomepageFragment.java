/*
 * Builds the payment home screen from lists that the presenter pushes in through the HomeListView
 * callbacks: a row of tabs, an ad banner, a table of card types to add and a table of service
 * entries. Each show method drops entries the device can't use (by NFC support and entrance-card
 * support), stores the filtered list in a field, and tags each view with its position in that
 * list. Each click listener reads the tag back to find the item and calls presenter.openPage. The
 * user's own cards, taken from the arguments or from setCardList, are counted per type and shown
 * on the matching card-list cells. The show methods need the views bound in onCreateView and
 * return early once the host activity is gone.
 */
package com.meizu.mznfcpay.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.ViewTarget;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.homepage.model.AdConfigModel;
import com.meizu.mznfcpay.homepage.model.HomeConfigModel;
import com.meizu.mznfcpay.homepage.model.HomeConfigModel.ListItem;
import com.meizu.mznfcpay.homepage.presenter.HomePagePresenter;
import com.meizu.mznfcpay.homepage.presenter.contract.HomePresenterContract;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.settings.SettingsActivity;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.util.DimenUtils;
import com.meizu.mznfcpay.util.PermissionUtils;
import com.meizu.mznfcpay.widget.BannerHolder;
import com.meizu.mznfcpay.widget.CardItemView;
import com.meizu.mznfcpay.widget.listener.OnSingleClickListener;
import com.meizu.mznfcpay.db.cardtype.CardAddChecker;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.ui.base.BaseFragment;
import com.mzpay.log.MzPayLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class HomepageFragment extends BaseFragment implements HomePresenterContract.HomeListView {

    /**
     * Created in onCreate as a HomePagePresenter; onActivityCreated relies on that concrete type
     * when it casts.
     */
    private HomePresenterContract presenter;

    /**
     * The user's existing cards, counted by type in updateCardNumbers; a null list is replaced
     * there with an empty one.
     */
    private List<BaseCardItem> cardList;

    /**
     * Each list is the one that was used to build its section, so a view's Integer tag is an index
     * into it; it is reassigned every time that section is rebuilt.
     */
    private List<ListItem> tabItems;
    private List<ListItem> cardListItems;
    private List<ListItem> spServerItems;

    /**
     * Replaced only when the filtered banner list is non-empty, so it always matches the last
     * banner that bannerHolder.show displayed.
     */
    private List<AdConfigModel.Item> adItems;

    /**
     * True only while the card table holds at least one cell; setCardList checks it so
     * updateCardNumbers never runs while cardListItems is still null.
     */
    private boolean hasCardList = false;

    private LinearLayout tabContainer;
    private BannerHolder bannerHolder;
    private TextView cardListTitle;
    private TextView spServerTitle;
    private TableLayout cardListTable;
    private TableLayout spServerTable;

    private OnClickListener tabClickListener = new OnSingleClickListener() {

        @Override
        public void onSafeClick(View v) {
            // The tag is the item's position in tabItems, set in showTabs.
            int index = (Integer) v.getTag();
            ListItem item = tabItems.get(index);
            presenter.openPage(item.getAction(), item.name);
        }

    };

    private OnClickListener cardListClickListener = new OnSingleClickListener() {

        @Override
        public void onSafeClick(View v) {
            int index = (Integer) v.getTag();
            ListItem item = cardListItems.get(index);
            presenter.openPage(item.action, item.name);
        }

    };

    private OnClickListener spServerClickListener = new OnSingleClickListener() {

        @Override
        public void onSafeClick(View v) {
            int index = (Integer) v.getTag();
            ListItem item = spServerItems.get(index);
            // The click is tracked only when openPage reports that it handled the action.
            if (presenter.openPage(item.action, item.name)) {
                StatsTracker.getInstance().trackHomepageSpServerClick(item.name, item.action);
            }
        }

    };

    private com.youth.banner.listener.OnBannerListener bannerListener = new com.youth.banner.listener.OnBannerListener() {

        @Override
        public void OnBannerClick(int position) {
            // The position indexes adItems, the same filtered list given to bannerHolder.show.
            AdConfigModel.Item item = adItems.get(position);
            // A null or empty banner text becomes an empty title rather than null.
            String title = TextUtils.isEmpty(item.text) ? "" : item.text;
            if (presenter.openPage(item.action, title)) {
                StatsTracker.getInstance().trackAdBannerClick(item.action);
            }
        }

    };

    public static HomepageFragment newInstance(List<BaseCardItem> cardList) {
        HomepageFragment fragment = new HomepageFragment();
        Bundle args = new Bundle();
        // The cast succeeds at runtime only for an ArrayList, so any other List implementation
        // throws ClassCastException here.
        args.putParcelableArrayList("card_list", (ArrayList<? extends Parcelable>) cardList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null unless the fragment came from newInstance or had arguments set,
        // in which case this line throws.
        cardList = getArguments().getParcelableArrayList("card_list");

        presenter = new HomePagePresenter(getActivity(), this);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = com.meizu.flyme.sdk.ContextHelper.wrap(getActivity(), true, true);

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_homepage, container, false);

        tabContainer = (LinearLayout) view.findViewById(R.id.home_tabcontainer);
        bannerHolder = new BannerHolder(view.findViewById(R.id.bannerLayout));

        cardListTitle = (TextView) view.findViewById(R.id.home_card_list_title);
        spServerTitle = (TextView) view.findViewById(R.id.home_spserver_title);

        cardListTable = (TableLayout) view.findViewById(R.id.home_card_list);
        spServerTable = (TableLayout) view.findViewById(R.id.home_spserver_list);

        View btnSetting = view.findViewById(R.id.btn_settings);
        btnSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                getActivity().startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without the permission, the bundled default config is applied straight away so the page
        // still has content.
        if (!PermissionUtils.isPermissionGranted()) {
            ((HomePagePresenter) presenter).applyHomeConfig(HomeConfigModel.getDefault());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    public void reload() {
        presenter.load();
    }

    public void setCardList(List<BaseCardItem> list) {
        cardList = list;
        // If the card table has not been built yet, showCardList applies the counts later, once it
        // has filled the table.
        if (hasCardList) {
            updateCardNumbers();
        }
    }

    public List<BaseCardItem> getCardList() {
        return cardList;
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * The show callbacks check this first, so results that arrive after detach or while the
     * activity is finishing don't touch the views.
     */
    public boolean isActive(){
        Context context = getContext();
        if (context == null){
            return false;
        }
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** The page's background behind its header (the header's image colour, set by HomeHeaderContainer). */
    public void setHeaderBackground(final Drawable background) {
        // The change is posted even when the caller is already on the main thread, so it runs
        // after the current message; by then the view may be gone, hence the null check.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    getView().setBackground(background);
                }
            }
        });
    }

    public void runOnUiThread(Runnable action) {
        runOnUiThreadDelayed(action, 0L);
    }

    public void runOnUiThreadDelayed(Runnable action, long delayMillis) {
        // A new Handler on the main looper, so callers can post from any thread.
        new Handler(Looper.getMainLooper()).postDelayed(action, delayMillis);
    }

    @Override
    public void showTabs(List<ListItem> tabItems) {
        if (!isActive()){
            MzPayLog.warn("HomepageFragment", "setupTab() NOT isRunning, break!!");
            return;
        }
        boolean isNfcSupported = NfcUtils.isNfcSupported(getContext());

        // Filter tabs by nfc capability of device.
        List<ListItem> newTabItems = new ArrayList<ListItem>();
        for (ListItem item : tabItems) {
            boolean isSupported = true;
            // Class 0 tabs are kept only on NFC devices; every other class is always kept.
            if (item.getCardClass() == 0 && !isNfcSupported) {
                isSupported = false;
            }
            if (isSupported) {
                newTabItems.add(item);
            }
        }
        // Stored before the empty check so that tab indices always refer to the latest filtered
        // list.
        this.tabItems = newTabItems;

        if (newTabItems.isEmpty()) {
            tabContainer.setVisibility(View.GONE);
            return;
        }

        tabContainer.setVisibility(View.VISIBLE);
        tabContainer.removeAllViews();
        // Width 0 with weight 1 gives every tab an equal share of the row; the tag idx matches the
        // item's position in tabItems.
        for (int idx = 0; idx < newTabItems.size(); idx++) {
            ListItem item = newTabItems.get(idx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            TextView textView = createTabView(item);
            textView.setTag(idx);
            textView.setLayoutParams(params);
            textView.setOnClickListener(tabClickListener);
            tabContainer.addView(textView);
        }
    }

    @Override
    public void showCardList(int columCount, String title, List<ListItem> items) {
        if (!isActive()){
            MzPayLog.warn("HomepageFragment", "setupTab() NOT isRunning, break!!");
            return;
        }
        boolean isNfcSupported = NfcUtils.isNfcSupported(getContext());

        // Filter list items by device's nfc support status and entrance card runtime support status.
        List<ListItem> newItems = new ArrayList<ListItem>();
        for (ListItem item : items) {
            int cardType = item.getCardType();
            boolean isSupported = true;
            // Any known card type needs NFC; type 4 additionally needs entrance-card support. For
            // example, on an NFC device without entrance support, a type 4 item is dropped by the
            // second branch.
            if (CardAddChecker.isKnownType(cardType) && !isNfcSupported) {
                isSupported = false;
            } else if (cardType == 4 && !EntranceCardUtil.isEntranceCardSupported()) {
                isSupported = false;
            }
            if (isSupported) {
                newItems.add(item);
            }
        }
        this.cardListItems = newItems;

        if (newItems.isEmpty()) {
            cardListTitle.setVisibility(View.GONE);
            cardListTable.setVisibility(View.GONE);
            hasCardList = false;
        } else {
            cardListTitle.setVisibility(View.VISIBLE);
            cardListTable.setVisibility(View.VISIBLE);
            cardListTitle.setText(title);
            // A copy goes into the queue because fillTable consumes it by polling, and
            // cardListItems must stay intact for clicks and for the count update.
            Queue<ListItem> queue = new LinkedList<ListItem>(newItems);
            fillTable(cardListTable, columCount, queue);
            // The flag is set before updateCardNumbers so that later setCardList calls also
            // refresh the counts.
            hasCardList = true;
            updateCardNumbers();
        }
    }

    @Override
    public void showSpServer(int colCount, String title, List<ListItem> items) {
        if (!isActive()){
            MzPayLog.warn("HomepageFragment", "setupTab() NOT isRunning, break!!");
            return;
        }
        // Unlike the other sections, service items are not filtered, and a null list is accepted;
        // it just hides the section.
        this.spServerItems = items;
        if (items == null || items.isEmpty()) {
            spServerTitle.setVisibility(View.GONE);
            spServerTable.setVisibility(View.GONE);
        } else {
            spServerTitle.setVisibility(View.VISIBLE);
            spServerTable.setVisibility(View.VISIBLE);
            spServerTitle.setText(title);
            Queue<ListItem> queue = new LinkedList<ListItem>(items);
            fillTable(spServerTable, colCount, queue);
        }
    }

    @Override
    public void showBanner(int scrollInterval, List<AdConfigModel.Item> items) {
        if (!isActive()){
            MzPayLog.warn("HomepageFragment", "setupTab() NOT isRunning, break!!");
            return;
        }
        boolean isNfcSupported = NfcUtils.isNfcSupported(getContext());

        // Filter list items by device's nfc support status and entrance card runtime support status.
        List<AdConfigModel.Item> newItems = new ArrayList<AdConfigModel.Item>();
        for (AdConfigModel.Item item : items) {
            int cardType = item.getCardType();
            boolean isSupported = true;
            // Without NFC, a banner is dropped if it targets a known card type or is class 0,
            // which is the same class rule the tabs use.
            if (!isNfcSupported && (CardAddChecker.isKnownType(cardType) || item.getCardClass() == 0)) {
                isSupported = false;
            } else if (cardType == 4 && !EntranceCardUtil.isEntranceCardSupported()) {
                isSupported = false;
            }
            if (isSupported) {
                newItems.add(item);
            }
        }

        // An empty result hides the banner and keeps the previous adItems.
        if (newItems.isEmpty()) {
            bannerHolder.hide();
        } else {
            bannerHolder.show(newItems, scrollInterval, bannerListener);
            this.adItems = newItems;
        }
    }

    @Override
    public void showLoading() {
        // The host activity owns the loading dialog; dismiss() reaches it through the page callback.
        if (getActivity() instanceof AbsMeizuPayActivity) {
            ((AbsMeizuPayActivity) getActivity()).showLoading();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Autoplay stops in onStop and restarts in onResume.
        bannerHolder.stopAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();

        bannerHolder.startAutoPlay();
    }

    private TextView createTabView(ListItem item) {
        TextView textView = (TextView) View.inflate(getContext(), R.layout.widget_home_tab_item, null);

        textView.setText(item.name);
        int iconRes;
        // The card class picks the fallback icon, which is shown while item.icon loads and if that
        // load fails.
        switch (item.getCardClass()) {
            case 0:
                iconRes = R.drawable.ic_hometab_touchpay;
                break;
            case 1:
                iconRes = R.drawable.ic_hometab_paycode;
                break;
            case 2:
                iconRes = R.drawable.ic_hometab_buscode;
                break;
            case 3:
                iconRes = R.drawable.ic_hometab_scan;
                break;
            default:
                iconRes = R.drawable.placeholder_default_image;
                break;
        }
        // The custom target places the loaded image above the tab text as its top compound
        // drawable.
        Glide.with(getContext()).load(item.icon)
                .placeholder(iconRes)
                .error(iconRes)
                .into(new TextDrawableTarget(textView));

        return textView;
    }

    /**
     * Lays out the queued items in rows of colCount cells. For example, 5 items in 3 columns give
     * two rows: the second row holds two cards and one invisible filler, and the cards get tags 0
     * to 4. Fillers keep the last row's cells the same width as the full rows above. Nothing is
     * added when colCount is 0 or less.
     */
    private void fillTable(TableLayout table, int colCount, Queue<ListItem> itemQueue) {
        TableLayout.LayoutParams params = new TableLayout.LayoutParams();
        params.width = TableLayout.LayoutParams.MATCH_PARENT;
        params.height = TableLayout.LayoutParams.WRAP_CONTENT;

        // The listener is chosen by table identity, so only cardListTable gets the card-list
        // listener.
        OnClickListener clickListener = table == cardListTable ? cardListClickListener : spServerClickListener;

        table.removeAllViews();
        table.setStretchAllColumns(true);
        int index = 0;
        // Items leave the queue in list order, so the tag index equals the item's position in the
        // list passed in.
        while (!itemQueue.isEmpty() && colCount > 0) {
            TableRow row = new TableRow(getContext());
            for (int i = 0; i < colCount; i++) {
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams();
                rowParams.width = TableRow.LayoutParams.MATCH_PARENT;
                rowParams.height = TableRow.LayoutParams.WRAP_CONTENT;
                if (i != 0) {
                    rowParams.leftMargin = DimenUtils.getDimenPixelSize(R.dimen.homepage_table_row_padding);
                }
                // This replaces the MATCH_PARENT width set above; zero width with weight 1 splits
                // the row evenly between columns.
                rowParams.width = 0;
                rowParams.weight = 1;
                ListItem item = itemQueue.poll();
                if (item == null) {
                    CardItemView cardView = new CardItemView(getContext());
                    cardView.setVisibility(View.INVISIBLE);
                    // Fillers take no click listener or tag and are 1 pixel high, so a partial row
                    // does not grow taller.
                    rowParams.height = 1;
                    cardView.setLayoutParams(rowParams);
                    row.addView(cardView);
                } else {
                    CardItemView cardView = createCardView(item);
                    cardView.setTag(index);
                    cardView.setOnClickListener(clickListener);
                    cardView.setLayoutParams(rowParams);
                    row.addView(cardView);
                    index++;
                }
            }
            // Each row gets the same top padding, so the first row is also offset from the title.
            row.setPadding(0, DimenUtils.getDimenPixelSize(R.dimen.homepage_table_row_padding), 0, 0);
            table.addView(row, params);
        }
    }

    private CardItemView createCardView(ListItem listItem) {
        CardItemView cardView = new CardItemView(getContext());
        cardView.setTitle(listItem.name);
        cardView.setSummary(listItem.summary);
        cardView.setShowTips(listItem.showtips);

        int iconRes;
        // The card type picks a fallback icon for the Glide load below.
        switch (listItem.getCardType()) {
            case 0:
                iconRes = R.drawable.ic_cardtype_bank;
                break;
            case 1:
                iconRes = R.drawable.ic_cardtype_bus;
                break;
            case 4:
                iconRes = R.drawable.ic_cardtype_entrance;
                break;
            case 5:
                iconRes = R.drawable.ic_cardtype_paycode;
                break;
            case 6:
                iconRes = R.drawable.ic_cardtype_buscode;
                break;
            default:
                // Local fake items store a drawable resource id as the icon string; it is set
                // directly and Glide is skipped. A non-numeric icon would throw
                // NumberFormatException.
                if (listItem.localFake && !TextUtils.isEmpty(listItem.icon)) {
                    cardView.getIconView().setImageResource(Integer.parseInt(listItem.icon));
                    return cardView;
                }
                iconRes = R.drawable.placeholder_default_image;
                break;
        }

        Glide.with(getActivity()).load(listItem.icon).placeholder(iconRes).error(iconRes).into(cardView.getIconView());
        return cardView;
    }

    /**
     * Counts the user's cards under the type codes that card-list actions use, then writes each
     * count onto the cell whose tag is that item's index. Stored types 0, 1 and 4 keep their
     * value, 31 maps to 6 and 3 maps to 5; any other type is counted under -1. For example, cards
     * of types 0, 0 and 31 give 0 mapped to 2 and 6 mapped to 1.
     */
    private void updateCardNumbers() {
        if (cardList == null) {
            cardList = new ArrayList<BaseCardItem>();
        }
        SparseIntArray cardCountMap = new SparseIntArray();
        for (BaseCardItem item : cardList) {
            // Map the stored card type to the card type code used in list actions.
            int key = -1;
            int cardType = item.getCardType();
            switch (cardType) {
                case 0:
                    key = 0;
                    break;
                case 1:
                    key = 1;
                    break;
                case 4:
                    key = 4;
                    break;
                case 31:
                    key = 6;
                    break;
                case 3:
                    key = 5;
                    break;
            }

            // The default of 0 makes the first card of a code count as 1.
            int count = cardCountMap.get(key, 0);
            cardCountMap.put(key, count + 1);
        }

        // cardListItems is non-null here because both callers run only after showCardList has
        // stored it.
        for (int i = 0; i < cardListItems.size(); i++) {
            // findViewWithTag compares with equals, so the boxed index matches the Integer tag set
            // in fillTable; fillers carry no tag and are never found.
            CardItemView cardView = (CardItemView) cardListTable.findViewWithTag(i);
            if (cardView != null) {
                // The card type code is the text after the last '=' of the action.
                String action = cardListItems.get(i).action.substring(cardListItems.get(i).action.lastIndexOf("=") + 1);
                try {
                    // An action that does not parse as an int is skipped, and that cell's number
                    // stays unchanged.
                    int cardCode = Integer.parseInt(action);
                    cardView.setCardNumber(cardCountMap.get(cardCode, 0));
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Glide target that shows the placeholder, the error image or the loaded image as the
     * TextView's top compound drawable, at its intrinsic size.
     */
    private class TextDrawableTarget extends ViewTarget<TextView, Drawable> {

        public TextDrawableTarget(TextView view) {
            super(view);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            // When the load is cleared, the placeholder is shown, which may be null and then
            // removes the top drawable.
            setDrawable(placeholder);
            getView().setCompoundDrawablesWithIntrinsicBounds(null, placeholder, null, null);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            setDrawable(errorDrawable);
            getView().setCompoundDrawablesWithIntrinsicBounds(null, errorDrawable, null, null);
        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            setDrawable(resource);
            getView().setCompoundDrawablesWithIntrinsicBounds(null, resource, null, null);
        }

        private void setDrawable(Drawable resource) {
        }
    }
}
