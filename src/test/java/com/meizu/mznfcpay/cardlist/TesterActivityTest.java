package com.meizu.mznfcpay.cardlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.quickpay.PayTransitionActivity;
import com.meizu.mznfcpay.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TesterActivityTest {

    @Test
    public void buttonsStartTheirFlows() {
        Application app = RuntimeEnvironment.getApplication();
        TesterActivity tester = Robolectric.buildActivity(TesterActivity.class).setup().get();
        View root = tester.getWindow().getDecorView();

        click(root, "扫码");
        Intent cards = shadowOf(app).getNextStartedActivity();
        assertEquals(AllCardListActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals(3, cards.getIntExtra("card_class", -1));

        click(root, "卡片管理-门卡");
        Intent manage = shadowOf(app).getNextStartedActivity();
        assertEquals(ManageCardsActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(4, manage.getIntExtra("card_type", -1));

        click(root, "设置");
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The quick pay button goes through the transition page, which opens the card list in
        // keyguard mode and closes.
        click(root, "快捷支付");
        Intent quick = shadowOf(app).getNextStartedActivity();
        assertEquals(PayTransitionActivity.class.getName(), quick.getComponent().getClassName());
        PayTransitionActivity hop = Robolectric.buildActivity(PayTransitionActivity.class, quick).setup().get();
        assertTrue(hop.isFinishing());
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(AllCardListActivity.class.getName(), list.getComponent().getClassName());
        CardListInitParams params = list.getParcelableExtra(CardListInitParams.EXTRA_KEY);
        assertEquals(3, params.quickPayMode);
    }

    @Test
    public void exactPayPageOpensPayCodesAndEmptyActionOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Intent exact = new Intent("com.meizu.mznfcpay.SHOW_EXACT_PAY_PAGE_ACTION");
        assertEquals(PayTransitionActivity.class.getName(),
                app.getPackageManager().resolveActivity(exact, 0).activityInfo.name);
        exact.setClass(app, PayTransitionActivity.class);
        Robolectric.buildActivity(PayTransitionActivity.class, exact).setup();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(AllCardListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("card_class", -1));
        CardListInitParams params = list.getParcelableExtra(CardListInitParams.EXTRA_KEY);
        assertEquals(4, params.quickPayMode);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                list.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));

        PayTransitionActivity hop = Robolectric.buildActivity(PayTransitionActivity.class,
                new Intent(app, PayTransitionActivity.class)).setup().get();
        assertTrue(hop.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void click(View root, String text) {
        View button = find(root, text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
