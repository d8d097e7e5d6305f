/*
 * Checks how links in the app's scheme are routed. open() resolves each URL the way the system
 * does, through the manifest's VIEW filter, and builds H5EntryActivity from it; next() then takes
 * the activity that routing started off Robolectric's record. Tests compare the started screen's
 * class or action and its extras with the URL's query, and check whether the entry finishes.
 * Preconditions are set per test: agreeing to the terms unlocks every route beyond the payment
 * SDK's, signing in unlocks the car key routes, and an EventBus subscriber catches the bank card
 * route, which starts no screen.
 */
package com.meizu.mznfcpay.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.usermix.view.UnionUserCheckActivity;
import com.meizu.mznfcpay.cardlist.AddCardActivity;
import com.meizu.mznfcpay.cardlist.AddCardListActivity;
import com.meizu.mznfcpay.cardlist.CardListInitParams;
import com.meizu.mznfcpay.carkey.ui.CarKeyRootActivity;
import com.meizu.mznfcpay.event.SelectBankCardResultEvent;
import com.meizu.mznfcpay.homepage.HomeActivity;
import com.meizu.mznfcpay.paymentsdk.PaymentSdkPayActivity;
import com.meizu.mznfcpay.settings.GoToLoginActivity;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import eventbus.EventBusHelper;
import pairing.CardKeyIntentFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * App URLs (meizupay://host/path?...) enter through H5EntryActivity, the activity the manifest
 * gives the VIEW filter for the scheme, or as a link in a web page, and H5RequestHandler opens the
 * screen the host and path name.
 */
@RunWith(RobolectricTestRunner.class)
public class H5RequestHandlerTest {

    /**
     * Assigned in setUp, so each test reads the application Robolectric built for it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void agreeToTerms() {
        // This is the flag checked for agreement to the terms. Without it only the payment SDK
        // links route, as the last tests show.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_PERMISSION_GRANTED", true).commit();
    }

    private void signIn() {
        // Adds an account of the type checked for sign-in, which the car key routes need.
        shadowOf(AccountManager.get(app)).addAccount(new Account("flyme-user", "com.meizu.account"));
    }

    /** Starts the entry the way the system does for a link: the VIEW intent resolved by the manifest. */
    private H5EntryActivity open(String url) {
        // BROWSABLE is added as it would be for a link, so resolution only finds activities whose
        // filter accepts links.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
        // The URL is the assertion message, so a link with no matching filter names itself in the
        // failure.
        assertNotNull(url, info);
        assertEquals(H5EntryActivity.class.getName(), info.activityInfo.name);
        // The intent is made explicit to the resolved class. Only create() runs, and by the end of
        // it routing has started its screen, which is all the tests need.
        view.setClassName(app, info.activityInfo.name);
        return Robolectric.buildActivity(H5EntryActivity.class, view).create().get();
    }

    private Intent next() {
        // Takes one started intent off Robolectric's record, or returns null when none is left.
        // Tests rely on the null to prove a link opened nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // Explicit intents are compared by class name and implicit ones by action, so a single
        // string covers both kinds of route.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void paymentSdkLinkOpensThePayPageForTheCaller() {
        // the SDK's routes run before the user has agreed to the terms
        H5EntryActivity entry = open("meizupay://paymentsdk/startpay?pkg=com.example.shop&tn=T-100&cardAttr=01");
        // Each query parameter of the link (pkg, tn and cardAttr) reappears as an extra of the
        // same name on the pay intent.
        Intent pay = next();
        assertEquals(PaymentSdkPayActivity.class.getName(), screen(pay));
        assertEquals("T-100", pay.getStringExtra("tn"));
        assertEquals("01", pay.getStringExtra("cardAttr"));
        assertEquals("com.example.shop", pay.getStringExtra("pkg"));
        // The entry finishes after handing off, so it never stays on screen.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void carKeyLinkAsksForSignInFirstThenOpensTheAddKeyScreen() {
        agreeToTerms();
        // The terms are agreed but there is no account, so the car key route sends the user to
        // sign in instead of to the key screen.
        open("meizupay://carkey/createdk?brand=1&from=DKF");
        assertEquals(GoToLoginActivity.class.getName(), screen(next()));

        signIn();
        // With a pwd and no from, the route starts the pairing action on CarKeyRootActivity. Its
        // pairingUrl is what CardKeyIntentFactory.buildUrl gives for brand 1 and that pwd, and
        // from is set to Message.
        open("meizupay://carkey/createdk?brand=1&pwd=8899");
        Intent pairing = next();
        assertEquals(CarKeyRootActivity.class.getName(), pairing.getComponent().getClassName());
        assertEquals("com.meizu.mznfcpay.ACTION_START_DK_PAIRING", pairing.getAction());
        assertEquals(CardKeyIntentFactory.buildUrl(1, "8899"), pairing.getStringExtra("pairingUrl"));
        assertEquals("Message", pairing.getStringExtra("from"));

        // The same link with from=DKF and no pwd goes to the ACTION_ADD_CCC action instead. That
        // is an implicit intent, so screen() returns its action.
        open("meizupay://carkey/createdk?brand=1&from=DKF");
        assertEquals("com.meizu.mznfcpay.ACTION_ADD_CCC", screen(next()));
    }

    /**
     * Subscriber for the bank card route that records the url of each SelectBankCardResultEvent,
     * so the test can check what the waiting page would receive.
     */
    public static class SelectedCards {
        final List<String> urls = new ArrayList<>();

        @Subscribe
        public void onSelected(SelectBankCardResultEvent event) {
            urls.add(event.url);
        }
    }

    @Test
    public void bankCardLinkHandsTheSelectedCardToTheWaitingPage() {
        agreeToTerms();
        SelectedCards page = new SelectedCards();
        // Registered before open() and unregistered in finally, so a failed assertion cannot leave
        // this subscriber on the shared bus for later tests.
        EventBusHelper.getInstance().register(page);
        try {
            String url = "meizupay://bankcard/selected?card_id=C-7";
            open(url);
            // open() has already returned, and exactly one event with the whole link unchanged has
            // arrived while no activity was started.
            assertEquals(1, page.urls.size());
            assertEquals(url, page.urls.get(0));
            assertNull(next());
        } finally {
            EventBusHelper.getInstance().unregister(page);
        }
    }

    @Test
    public void appPathsOpenTheirScreens() {
        agreeToTerms();
        // bank_card_type becomes the bankCardType extra and card_type is put as an int. It is read
        // with default -1, so a missing or non-int extra fails the check.
        open("meizupay://app/addcard?card_type=0&card_id=B-1&channel=ad&bank_card_type=02");
        Intent add = next();
        assertEquals(AddCardActivity.class.getName(), screen(add));
        assertEquals(0, add.getIntExtra("card_type", -1));
        assertEquals("B-1", add.getStringExtra("card_id"));
        assertEquals("ad", add.getStringExtra("channel"));
        assertEquals("02", add.getStringExtra("bankCardType"));

        // a kind the app cannot hold: the list of kinds to pick from
        open("meizupay://app/addcard?card_type=77&card_class=1");
        // card_type 77 routes to AddCardListActivity and carries card_class as the int 1.
        Intent list = next();
        assertEquals(AddCardListActivity.class.getName(), screen(list));
        assertEquals(1, list.getIntExtra("card_class", -1));

        // The quickpay path under the app host opens HomeActivity with a CardListInitParams
        // parcel; with card_class 1, both displayMode and cardClass come out as 1.
        open("meizupay://app/quickpay?card_class=1");
        Intent home = next();
        assertEquals(HomeActivity.class.getName(), screen(home));
        CardListInitParams params = home.getParcelableExtra(CardListInitParams.EXTRA_KEY);
        assertEquals(1, params.displayMode);
        assertEquals(1, params.cardClass);

        // action=union_plus leads to UnionUserCheckActivity; the target URL is not checked here.
        open("meizupay://app/target?action=union_plus&target=https://pay.example/home");
        Intent check = next();
        assertEquals(UnionUserCheckActivity.class.getName(), screen(check));
    }

    @Test
    public void quickPayLinkOpensTheHomePageOnTheCardOfItsInstAid() {
        agreeToTerms();
        // Under the quickpay host, instAid ends up in CardListInitParams.instAid; walletId is not
        // asserted.
        open("meizupay://quickpay/open?instAid=A0000003330101&walletId=W-1");
        Intent home = next();
        assertEquals(HomeActivity.class.getName(), screen(home));
        CardListInitParams params = home.getParcelableExtra(CardListInitParams.EXTRA_KEY);
        assertEquals("A0000003330101", params.instAid);
    }

    @Test
    public void carAuthAnswerWithoutAStoredCarKeyClosesTheEntry() {
        agreeToTerms();
        signIn();
        // The user is signed in and has agreed to the terms, but no car key is stored, so the auth
        // answer route just finishes the entry.
        H5EntryActivity entry = open("meizupay://carkey/auth/lynkco/resp?code=C-1");
        assertTrue(entry.isFinishing());
    }

    @Test
    public void unionPayLinkKeepsTheEntryOpenUntilThePayResult() {
        agreeToTerms();
        // uppay starts an activity for a result from the entry itself, so that call is read from
        // the entry's shadow and not from next().
        H5EntryActivity entry = open("meizupay://app/uppay?tn=T-9&channel=h5");
        ShadowActivity.IntentForResult pay = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(H5EntryActivity.REQUEST_UNION_PAY, pay.requestCode);
        // The pay intent is limited to a single package and carries tn in its data URI.
        assertEquals("com.unionpay", pay.intent.getPackage());
        assertTrue(pay.intent.getDataString().contains("tn=T-9"));
        // The entry stays open because the pay result is delivered back to it.
        assertFalse(entry.isFinishing());

        // Delivering RESULT_OK with pay_result set to success makes the entry finish with
        // RESULT_OK and a result intent holding the link's tn.
        shadowOf(entry).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        assertEquals("T-9", shadowOf(entry).getResultIntent().getStringExtra("tn"));
    }

    @Test
    public void unknownLinksAndLinksBeforeTheTermsOpenNothing() {
        // before the terms are agreed only the payment SDK's routes run
        H5EntryActivity entry = open("meizupay://app/addcard?card_type=0");
        // Before the terms are agreed, a route outside the payment SDK starts nothing but still
        // finishes the entry.
        assertNull(next());
        assertTrue(entry.isFinishing());

        agreeToTerms();
        signIn();
        // Unknown paths under known hosts start nothing, even with the terms agreed and the user
        // signed in.
        open("meizupay://carkey/nosuchpath?brand=1");
        assertNull(next());
        open("meizupay://paymentsdk/nosuchpath?pkg=com.example.shop");
        assertNull(next());
        // handleUrlSimple returns false for an https URL and starts nothing, so only the app's own
        // scheme is routed.
        assertFalse(H5RequestHandler.handleUrlSimple(entry, null, "https://www.example.com/addcard?card_type=0"));
        assertNull(next());
    }

    @Test
    public void appLinkInAWebPageGoesToTheHandlerNotTheWebView() {
        agreeToTerms();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                WebActivity.createIntent("https://www.other.example/page.html", "Page")).setup().get();
        // Running 200 ms of main-looper time lets the fragment create its web view and finish
        // posted setup before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        WebView webView = ((HybridWebView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.web_container).getView()).getWebView();
        // Drops any intent the page start left on the record, so the next() below sees only the
        // one the handler starts.
        next();

        // Returning true tells the web view not to load the link, because the handler has taken it
        // and started AddCardActivity.
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "meizupay://app/addcard?card_type=1"));
        Intent add = next();
        assertEquals(AddCardActivity.class.getName(), screen(add));
        assertEquals(1, add.getIntExtra("card_type", -1));
    }
}
