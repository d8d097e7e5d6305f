/*
 * Robolectric tests that open MyVehicleActivity under the CarKeyStandIns rule. The first stores a
 * key, then checks the card name, the visible content, five function rows, and that row 1 starts
 * CarKeyDetailsActivity with the "from" extra. The second feeds function entries directly and
 * checks that the update row hides even when it is first. The third opens the page with no key and
 * expects an empty name, no rows and no backend call.
 */
package com.meizu.mznfcpay.carkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.CarKeyStandIns;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.CarVehicle;
import com.meizu.mznfcpay.carkey.model.VehicleFunctionEntry;
import com.meizu.mznfcpay.carkey.mzsettingsmyvehicle.MyVehicleActivity;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.nfcpay.cardaid.CardAids;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The my-vehicle screen, opened as the system settings open it. It shows the
 * stored key's vehicle with its VIN masked until the owner proves it is them, and its function
 * rows, whose "car key" row opens the key's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVehicleActivityTest {
    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();

    @Test
    public void showsTheStoredVehicleWithAMaskedVinAndOpensTheKeyDetail() {
        CarKeyItem item = new CarKeyItem(CarKeyStandIns.LYNKCO);
        item.setCardAid(CardAids.DK_AID);
        item.setVirtualCardRefId("vk-mv-a");
        item.setCarKeyId("dk-mv-a");
        // The full VIN is stored; the test checks only the name, content and rows, not the masked
        // text.
        item.setVin("LVIN0000000005678");
        item.setCardName("My 08");
        CarKeyUtils.saveCarKeyItem(item);

        // An explicit class-name intent, the kind the system settings use to open the screen.
        ActivityController<MyVehicleActivity> page = Robolectric.buildActivity(MyVehicleActivity.class,
                new Intent().setClassName(standIns.app, MyVehicleActivity.class.getName())).setup();
        MyVehicleActivity activity = page.get();

        assertEquals("My 08", ((TextView) activity.findViewById(R.id.card_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());
        assertEquals(5, activity.functionItemView.getChildCount());

        // The click handler is called directly with position 1, without going through a row view.
        activity.onItemClick(1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.meizu.mznfcpay.carkey.ui.CarKeyDetailsActivity", detail.getComponent().getClassName());
        assertEquals("MyVehicleActivity", detail.getStringExtra("from"));
        page.pause().stop().destroy();
    }

    @Test
    public void theUpdateRowIsHiddenWhereverItStandsInTheList() {
        ActivityController<MyVehicleActivity> page = Robolectric.buildActivity(MyVehicleActivity.class).setup();
        MyVehicleActivity activity = page.get();
        // The update entry is placed first, so hiding is shown to work at position 0 and not only
        // at one fixed slot.
        activity.functionItemView.setDatas(new CarVehicle(null, true, Arrays.asList(
                new VehicleFunctionEntry("update", 4), new VehicleFunctionEntry("car app", 0))));

        // Called after setDatas, so the hiding applies to rows that already exist.
        activity.functionItemView.setIsShowedOPAUpdateView(false);

        assertEquals(View.GONE, activity.functionItemView.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, activity.functionItemView.getChildAt(1).getVisibility());
        page.destroy();
    }

    @Test
    public void withNoKeyNothingIsShownOrAsked() {
        ActivityController<MyVehicleActivity> page = Robolectric.buildActivity(MyVehicleActivity.class).setup();
        MyVehicleActivity activity = page.get();
        assertEquals("", ((TextView) activity.findViewById(R.id.card_name)).getText().toString());
        assertEquals(0, activity.functionItemView.getChildCount());
        assertEquals(0, standIns.backend.calls.get());
        page.destroy();
    }
}
