// Stand-in for the login SDK's region picker com.alipay.user.mobile.register.ui.AliUserRegisterChoiceRegionActivity:
// lists the regions RegionChoice fetched (its one-shot view model) and hands the tapped one to the
// callback given before the start.
package com.alipay.user.mobile.register.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alipay.user.mobile.register.region.RegionAdapter;
import com.alipay.user.mobile.register.region.RegionChoice;
import com.alipay.user.mobile.register.region.RegionInfo;
import com.alipay.user.mobile.register.region.RegionViewModel;
import com.alipay.user.mobile.ui.widget.APPinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class AliUserRegisterChoiceRegionActivity extends Activity {
    private static RegionChoice.RegionCallback sCallback;

    public static void setRegionCallback(RegionChoice.RegionCallback callback) {
        sCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RegionViewModel model = RegionChoice.getInstance().getViewModel();
        final List<RegionInfo> regions = model == null ? new ArrayList<RegionInfo>() : model.getRegionInfos();
        APPinnedHeaderListView list = new APPinnedHeaderListView(this);
        list.setAdapter(new RegionAdapter(this, regions));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RegionChoice.RegionCallback callback = sCallback;
                sCallback = null;
                if (callback != null) {
                    callback.onSelect(regions.get(position));
                }
                finish();
            }
        });
        setContentView(list);
    }
}
