package com.meizu.mznfcpay.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.meizu.mznfcpay.homepage.model.HomeDataModel;
import com.meizu.mznfcpay.homepage.model.HomeTypeDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home page sections of the home data model: the built-in data that stands in for the
 * server's home config.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSectionsTest {

    @Test
    public void builtInDataHasTheEightCardManageEntriesWithIcons() {
        HomeDataModel model = HomeDataModel.fake();
        HomeTypeDataModel cardManage = model.typeDataModels.get(model.typeDataModels.size() - 1);
        assertEquals(8, cardManage.items.size());
        for (HomeTypeDataModel.Item item : cardManage.items) {
            assertNotNull(item.icon);
        }
    }
}
