/*
 * Describes the home page as a tab strip, a card-management grid and a service grid. Each is a
 * list of ListItem entries whose action URI says where a tap leads. RequestAppConfigJob parses the
 * model from the server reply; getDefault builds a local fallback from device capabilities and
 * string resources, with every item flagged localFake. ListItem derives card class and card type
 * from its action's query and reroutes card class 3 to the QR-scan screen. The equals methods
 * compare content, with lists compared through ListUtils.hasSameElements.
 */
package com.meizu.mznfcpay.homepage.model;

import android.content.Context;
import android.net.Uri;
import androidx.annotation.Keep;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.ui.activity.QrCodeScanActivity;
import com.meizu.mznfcpay.cardlist.AllCardListActivity;
import com.meizu.mznfcpay.cardlist.ManageCardsActivity;
import com.meizu.mznfcpay.common.util.ListUtils;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;

import java.util.ArrayList;

@Keep
public class HomeConfigModel extends BaseConfigModel {
    @Keep
    public static class TabList {
        public ArrayList<ListItem> list;

        /**
         * Null and empty lists both count as empty.
         */
        public boolean isEmpty() {
            return list == null || list.isEmpty();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof TabList) {
                TabList other = (TabList) o;
                // Because lists compare through ListUtils.hasSameElements, TabList equality rests
                // on ListItem.equals.
                return ListUtils.hasSameElements(this.list, other.list);
            }
            return false;
        }

        @Override
        public String toString() {
            return "TabList{" +
                    "list=" + list +
                    '}';
        }
    }

    @Keep
    public static class ServerList {
        /**
         * Number of grid columns; 2 unless the parsed data or a builder sets another value.
         */
        public int column = 2;  //default 2
        public String title;
        public ArrayList<ListItem> list;

        public boolean isEmpty() {
            return list == null || list.isEmpty();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ServerList) {
                ServerList other = (ServerList) o;
                return this.column == other.column
                        && TextUtils.equals(this.title, other.title)
                        && ListUtils.hasSameElements(this.list, other.list);
            }
            return false;
        }

        @Override
        public String toString() {
            return "ServerList{" +
                    "column=" + column +
                    ", title=" + title +
                    ", list=" + list +
                    '}';
        }
    }

    @Keep
    public static class ListItem {
        public static final String ACTION_CARDLIST_WITH_CARDCLASS = String.format("activity://%s?%s=", AllCardListActivity.class.getName(), "card_class");
        /**
         * Same prefix form for ManageCardsActivity, ending in a card_type value.
         */
        public static final String ACTION_MANAGE_WITH_TYPE = String.format("activity://%s?%s=", ManageCardsActivity.class.getName(), "card_type");
        public String name;
        public String summary;
        public String icon;
        /**
         * Display position. The defaults number tabs 1 to 4 and card items 1 to 5 in a fixed
         * scheme, whether or not the optional items are present.
         */
        public  int order;
        public String action;
        public boolean showtips;
        /**
         * True for items built locally by getDefault; equals ignores it.
         */
        public boolean localFake;

        ListItem(String name, String summary, String icon, int order, String action, boolean showtips, boolean localFake) {
            this.name = name;
            this.summary = summary;
            this.icon = icon;
            this.order = order;
            this.action = action;
            this.showtips = showtips;
            this.localFake = localFake;
        }

        public String getAction() {
            return getCardClass() == 3 ?
                    String.format("activity://%s?%s=%d", QrCodeScanActivity.class.getName(), "card_class", 3) : action;
        }

        /**
         * Parses card_class from action's query. Absent, empty or non-digit values give -1, and a
         * digit string beyond int range makes parseInt throw.
         */
        public int getCardClass(){
            if (action != null) {
                Uri uri = Uri.parse(action);
                String cardClassStr = uri.getQueryParameter("card_class");
                if (cardClassStr != null && cardClassStr.length() > 0 && TextUtils.isDigitsOnly(cardClassStr)) {
                    return Integer.parseInt(cardClassStr);
                }
            }
            return -1;
        }


        /**
         * Applies the same rule to card_type: '...?card_type=5' yields 5, and a tab action yields
         * -1.
         */
        public int getCardType(){
            if (action != null) {
                Uri uri = Uri.parse(action);
                String intStr = uri.getQueryParameter("card_type");
                if (intStr != null && intStr.length() > 0 && TextUtils.isDigitsOnly(intStr)) {
                    return Integer.parseInt(intStr);
                }
            }
            return -1;
        }

        @Override
        public boolean equals(Object o) {
            // Compares every field except localFake, so a fallback item equals a server item with
            // the same content.
            if (o instanceof ListItem) {
                ListItem other = (ListItem) o;
                return TextUtils.equals(this.name, other.name)
                        && TextUtils.equals(this.summary, other.summary)
                        && TextUtils.equals(this.icon, other.icon)
                        && this.showtips == other.showtips
                        && this.order == other.order
                        && TextUtils.equals(this.action, other.action);
            }
            return false;
        }

        @Override
        public String toString() {
            return "ListItem{" +
                    "name=" + name +
                    ", summary=" + summary +
                    ", icon=" + icon +
                    ", order=" + order +
                    ", action=" + action +
                    ", showtips=" + showtips +
                    ", localFake=" + localFake +
                    '}';
        }
    }

    /**
     * The sections start non-null; the has* checks still guard against a section parsed as null.
     */
    public TabList tab = new TabList();
    public ServerList cardlist = new ServerList();
    public ServerList spserver = new ServerList();

    /**
     * Only the tab list decides validity, so a config without tabs is invalid even when the grids
     * have items.
     */
    public boolean isValid() {
        return this.hasTab();
    }

    public boolean hasTab() {
        return this.tab != null && !ListUtils.isNullOrEmpty(this.tab.list);
    }

    public boolean hasCardlist() {
        return this.cardlist != null && !ListUtils.isNullOrEmpty(this.cardlist.list);
    }

    public boolean hasSpServices() {
        return this.spserver != null && !ListUtils.isNullOrEmpty(this.spserver.list);
    }

    /**
     * Builds the fallback config. The SE AID check result is passed to the builders, and each
     * builder replaces its section with a fresh list.
     */
    public static HomeConfigModel getDefault() {
        Context context = MeizuPayApp.getContext();
        boolean hasUnionpaySEAid = NfcUtils.hasUnionpaySeAid(context);
        HomeConfigModel defaultConfig = new HomeConfigModel();

        HomeConfigModel.initTabs(context, defaultConfig, hasUnionpaySEAid);
        HomeConfigModel.initCardManager(context, defaultConfig, hasUnionpaySEAid);
        HomeConfigModel.initSpServices(context, defaultConfig);

        return defaultConfig;
    }

    /**
     * Adds the touch-pay tab (class 0, order 1) only when the device has the SE AID, checked
     * through NfcUtils directly. The paycode, buscode and scan tabs follow with classes 1 to 3 and
     * orders 2 to 4.
     */
    private static void initTabs(Context context, HomeConfigModel defaultConfig, boolean hasUnionpaySEAid) {
        defaultConfig.tab = new TabList();
        defaultConfig.tab.list = new ArrayList<ListItem>();
        if (NfcUtils.hasUnionpaySeAid(context)) {
            defaultConfig.tab.list.add(HomeConfigModel.createTabItem(context.getString(R.string.hometab_touchpay), "", "", 1, 0));
        }
        defaultConfig.tab.list.add(HomeConfigModel.createTabItem(context.getString(R.string.hometab_paycode), "", "", 2, 1));
        defaultConfig.tab.list.add(HomeConfigModel.createTabItem(context.getString(R.string.hometab_buscode), "", "", 3, 2));
        defaultConfig.tab.list.add(HomeConfigModel.createTabItem(context.getString(R.string.hometab_scan), "", "", 4, 3));
    }

    /**
     * Holds 2 to 5 items. Paycode (type 5) and buscode (type 6) are always present. Bank (type 0)
     * and bus (type 1) need the SE AID, and entrance (type 4) needs entrance-card support. The
     * initial capacity of 5 fits the maximum.
     */
    private static void initCardManager(Context context, HomeConfigModel defaultConfig, boolean hasUnionpaySEAid) {
        defaultConfig.cardlist = new ServerList();
        defaultConfig.cardlist.column = 2;
        defaultConfig.cardlist.title = context.getString(R.string.home_cardlist_title);
        defaultConfig.cardlist.list = new ArrayList<ListItem>(5);

        if (hasUnionpaySEAid) {
            defaultConfig.cardlist.list.add(HomeConfigModel.createManageItem(context.getString(R.string.cardtype_bank), "", "", 1, 0));
        }
        defaultConfig.cardlist.list.add(HomeConfigModel.createManageItem(context.getString(R.string.cardtype_paycode), "", "", 2, 5));
        if (hasUnionpaySEAid) {
            defaultConfig.cardlist.list.add(HomeConfigModel.createManageItem(context.getString(R.string.cardtype_bus), "", "", 3, 1));
        }
        defaultConfig.cardlist.list.add(HomeConfigModel.createManageItem(context.getString(R.string.cardtype_buscode), "", "", 4, 6));
        if (EntranceCardUtil.isEntranceCardSupported()) {
            defaultConfig.cardlist.list.add(HomeConfigModel.createManageItem(context.getString(R.string.cardtype_entrance), "", "", 5, 4));
        }
    }

    private static void initSpServices(Context context, HomeConfigModel defaultConfig) {
        defaultConfig.spserver = new ServerList();
        defaultConfig.spserver.column = 2;
        defaultConfig.spserver.title = "其他服务";
        // Double-brace initialisation creates an anonymous ArrayList subclass that holds the one
        // item.
        defaultConfig.spserver.list = new ArrayList<ListItem>(){{
            add(HomeConfigModel.createSpServiceItem("手机充值", "话费流量，随用随充", "", "", "com.meizu.intent.action.TO_BUY_GLOBAL_DATA", "2130837856", 0));
        }};
    }

    @Override
    public String toString() {
        return "HomeConfigModel{" +
                "tab=" + tab +
                ", cardlist=" + cardlist +
                ", spserver=" + spserver +
                '}';
    }

    /**
     * Tab items link to the card list by card class, and manage items link by card type. Both set
     * showtips to false and localFake to true.
     */
    private static ListItem createTabItem(String name, String summary, String iconUrl, int order, int cardClass) {
        return new ListItem(name, summary, iconUrl, order, ListItem.ACTION_CARDLIST_WITH_CARDCLASS + cardClass, false, true);
    }
    private static ListItem createManageItem(String name, String summary, String iconUrl, int order, int cardType) {
        return new ListItem(name, summary, iconUrl, order, ListItem.ACTION_MANAGE_WITH_TYPE + cardType, false, true);
    }
    private static ListItem createSpServiceItem(String name, String summary,
                                                String scheme,  String host,  String path, String iconRes, int order) {
        // builds an intent:// action from the given parts
        StringBuffer url = new StringBuffer();
        if(!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host)){
            url.append("intent://").append(scheme).append("/").append(host);
            if(!TextUtils.isEmpty(path)){
                url.append("/").append(path);
            }
        }
        else{
            url.append("intent://").append(path);
        }
        return new ListItem(name, summary, iconRes, order, url.toString(), false, true);
    }
}
