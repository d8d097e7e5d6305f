/*
 * Holds the home screen's ordered list of typed sections and builds placeholder sections for it.
 * The static fake builders each append one HomeTypeDataModel (header, tab bar, banner, notice,
 * service grid, free layout, compo block, card-manage grid) to a list they share. fakeData picks
 * which builders run, based on DebugFlags.DEBUG, and fake() wraps the result in a new instance.
 * checkServicesAvailability() then prunes and patches an instance's sections against
 * service-control flags, device support and region, while getData, getHeader and getTab find
 * sections by their type string. The static counters count and unionCnt persist across calls, so
 * successive fake builds come out with different layouts.
 */
package com.meizu.mznfcpay.homepage.model;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.util.CardUtils;

import cardclass.CardClassDefaults;

import cardmanage.CardManageUtils;

import cardtype.CardTypeChecker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.cardlist.AddCardListActivity;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.common.util.ResourceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import servicectrl.ServiceCtrlManager;
import servicectrl.ServiceCtrlPrefs;

import tracker.ActionTracker;

@Keep
public class HomeDataModel extends BaseConfigModel {
    private static final String TAG = "HomeDataModel";
    /**
     * Shared by every fake build. fakeServices increments it once per call, while fakeBannerSTD
     * and fakePromotions read its parity. fakeData runs fakeServices before those two, so within
     * one build they see the value after the increment: with a starting value of 0, services gets
     * 9 items and the other two see 1, which is odd.
     */
    private static int count = 0;
    /**
     * How many union-area items the next fakeUnions call emits. It cycles 2, 3, … 9 and then wraps
     * back to 2, never going beyond the nine labels that fakeUnions has.
     */
    static int unionCnt = 2;
    /**
     * Sections in display order. It may be null: getData, checkServicesAvailability and isEmpty
     * all tolerate that.
     */
    public ArrayList<HomeTypeDataModel> typeDataModels;

    /**
     * Builds a fresh instance whose sections come from fakeData. When debug logging is on, it also
     * dumps each section to the log as JSON.
     */
    public static HomeDataModel fake() {
        log.Logger2.info(TAG, "fake()...");
        HomeDataModel model = new HomeDataModel();
        model.typeDataModels = new ArrayList<>();
        fakeData(model.typeDataModels);
        for (HomeTypeDataModel typeDataModel : model.typeDataModels) {
            // The anonymous TypeToken subclass captures HomeTypeDataModel as a runtime Type for
            // Gson. It is rebuilt on every pass, but the type it yields is the same each time.
            Type type = new TypeToken<HomeTypeDataModel>() {
            }.getType();
            // The check sits before the Gson call, so the JSON string is only built when the
            // logger would print it.
            if (log.Logger2.DEBUG) {
                log.Logger2.debug(TAG, "fake " + typeDataModel.type + ">>>>>" + new Gson().toJson(typeDataModel, type));
            }
        }
        return model;
    }

    //banner
    private static void fakeBanner(ArrayList<HomeTypeDataModel> data) {
        // Two-item banner with interval 3000. fakeGuideline builds a section of the same "banner"
        // type with interval 0, and checkServicesAvailability later gives every "banner" section
        // func_id 3.
        HomeTypeDataModel volutionDataModel = new HomeTypeDataModel();
        volutionDataModel.type = "banner";
        volutionDataModel.items = new ArrayList<>();
        volutionDataModel.interval = 3000;
        // The variable is declared as IItem, so adding it needs the raw ArrayList cast below. The
        // object is still a HomeTypeDataModel.Item, and later code iterates the list as Item.
        IItem adItem_1 = new HomeTypeDataModel.Item();
        adItem_1.height = 200;
        adItem_1.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_banner_1);
        adItem_1.action = "";
        ((ArrayList) volutionDataModel.items).add(adItem_1);

        IItem adItem_2 = new HomeTypeDataModel.Item();
        adItem_2.height = 200;
        adItem_2.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_banner_2);
        adItem_2.action = "";
        ((ArrayList) volutionDataModel.items).add(adItem_2);

        data.add(volutionDataModel);
    }

    //banner_std
    private static void fakeBannerSTD(ArrayList<HomeTypeDataModel> data) {
        HomeTypeDataModel mTypeDataModelBannerStd = new HomeTypeDataModel();
        mTypeDataModelBannerStd.type = "banner_std";
        mTypeDataModelBannerStd.items = new ArrayList<>();
        mTypeDataModelBannerStd.title = "";

        // A More object is always attached to the section. Its text and action are only assigned
        // when count is even; otherwise they keep whatever defaults More has.
        HomeTypeDataModel.More more = new HomeTypeDataModel.More();
        mTypeDataModelBannerStd.more = more;
        if (count % 2 == 0) {
            more.text = "";
            more.action = "";
        }

        // Both items share the same height of 721 and differ only in their icon.
        HomeTypeDataModel.Item itemBannerStd1 = new HomeTypeDataModel.Item();
        itemBannerStd1.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_banner_std_1);
        itemBannerStd1.action = "";
        itemBannerStd1.height = 721;
        ((ArrayList) mTypeDataModelBannerStd.items).add(itemBannerStd1);

        HomeTypeDataModel.Item itemBannerStd2 = new HomeTypeDataModel.Item();
        itemBannerStd2.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_banner_std_2);
        itemBannerStd2.action = "";
        itemBannerStd2.height = 721;
        ((ArrayList) mTypeDataModelBannerStd.items).add(itemBannerStd2);

        data.add(mTypeDataModelBannerStd);
    }

    private static void fakeBenefit(ArrayList<HomeTypeDataModel> data) {
        // func_id 6 ties this whole section to function 6: the final filter in
        // checkServicesAvailability drops the section when that function is disabled.
        HomeTypeDataModel model = new HomeTypeDataModel();
        model.func_id = 6;
        model.type = "list";
        model.title = "";
        model.items = new ArrayList<>();
        {
            HomeTypeDataModel.Item item = new HomeTypeDataModel.Item();
            item.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_benefit_1);
            item.texts = new String[]{"爱奇艺会员月卡",
                    "看片神器，追剧无忧"};
            item.action = "";
            // Only the first item carries a promo tag, sized 90 by 36. The other two leave
            // promoTag unset.
            item.promoTag = new HomeTypeDataModel.Item.PromoTag();
            item.promoTag.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_promo_tag);
            item.promoTag.width = 90;
            item.promoTag.height = 36;
            HomeTypeDataModel.Item.Button button = new HomeTypeDataModel.Item.Button();
            item.button = button;
            button.text = "";
            button.bgColor = "";
            button.textColor = "";
            item.height = 198;
            model.items.add(item);
        }
        {
            HomeTypeDataModel.Item item = new HomeTypeDataModel.Item();
            item.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_benefit_2);
            item.texts = new String[]{"",
                    "海量音乐，天天畅听"};
            item.action = "";
            HomeTypeDataModel.Item.Button button = new HomeTypeDataModel.Item.Button();
            item.button = button;
            button.text = "";
            button.bgColor = "";
            button.textColor = "";
            item.height = 198;
            model.items.add(item);
        }
        {
            HomeTypeDataModel.Item item = new HomeTypeDataModel.Item();
            item.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_benefit_3);
            item.texts = new String[]{"",
                    ""};
            item.action = "";
            HomeTypeDataModel.Item.Button button = new HomeTypeDataModel.Item.Button();
            item.button = button;
            button.text = "";
            button.bgColor = "";
            button.textColor = "";
            item.height = 198;
            model.items.add(item);
        }
        data.add(model);
    }

    //free
    private static void fakeBenefit2(ArrayList<HomeTypeDataModel> data) {
        // A vertical "free" layout with three equal items of 310 by 450, placed in columns 0, 1
        // and 2.
        HomeTypeDataModel mTypeDataModelBannerStd = new HomeTypeDataModel();
        mTypeDataModelBannerStd.type = "free";
        mTypeDataModelBannerStd.title = "";
        mTypeDataModelBannerStd.orientation = "vertical";
        mTypeDataModelBannerStd.items = new ArrayList<>();

        HomeTypeDataModel.Item itemBannerStd1 = new HomeTypeDataModel.Item();
        itemBannerStd1.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_free_item);
        itemBannerStd1.action = "";
        itemBannerStd1.column = 0;
        itemBannerStd1.height = 450;
        itemBannerStd1.width = 310;
        mTypeDataModelBannerStd.items.add(itemBannerStd1);

        HomeTypeDataModel.Item itemBannerStd3 = new HomeTypeDataModel.Item();
        itemBannerStd3.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_free_item);
        itemBannerStd3.action = "";
        itemBannerStd3.column = 1;
        itemBannerStd3.height = 450;
        itemBannerStd3.width = 310;
        mTypeDataModelBannerStd.items.add(itemBannerStd3);

        HomeTypeDataModel.Item itemBannerStd2 = new HomeTypeDataModel.Item();
        itemBannerStd2.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_free_item);
        itemBannerStd2.action = "";
        itemBannerStd2.column = 2;
        itemBannerStd2.height = 450;
        itemBannerStd2.width = 310;
        mTypeDataModelBannerStd.items.add(itemBannerStd2);

        data.add(mTypeDataModelBannerStd);
    }

    //card_manage
    private static void fakeCardManage(ArrayList<HomeTypeDataModel> data) {
        // Goes through the public builder, so the debug and release paths in fakeData get an
        // identical card-manage section.
        HomeTypeDataModel model = fakeCardManageItems();
        data.add(model);
    }

    /**
     * Public, so it can be used outside fakeData. It returns a card-manage section whose type is
     * the empty string. checkServicesAvailability finds such sections with getData(""), so this
     * grid, fakeUnions and fakeUnionPlusDebugArea, which also use "", are all handled as
     * card-manage candidates. The more-link action is the class name of AddCardListActivity.
     */
    public static HomeTypeDataModel fakeCardManageItems() {
        HomeTypeDataModel model = new HomeTypeDataModel();
        model.title = "";
        model.type = "";
        model.columns = 2;
        model.more = new HomeTypeDataModel.More();
        model.more.text = "";
        model.more.action = AddCardListActivity.class.getName();
        model.items = new ArrayList<>();

        // Three parallel arrays read at the same index. The loop runs texts.length times, which is
        // 8, so iconIds and actions must each keep at least 8 entries in matching order.
        int[] iconIds = new int[]{
                R.drawable.ic_cardtype_bank,
                R.drawable.ic_cardtype_bus,
                R.drawable.ic_cardtype_paycode,
                R.drawable.ic_cardtype_buscode,
                R.drawable.ic_cardtype_entrance,
                R.drawable.ic_card_type_logo,
                R.drawable.ic_card_type_logo,
                R.mipmap.home_card_manage_dcep_store
        };

        String[] texts = new String[]{
                "",
                "",
                "",
                "",
                "",
                "",
                "",
               ""
        };
        // Each action names a target activity and carries a card_type query parameter, and some
        // also carry a mode.
        String[] actions = new String[]{"activity://com.meizu.mznfcpay.cardlist.ManageCardsActivity?card_type=0",
                "activity://com.meizu.mznfcpay.cardlist.ManageCardsActivity?card_type=1",
                "activity://com.meizu.mznfcpay.cardlist.AddCardActivity?card_type=3&mode=2",
                "activity://com.meizu.mznfcpay.cardlist.ManageCardsActivity?card_type=6",
                "activity://com.meizu.mznfcpay.cardlist.ManageCardsActivity?card_type=4",
                "activity://com.meizu.mznfcpay.cardlist.AddCardActivity?card_type=51&mode=2",
                "activity://com.meizu.mznfcpay.cardlist.ManageCardsActivity?card_type=52",
                "activity://com.meizu.mznfcpay.cardlist.ManageCardsActivity?card_type=60"
};

        for (int i = 0; i < texts.length; i++) {
            IItem item = new HomeTypeDataModel.Item();
            item.icon = ResourceUtils.getResourceUri(iconIds[i]);
            item.text = texts[i];
            item.action = actions[i];
            // 189 matches the starting value of deafultHeight in checkServicesAvailability, which
            // copies item heights onto the entries it appends.
            item.height = 189;
            ((ArrayList) model.items).add(item);
        }

        return model;
    }

    /**
     * The header and the tab bar are always added first. The order of the calls is the display
     * order, and it also decides which value of count each count-reading builder sees.
     */
    private static void fakeData(ArrayList<HomeTypeDataModel> data) {

        fakeHeader(data);

        fakeTab(data, null);

        // In a debug build every section type is generated. Otherwise only the card-manage grid
        // follows the header and the tab bar.
        if (DebugFlags.DEBUG) {

            fakeBanner(data);

            fakeNotices(data);

            fakeCardManage(data);

            fakeUnions(data);

            fakeServices(data);

            fakePromotions(data);

            fakeBenefit(data);

            fakeMoneyBorrow(data);

            fakeBannerSTD(data);

            fakeGuideline(data);

            fakePromotions2(data);
            fakeBenefit2(data);
        } else {
            fakeCardManage(data);
        }

    }

    //config
    public static ServiceConfigModel[] fakeFuncCtrlModel() {
        // Parallel single-entry arrays: text, function code 100, status 0 and action type 1. The
        // result array is sized by texts.length, so the other arrays must be at least that long.
        String[] texts = new String[]{"FIELD_ON_LAUNCH"};
        int[] funcCodes = new int[]{100};
        int[] funcStatus = new int[]{0};
        int[] actionTypes = new int[]{1};
        ServiceConfigModel[] funcCtrlModels = new ServiceConfigModel[texts.length];
        for (int i = 0; i < funcCtrlModels.length; i++) {
            // Each entry is created through ServiceConfigModel.obtain with the values taken from
            // the same index of every array.
            funcCtrlModels[i] = ServiceConfigModel.obtain(texts[i], funcCodes[i], funcStatus[i], actionTypes[i]);
        }
        return funcCtrlModels;
    }

    //guideline
    private static void fakeGuideline(ArrayList<HomeTypeDataModel> data) {
        // Typed "banner", so checkServicesAvailability assigns it func_id 3 just like fakeBanner's
        // section. It holds a single item, and its interval is 0.
        HomeTypeDataModel volutionDataModel = new HomeTypeDataModel();
        volutionDataModel.type = "banner";
        volutionDataModel.title = "";
        volutionDataModel.interval = 0;
        volutionDataModel.items = new ArrayList<>();
        IItem adItem_1 = new HomeTypeDataModel.Item();
        adItem_1.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_guideline);
        adItem_1.action = "";
        ((ArrayList) volutionDataModel.items).add(adItem_1);

        data.add(volutionDataModel);
    }

    //header
    private static void fakeHeader(ArrayList<HomeTypeDataModel> data) {
        HomeTypeDataModel header = new HomeTypeDataModel();
        header.type = "header";
        header.background = new HomeTypeDataModel.Background();
        // nextInt(100) % 2 == 0 gives about an even chance. The draw happens in every build, but
        // it only takes effect when DebugFlags.DEBUG is also set.
        boolean animatable = new Random().nextInt(100) % 2 == 0;
        if (DebugFlags.DEBUG && animatable) {
            // Animated branch: the background comes from a raw resource with animatable set to 1,
            // and the header gets a single item with an empty action. imageHeight is 999.
            header.background.image = ResourceUtils.getResourceUri(R.raw.home_header_animated_bg);
            header.background.animatable = 1;
            HomeTypeDataModel.Item item = new HomeTypeDataModel.Item();
            item.action = "";
            header.items = new ArrayList<>();
            header.items.add(item);
            header.background.imageHeight = 999;
        } else {
            // Static branch: a mipmap background with imageHeight 588. header.items stays unset.
            header.background.image = ResourceUtils.getResourceUri(R.mipmap.home_header_default_bg);
            header.background.imageHeight = 588;
        }
        data.add(header);
    }

    //compo
    private static void fakeMoneyBorrow(ArrayList<HomeTypeDataModel> data) {
        // A "compo" section with func_id 4, made of one item 689 high. That item has one left
        // element and five middle elements stacked under it.
        HomeTypeDataModel itemModel = new HomeTypeDataModel();
        itemModel.func_id = 4;
        itemModel.type = "compo";
        itemModel.title = "";
        itemModel.more = new HomeTypeDataModel.More();
        itemModel.more.text = "";
        itemModel.more.action = "";

        itemModel.items = new ArrayList<>();
        {
            HomeTypeDataModel.Item item = new HomeTypeDataModel.Item();
            item.height = 689;
            item.leftElements = new HomeTypeDataModel.Item.Element[1];
            item.leftElements[0] = new HomeTypeDataModel.Item.Element();
            item.leftElements[0].text = "";
            item.leftElements[0].textColor = "";
            item.leftElements[0].textSizePx = 36;

            // Four drawable slots with eight size slots, two per drawable. Only drawable 0 is
            // filled, and it gets 48 in size slots 0 and 1.
            item.leftElements[0].textDrawables = new String[4];
            item.leftElements[0].textDrawableSizes = new int[8];

            item.leftElements[0].textDrawables[0] = ResourceUtils.getResourceUri(R.mipmap.home_fake_borrow_icon);
            item.leftElements[0].textDrawableSizes[0] = 48;
            item.leftElements[0].textDrawableSizes[1] = 48;
            item.middleElements = new HomeTypeDataModel.Item.Element[5];
            item.middleElements[0] = new HomeTypeDataModel.Item.Element();
            // Four margin slots, of which only index 1 is set, here to 60. The other slots stay 0.
            // Elements 2, 3 and 4 follow the same pattern with 24, 54 and 33.
            item.middleElements[0].marginsPx = new int[4];
            item.middleElements[0].marginsPx[1] = 60;
            item.middleElements[0].text = "最高可借额度";
            item.middleElements[0].textColor = "";
            item.middleElements[0].textSizePx = 36;

            item.middleElements[1] = new HomeTypeDataModel.Item.Element();
            item.middleElements[1].text = "";
            item.middleElements[1].textColor = "";
            item.middleElements[1].textSizePx = 120;
            item.middleElements[1].textFont = "bold";

            item.middleElements[2] = new HomeTypeDataModel.Item.Element();
            item.middleElements[2].marginsPx = new int[4];
            item.middleElements[2].marginsPx[1] = 24;
            item.middleElements[2].text = "日利率最低0.02% ｜ 最快3分钟到账";
            item.middleElements[2].textColor = "";
            item.middleElements[2].textSizePx = 36;

            item.middleElements[3] = new HomeTypeDataModel.Item.Element();
            item.middleElements[3].marginsPx = new int[4];
            item.middleElements[3].marginsPx[1] = 54;
            item.middleElements[3].icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_borrow_progress);

            item.middleElements[4] = new HomeTypeDataModel.Item.Element();
            item.middleElements[4].marginsPx = new int[4];
            item.middleElements[4].marginsPx[1] = 33;
            item.middleElements[4].text = "珠海已有1340人申请";
            // The highlight value is a substring of this element's text, "1340" inside the
            // sentence above it.
            item.middleElements[4].textBgHighlightNumber = "1340";
            item.middleElements[4].textColor = "";
            item.middleElements[4].textSizePx = 36;

            item.action = "";
            itemModel.items.add(item);
        }

        data.add(itemModel);
    }

    //notice
    public static void fakeNotices(ArrayList<HomeTypeDataModel> data) {
        // The random draw picks one of four layouts. 3 adds no notice section at all. 0 gives one
        // item. 1 adds a second item, and 2 adds a different second item that has no action.
        int i = new Random().nextInt(4);
        if (i == 3) {
            return;
        }
        HomeTypeDataModel noticesDataModel = new HomeTypeDataModel();
        noticesDataModel.type = "notice";
        // Interval 2000 for this notice rotation, against 3000 for fakeBanner.
        noticesDataModel.interval = 2000;
        noticesDataModel.items = new ArrayList<>();

        HomeTypeDataModel.Item noticeItem1 = new HomeTypeDataModel.Item();
        noticeItem1.text = "武汉一卡通 12月12日23：00 ～ 12月13日02:00 维护中";
        noticeItem1.textColor = "";
        noticeItem1.action = "";
        noticeItem1.icon = ResourceUtils.getResourceUri(R.drawable.home_fake_notice_icon);
        noticeItem1.iconWidth = 54;
        noticeItem1.iconHeight = 54;
        ((ArrayList) noticesDataModel.items).add(noticeItem1);

        if (i == 1) {
            HomeTypeDataModel.Item noticeItem2 = new HomeTypeDataModel.Item();
            noticeItem2.text = "江苏交通一卡通-苏州 维护中";
            noticeItem2.action = "";
            noticeItem2.icon = ResourceUtils.getResourceUri(R.drawable.home_fake_notice_icon);
            noticeItem2.iconWidth = 54;
            noticeItem2.iconHeight = 54;
            ((ArrayList) noticesDataModel.items).add(noticeItem2);
        } else if (i == 2) {
            HomeTypeDataModel.Item noticeItem4 = new HomeTypeDataModel.Item();
            noticeItem4.text = "";
            noticeItem4.icon = ResourceUtils.getResourceUri(R.drawable.home_fake_notice_icon);
            noticeItem4.iconWidth = 54;
            noticeItem4.iconHeight = 54;
            ((ArrayList) noticesDataModel.items).add(noticeItem4);
        }

        data.add(noticesDataModel);
    }

    //free
    private static void fakePromotions(ArrayList<HomeTypeDataModel> data) {
        HomeTypeDataModel activityDataModel = new HomeTypeDataModel();
        // func_id 5 ties this section to function 5 in the final filter of
        // checkServicesAvailability. The layout depends on the parity of count.
        activityDataModel.func_id = 5;
        activityDataModel.type = "free";
        activityDataModel.title = "";
        activityDataModel.orientation = "horizontal";
        activityDataModel.items = new ArrayList<>();
        int column = 0;
        // The post-increments set the columns. With an even count there is one tall 480x515 item
        // in column 0, then two 477x250 items, both in column 1. With an odd count, items five and
        // four share column 0, and items two and three share column 1. In both cases column ends
        // at 2.
        if (count % 2 == 0) {
            HomeTypeDataModel.Item activityItem1 = new HomeTypeDataModel.Item();
            activityItem1.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_activity_1);
            activityItem1.action = "";
            activityItem1.column = column++;
            activityItem1.width = 480;
            activityItem1.height = 515;
            activityDataModel.items.add(activityItem1);
        } else {
            HomeTypeDataModel.Item activityItem5 = new HomeTypeDataModel.Item();
            activityItem5.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_activity_3);
            activityItem5.action = "";
            activityItem5.column = column;
            activityItem5.width = 477;
            activityItem5.height = 250;
            activityDataModel.items.add(activityItem5);

            HomeTypeDataModel.Item activityItem4 = new HomeTypeDataModel.Item();
            activityItem4.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_activity_2);
            activityItem4.action = "";
            activityItem4.column = column++;
            activityItem4.width = 477;
            activityItem4.height = 250;
            activityDataModel.items.add(activityItem4);
        }

        HomeTypeDataModel.Item activityItem2 = new HomeTypeDataModel.Item();
        activityItem2.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_activity_2);
        activityItem2.action = "";
        activityItem2.column = column;
        activityItem2.width = 477;
        activityItem2.height = 250;
        activityDataModel.items.add(activityItem2);

        HomeTypeDataModel.Item activityItem3 = new HomeTypeDataModel.Item();
        activityItem3.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_activity_3);
        activityItem3.action = "";
        activityItem3.column = column++;
        activityItem3.width = 477;
        activityItem3.height = 250;
        activityDataModel.items.add(activityItem3);

        data.add(activityDataModel);
    }

    //free
    private static void fakePromotions2(ArrayList<HomeTypeDataModel> data) {
        HomeTypeDataModel activityDataModel = new HomeTypeDataModel();
        activityDataModel.type = "free";
        activityDataModel.title = "";
        activityDataModel.orientation = "vertical";
        activityDataModel.items = new ArrayList<>();
        // Rows advance by post-increment. The trace is: two 510-wide items in row 0, one 1050-wide
        // item in row 1, then three 336-wide items in row 2, leaving row at 3.
        int row = 0;
        {
            HomeTypeDataModel.Item activityItem5 = new HomeTypeDataModel.Item();
            activityItem5.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_free_item);
            activityItem5.action = "";
            activityItem5.row = row;
            activityItem5.height = 250;
            activityItem5.width = 510;
            activityDataModel.items.add(activityItem5);

            HomeTypeDataModel.Item activityItem4 = new HomeTypeDataModel.Item();
            activityItem4.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_free_item);
            activityItem4.action = "";
            activityItem4.row = row++;
            activityItem4.height = 250;
            activityItem4.width = 510;
            activityDataModel.items.add(activityItem4);
        }

        {
            HomeTypeDataModel.Item activityItem2 = new HomeTypeDataModel.Item();
            activityItem2.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_banner_1);
            activityItem2.action = "";
            activityItem2.row = row++;
            activityItem2.height = 350;
            activityItem2.width = 1050;
            activityDataModel.items.add(activityItem2);
        }


        {
            HomeTypeDataModel.Item activityItem3 = new HomeTypeDataModel.Item();
            activityItem3.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_free_item);
            activityItem3.action = "";
            activityItem3.row = row;
            activityItem3.height = 250;
            activityItem3.width = 336;
            activityDataModel.items.add(activityItem3);

            HomeTypeDataModel.Item activityItem1 = new HomeTypeDataModel.Item();
            activityItem1.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_free_item);
            activityItem1.action = "";
            activityItem1.row = row;
            activityItem1.height = 250;
            activityItem1.width = 336;
            activityDataModel.items.add(activityItem1);

            HomeTypeDataModel.Item activityItem2 = new HomeTypeDataModel.Item();
            activityItem2.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_free_item);
            activityItem2.action = "";
            activityItem2.row = row++;
            activityItem2.height = 250;
            activityItem2.width = 336;
            activityDataModel.items.add(activityItem2);
        }

        data.add(activityDataModel);
    }

    //service
    private static void fakeServices(ArrayList<HomeTypeDataModel> data) {

        HomeTypeDataModel serviceDataModel = new HomeTypeDataModel();
        serviceDataModel.title = "";
        serviceDataModel.type = "service";
        // force_show_count is 8 and the grid uses four columns. The number of items built depends
        // on count, as set below.
        serviceDataModel.force_show_count = 8;
        serviceDataModel.columns = 4;
        serviceDataModel.items = new ArrayList<>();

        // Nine icons and nine labels, which matches the largest size chosen below. Because of
        // that, iconIds[i] and texts[i] stay in range for every case.
        int[] iconIds = new int[]{
                R.mipmap.home_fake_service_1,
                R.mipmap.home_fake_service_2,
                R.mipmap.home_fake_service_3,
                R.mipmap.home_fake_service_4,
                R.mipmap.home_fake_service_5,
                R.mipmap.home_fake_service_6,
                R.mipmap.home_fake_service_7,
                R.mipmap.home_fake_service_8,
                R.mipmap.home_fake_service_9
        };

        String[] texts = new String[]{
                "",
                "",
                "",
                "",
                   "",
               "",
               "",
               "",
               "",
};
        int size = 8;
        // count % 4 selects 9, 8, 6 or 4 items. For example, count 2 gives 6 items and leaves
        // count at 3, so the next call builds 4 items.
        if (count % 4 == 0) {
            size = 9;
        } else if (count % 4 == 1) {
            size = 8;
        } else if (count % 4 == 2) {
            size = 6;
        } else {
            size = 4;
        }
        // The increment comes after size has been chosen. Builders that run later in the same
        // fakeData pass therefore see the new value.
        count++;
        for (int i = 0; i < size; i++) {
            HomeTypeDataModel.Item serviceItem = new HomeTypeDataModel.Item();
            serviceItem.icon = ResourceUtils.getResourceUri(iconIds[i]);
            serviceItem.text = texts[i];
            serviceItem.action = "";
            serviceItem.height = 184;
            ((ArrayList) serviceDataModel.items).add(serviceItem);
        }
        data.add(serviceDataModel);
    }

    //config
    public static ServiceConfigModel[] fakeServicesCtrlModel() {
        // Seven parallel entries: function codes 1 to 6 and 11, all with status 1 and action type
        // 1.
        String[] texts = new String[]{
                "",
                "",
                "",
                "",
                 "",
             "",
             ""
};

        int[] funcCodes = new int[]{1, 2, 3, 4, 5, 6, 11};
        int[] funcStatus = new int[]{1, 1, 1, 1, 1, 1, 1};
        int[] actionTypes = new int[]{1, 1, 1, 1, 1, 1, 1};
        // This local shadows the static count. Only the first 2 entries (codes 1 and 2) are built
        // normally, while a debug build uses all 7.
        int count = 2;
        if (DebugFlags.DEBUG) {
            count = 7;
        }
        ServiceConfigModel[] funcCtrlModels = new ServiceConfigModel[count];
        for (int i = 0; i < funcCtrlModels.length; i++) {
            funcCtrlModels[i] = ServiceConfigModel.obtain(texts[i], funcCodes[i], funcStatus[i], actionTypes[i]);
        }
        return funcCtrlModels;
    }

    //tab
    private static void fakeTab(ArrayList<HomeTypeDataModel> data, HomeTypeDataModel model) {
        // When a model is passed in, it is reused, so the section object keeps its place in the
        // list. Its type is reset, and items is replaced with a new list of three tabs.
        if (model == null) {
            model = new HomeTypeDataModel();
        }
        model.type = "top_tab";
        model.items = new ArrayList<>();
        HomeTypeDataModel.Item item1 = new HomeTypeDataModel.Item();
        item1.action = "";
        item1.icon = ResourceUtils.getResourceUri(R.drawable.home_tab_icon_transport);
        item1.smallIcon = ResourceUtils.getResourceUri(R.mipmap.home_tab_small_transport);
        // Height and icon sizes are -1 on every tab. Only the icon, the small icon and the label
        // text differ between the tabs.
        item1.height = -1;
        item1.iconHeight = -1;
        item1.iconWidth = -1;
        item1.tag = "";
        item1.text = MeizuPayApp.getAppString(R.string.home_tab_transport);
        model.items.add(item1);

        HomeTypeDataModel.Item item2 = new HomeTypeDataModel.Item();
        item2.action = "";
        item2.icon = ResourceUtils.getResourceUri(R.drawable.home_tab_icon_union);
        item2.smallIcon = ResourceUtils.getResourceUri(R.mipmap.home_tab_small_union);
        item2.height = -1;
        item2.iconHeight = -1;
        item2.iconWidth = -1;
        item2.tag = "";
        item2.text = MeizuPayApp.getAppString(R.string.home_tab_union);
        model.items.add(item2);

        HomeTypeDataModel.Item item3 = new HomeTypeDataModel.Item();
        item3.action = "";
        item3.icon = ResourceUtils.getResourceUri(R.drawable.home_tab_icon_car_key);
        item3.smallIcon = ResourceUtils.getResourceUri(R.mipmap.home_tab_small_car_key);
        item3.height = -1;
        item3.iconHeight = -1;
        item3.iconWidth = -1;
        item3.tag = "";
        item3.text = MeizuPayApp.getAppString(R.string.home_tab_car_key);
        model.items.add(item3);

        // The add is skipped when the list already holds this model. That is the case when
        // checkServicesAvailability passes in its existing tab to rebuild it.
        if (!data.contains(model)) {
            data.add(model);
        }
    }

    //union plus debug area
    public static HomeTypeDataModel fakeUnionPlusDebugArea(HomeTypeDataModel model) {
        // With a null model, this creates an empty-typed section with three columns and returns it
        // for the caller to add. Otherwise it appends three items to the given section and returns
        // that same object.
        if (model == null) {
            model = new HomeTypeDataModel();
            model.title = "";
            model.type = "";
            model.columns = 3;
            model.items = new ArrayList<>();
        }
        int[] iconIds = new int[]{
                R.mipmap.home_fake_union_plus,
                R.mipmap.home_fake_union_plus,
                R.mipmap.home_fake_union_plus
        };
        String[] texts = new String[]{
                "",
                "",
                ""
        };
        // The time is read once, so all three actions end with the same timestamp.
        String time = String.valueOf(System.currentTimeMillis());
        // Each action takes a shared deep-link prefix and fills %1$s with a target base and %2$s
        // with the timestamp, producing three variants that differ only in their target.
        String[] actions = new String[]{
                String.format("meizupay://app/target?func_id=6&card_type=1112&action=union_plus&check_union_user=1&target=%1$s%2$s", "http://203.0.113.10:10014/home/index?source_code=000005&in_times=", time),
                String.format("meizupay://app/target?func_id=6&card_type=1112&action=union_plus&check_union_user=1&target=%1$s%2$s", "https://mobilepaybeta.95516.com/home/index?source_code=000005&in_time=", time),
                String.format("meizupay://app/target?func_id=6&card_type=1112&action=union_plus&check_union_user=1&target=%1$s%2$s", "https://mobilepay.95516.com/home/index.html?source_code=000005&in_times=", time)
        };
        // This writes the preference key_servicectrl_6 as true on every call, before any item is
        // added, whether or not a model was passed in.
        ServiceCtrlPrefs.putBoolean("key_servicectrl_6", true);
        for (int i = 0; i < iconIds.length; i++) {
            IItem item = new HomeTypeDataModel.Item();
            item.icon = ResourceUtils.getResourceUri(iconIds[i]);
            item.text = texts[i];
            item.action = actions[i];
            item.height = 189;
            ((ArrayList) model.items).add(item);
        }
        return model;
    }

    //area
    private static void fakeUnions(ArrayList<HomeTypeDataModel> data) {
        // An empty-typed section, so checkServicesAvailability treats it as a card-manage
        // candidate. It holds unionCnt items, each tagged VIT_Union_Area.
        HomeTypeDataModel model = new HomeTypeDataModel();
        model.title = "";
        model.type = "";
        model.items = new ArrayList<>();
        String[] s = new String[]{
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
        };
        // s has nine labels, and unionCnt never exceeds 9, so s[i] stays in range.
        for (int i = 0; i < unionCnt; i++) {
            HomeTypeDataModel.Item item = new HomeTypeDataModel.Item();
            item.icon = ResourceUtils.getResourceUri(R.mipmap.home_fake_union_area);
            item.text = s[i];
            item.action = "";
            item.tag = "VIT_Union_Area";
            ((ArrayList) model.items).add(item);
        }
        // This advances the count for the next build. For example, 8 becomes 9, and 9 wraps to 2.
        if (unionCnt < 9) {
            unionCnt += 1;
        } else {
            unionCnt = 2;
        }

        data.add(model);
    }

    /**
     * Collects every section whose type matches, comparing with TextUtils.equals and skipping null
     * sections. The result is a new list, which is empty when typeDataModels is null. Removing
     * from it leaves the model unchanged, but the sections themselves are shared, so changing
     * their fields does change the model.
     */
    private List<HomeTypeDataModel> getData(String type) {
        List<HomeTypeDataModel> result = new ArrayList<>();
        if (this.typeDataModels != null) {
            for (HomeTypeDataModel dataModel : this.typeDataModels) {
                if (dataModel != null && TextUtils.equals(dataModel.type, type)) {
                    result.add(dataModel);
                }
            }
        }
        return result;
    }

    /**
     * Changes this instance in place and returns it for chaining. The steps run in order: fix up
     * the tab bar, prune and patch the card-manage sections, add the debug union-plus area, assign
     * func_ids to banner and service sections, and finally drop whatever the enabled-function
     * check rejects.
     */
    public HomeDataModel checkServicesAvailability() {
        if (this.typeDataModels == null) {
            return this;
        }

        // Car keys count as supported only when the device supports them and service control
        // reports them available.
        boolean isCardKeySupport = CarKeyUtils.isSupported() && ServiceCtrlManager.getInstance().isCarKeyAvailable();
        boolean isUnionEnable = ServiceCtrlManager.getInstance().isUnionEnabled();
        boolean isTransportEnable = ServiceCtrlManager.getInstance().isTransportEnabled();
        // Both tab-bar steps below are skipped on a domestic ROM.
        boolean bdomesticROM = DeviceUtils.isDomestic(MeizuPayApp.getContext());
        HomeTypeDataModel tab = getTab();
        // rebuild the tab bar unless it holds exactly one union, transport and car key tab
        if (isCardKeySupport && !bdomesticROM && tab != null) {
            boolean hasUnion = false;
            boolean hasTransport = false;
            boolean hasCarKey = false;
            // Each tab is classified by card type or by card class 7, 6 or 8. The else-if chain
            // counts an item under only the first category it matches.
            for (HomeTypeDataModel.Item item : tab.items) {
                if (CardTypeChecker.isUnionCard(item.getCardType()) || item.getCardClass() == 7) {
                    hasUnion = true;
                } else if (CardTypeChecker.isTransportCard(item.getCardType()) || item.getCardClass() == 6) {
                    hasTransport = true;
                } else if (CardTypeChecker.isCarKeyCard(item.getCardType()) || item.getCardClass() == 8) {
                    hasCarKey = true;
                }
            }
            // After the old list is cleared, fakeTab assigns a fresh three-item list to the same
            // tab object.
            if (!(tab.items.size() == 3 && hasTransport && hasCarKey && hasUnion)) {
                tab.items.clear();
                fakeTab(this.typeDataModels, tab);
            }
        }

        // removes only the first unavailable tab
        if (!bdomesticROM && tab != null && tab.items != null) {
            // Removal goes through the iterator so the loop can delete from the list it is
            // walking.
            Iterator<HomeTypeDataModel.Item> it = tab.items.iterator();
            while (it.hasNext()) {
                HomeTypeDataModel.Item item = it.next();
                // A tab is dropped when it is class 7 and union is disabled, or when it is class 8
                // and car keys are unsupported.
                if (!(isUnionEnable || (item.getCardClass() != 7))
                        || !(isCardKeySupport || (item.getCardClass() != 8))) {
                    it.remove();
                    log.Logger2.info(TAG, "checkServicesAvailability() remove tab " + CardClassDefaults.getClassName(item.getCardClass()));
                    break;
                }
            }
        }
        // The last item height seen across all card-manage sections. Entries appended further down
        // copy it, and it stays at 189 when no section has items.
        int deafultHeight = 189;
        HomeTypeDataModel cardManageModel = null;
        for (HomeTypeDataModel data : getData("")) {
            if (data != null && data.items != null) {
                boolean hasCardKey = false;
                boolean hasMainCard = false;
                for (Iterator<HomeTypeDataModel.Item> iterator = data.items.iterator(); iterator.hasNext(); ) {
                    HomeTypeDataModel.Item item = iterator.next();
                    // Every item is tracked before it is checked, so items removed just below are
                    // tracked as well.
                    ActionTracker.track(item.action);
                    deafultHeight = item.height;
                    int cardType = item.getCardType();
                    int cardClass = item.getCardClass();
                    // hasCardKey is set by a main card. hasMainCard is set by a default card, but
                    // only if no main card has come first in that section. The section that sets
                    // it becomes cardManageModel, and a later section can replace it.
                    if (!hasCardKey && CardTypeChecker.isMainCard(cardType)) {
                        hasCardKey = true;
                    }
                    if (!hasCardKey && !hasMainCard && CardTypeChecker.isDefaultCard(cardType)) {
                        hasMainCard = true;
                        cardManageModel = data;
                    }
                    // An item goes when it is not manageable, or when it is transport (type 3 or
                    // class 6) and transport is disabled, a car key and car keys are unsupported,
                    // or union (type 6 or class 7) and union is disabled.
                    if (!CardManageUtils.isManageable(item.getCardType())
                            || ((cardType == 3 || cardClass == 6) && !isTransportEnable)
                            || ((CardTypeChecker.isCarKeyCard(item.getCardType()) || cardClass == 8) && !isCardKeySupport)
                            || ((cardType == 6 || cardClass == 7) && !isUnionEnable)) {
                        iterator.remove();
                        log.Logger2.info(TAG, "checkServicesAvailability() remove cardManage " + item.text);
                    } else if (hasMainCard && !ServiceCtrlManager.getInstance().isFunctionEnabled(6)) {
                        iterator.remove();
                        log.Logger2.info(TAG, "checkServicesAvailability() remove union area " + item.text);
                    }
                }
                // Only sections that hold a main card get the extra car-key entry and the extra
                // store entry.
                if (hasCardKey) {
                    if (isCardKeySupport) {
                        boolean existCarKey = false;
                        for (HomeTypeDataModel.Item item : data.items) {
                            if (CardTypeChecker.isCarKeyCard(item.getCardType())) {
                                existCarKey = true;
                            }
                        }
                        // The car-key entry is appended only when car keys are supported and the
                        // section has no car-key card left after pruning.
                        if (!existCarKey) {
                            IItem item = new HomeTypeDataModel.Item();
                            item.icon = ResourceUtils.getResourceUri(R.mipmap.home_card_manage_car_key);
                            item.text = "";
                            item.tag = "";
                            item.height = deafultHeight;
                            item.action = "";
                            ((ArrayList) data.items).add(item);
                        }
                    }

                    if (CardUtils.isAppInStoreEnabled()) {
                        boolean hasStoreDebugApp = false;
                        String storeDebugAppAction = null;
                        for (HomeTypeDataModel.Item item : data.items) {
                            // Records the action of the last item with card type 60 in the
                            // section.
                            if (item.getCardType() == 60) {
                                hasStoreDebugApp = true;
                                storeDebugAppAction = item.action;
                            }
                        }
                        if (!hasStoreDebugApp) {
                            IItem item = new HomeTypeDataModel.Item();
                            item.icon = ResourceUtils.getResourceUri(R.mipmap.home_card_manage_dcep_store);
                            item.text = "";
                            item.tag = "";
                            item.height = deafultHeight;
                            // When the section has no type-60 item, the entry is appended with an
                            // empty action, but the query parameter is read from this fixed URI,
                            // so setAppInStore receives "1".
                            storeDebugAppAction = "activity://com.meizu.mznfcpay.cardlist.ManageCardsActivity?app_in_store=1&card_type=60";
                            item.action = "";
                            ((ArrayList) data.items).add(item);
                        }
                        if (storeDebugAppAction != null) {
                            // getQueryParameter returns null when the recorded action has no
                            // app_in_store parameter, so null is then passed to setAppInStore.
                            CardUtils.setAppInStore(Uri.parse(storeDebugAppAction).getQueryParameter("app_in_store"));
                        }
                    }

                }
            }
        }
        if (DebugFlags.DEBUG) {
            // When a default card was found, the three debug items go into that section in place.
            // Otherwise a new section is created and appended.
            HomeTypeDataModel out = fakeUnionPlusDebugArea(cardManageModel);
            if (cardManageModel == null) {
                this.typeDataModels.add(out);
            }
        }
        // These assignments override any earlier func_id, so the final filter below checks
        // function 3 for banner sections and function 4 for service sections.
        for (HomeTypeDataModel data : getData("banner")) {
            data.func_id = 3;
        }
        for (HomeTypeDataModel data : getData("service")) {
            data.func_id = 4;
        }
        // A section whose func_id is disabled is removed whole. In a section that stays, each item
        // whose own function id is disabled is removed. Null sections are skipped and stay in the
        // list.
        for (Iterator<HomeTypeDataModel> iterator = this.typeDataModels.iterator(); iterator.hasNext(); ) {
            HomeTypeDataModel typeData = iterator.next();
            if (typeData != null) {
                if (!ServiceCtrlManager.getInstance().isFunctionEnabled(typeData.func_id)) {
                    iterator.remove();
                    log.Logger2.info(TAG, "checkServicesAvailability() remove " + typeData.title);
                } else if (typeData.items != null) {
                    for (Iterator<HomeTypeDataModel.Item> itemIterator = typeData.items.iterator(); itemIterator.hasNext(); ) {
                        HomeTypeDataModel.Item item = itemIterator.next();
                        if (item != null && !ServiceCtrlManager.getInstance().isFunctionEnabled(item.getFunctionId())) {
                            itemIterator.remove();
                            log.Logger2.info(TAG, "checkServicesAvailability() remove " + item.text);
                        }
                    }
                }
            }
        }
        return this;
    }

    /**
     * The first "header" section, or null when there is none. getData never returns null, so only
     * the empty case matters here.
     */
    public HomeTypeDataModel getHeader() {
        List<HomeTypeDataModel> models = getData("header");
        return CollectionUtils.isEmpty(models) ? null : models.get(0);
    }

    /**
     * The first "top_tab" section, or null. checkServicesAvailability uses it to find the tab bar
     * it patches.
     */
    public HomeTypeDataModel getTab() {
        List<HomeTypeDataModel> models = getData("top_tab");
        return CollectionUtils.isEmpty(models) ? null : models.get(0);
    }

    /**
     * Delegates to CollectionUtils.isEmpty on the section list itself.
     */
    public boolean isEmpty() {
        return CollectionUtils.isEmpty(this.typeDataModels);
    }
}
