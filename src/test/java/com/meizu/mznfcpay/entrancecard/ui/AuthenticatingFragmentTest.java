package com.meizu.mznfcpay.entrancecard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.entrancecard.model.HexFieldCodec;
import com.meizu.mznfcpay.entrancecard.ui.blankcard.BlankCardCreateActivity;
import com.meizu.mznfcpay.entrancecard.ui.widget.AccountVerifyLayout;
import com.meizu.mznfcpay.entrancecard.ui.widget.SizeLimitEditor;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The identity step, account password first, then a checked name and ID number. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatingFragmentTest {
    /** Activities a test started; destroyed after it, so none stays subscribed to the event bus. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    /**
     * Registers the controller for tearDown before setup() runs the activity up to resumed, so
     * every activity a test opens is later destroyed in lifecycle order.
     */
    private <A extends android.app.Activity> org.robolectric.android.controller.ActivityController<A> open(
            org.robolectric.android.controller.ActivityController<A> controller) {
        started.add(controller);
        return controller.setup();
    }

    private android.app.Application app;
    private BackendStandIn backend;
    private BlankCardCreateActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        backend = EntranceStandIns.backend();
        // the account server: the right password is accepted, another one counts down the tries
        EntranceStandIns.answer(backend, EntranceStandIns.PASSWORD, call -> "right-pass-1".equals(call.form.get("pwd"))
                ? "{\"code\":\"200\",\"message\":\"\",\"value\":{\"result\":true}}"
                : "{\"code\":\"200\",\"message\":\"4 more attempts\",\"value\":{\"result\":false}}");
        // The codec is a shared instance kept across tests in the process, so both fields are
        // reset here; otherwise the getPrimary assertion below could see a name left by an earlier
        // test.
        HexFieldCodec.getInstance().setPrimary("").setSecondary("");
        activity = open(Robolectric.buildActivity(BlankCardCreateActivity.class)).get();
        // Lets work posted while the activity started finish before showPage replaces the visible
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        activity.showPage(7);
        shadowOf(Looper.getMainLooper()).idle();
        // Every lookup in the tests below goes through this view, the one visible CardPage found
        // by EntranceCardAddTest.visiblePage.
        root = EntranceCardAddTest.visiblePage(activity).getView();
    }

    @After
    public void tearDown() {
        for (org.robolectric.android.controller.ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        EntranceStandIns.leave(app);
        backend.close();
    }

    @Test
    public void passwordThenNameAndIdLeadToCardCreation() {
        EditText pwd = ((AccountVerifyLayout) root.findViewById(R.id.input_pwd_layout)).getPasswordEditor().getEditText();
        View next = root.findViewById(R.id.main_button);
        pwd.setText("right-pass-1");
        // The button enables from the typed text alone, before any server call.
        assertTrue(next.isEnabled());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The password answer arrives asynchronously, so the test polls until the name and ID
        // layout appears rather than checking once.
        EntranceStandIns.await(() -> root.findViewById(R.id.input_nameid_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.input_pwd_layout).getVisibility());

        EditText name = ((SizeLimitEditor) root.findViewById(R.id.input_name)).getEditText();
        EditText id = ((SizeLimitEditor) root.findViewById(R.id.input_id)).getEditText();
        name.setText("张三");
        // An 18-character number whose final check character does not match keeps Next disabled;
        // the same digits ending in X, below, enable it.
        id.setText("110105194912310021");                 // check digit wrong
        assertFalse(next.isEnabled());
        id.setText("11010519491231002X");
        assertTrue(next.isEnabled());
        // The name reaches the codec's primary field as it is typed, before Next is pressed.
        assertEquals("张三", HexFieldCodec.getInstance().getPrimary());

        // Next on a complete name and ID moves the activity on to CreatingFragment.
        EntranceCardAddTest.clickNext(activity);
        assertTrue(EntranceCardAddTest.visiblePage(activity) instanceof CreatingFragment);
    }

    @Test
    public void theNameAndIdStepShownFirstFinishesWithoutAPassword() {
        BlankCardCreateActivity forced = open(Robolectric.buildActivity(BlankCardCreateActivity.class)).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Passing TRUE opens the page directly on the name and ID layout, with no password layout
        // first.
        forced.showPageWithArg(7, Boolean.TRUE);
        shadowOf(Looper.getMainLooper()).idle();
        View page = EntranceCardAddTest.visiblePage(forced).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.input_nameid_layout).getVisibility());
        ((SizeLimitEditor) page.findViewById(R.id.input_name)).getEditText().setText("张三");
        ((SizeLimitEditor) page.findViewById(R.id.input_id)).getEditText().setText("11010519491231002X");
        assertTrue(page.findViewById(R.id.main_button).isEnabled());

        // finish lets the activity go on to card creation instead of checking a password
        assertFalse(((AuthenticatingFragment) EntranceCardAddTest.visiblePage(forced)).handleNext());
    }

    @Test
    public void wrongOrShortPasswordKeepsTheStep() {
        EditText pwd = ((AccountVerifyLayout) root.findViewById(R.id.input_pwd_layout)).getPasswordEditor().getEditText();
        View next = root.findViewById(R.id.main_button);
        // Text this short keeps Next disabled, so no password call can be made.
        pwd.setText("short");
        assertFalse(next.isEnabled());
        pwd.setText("wrong-pass-1");
        next.performClick();
        TextView error = root.findViewById(R.id.verify_error);
        // Polls until the server's answer has filled the error text.
        EntranceStandIns.await(() -> error.getText().length() > 0);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("密码错误，今天还可重试4次", error.getText().toString());
        // A rejected password leaves the name and ID layout hidden, so the step does not advance.
        assertEquals(View.GONE, root.findViewById(R.id.input_nameid_layout).getVisibility());
    }
}
