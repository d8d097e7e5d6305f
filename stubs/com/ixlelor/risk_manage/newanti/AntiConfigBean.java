// Stand-in for the instalment-pay SDK's risk-config data (outside code): scene type -> data types to collect,
// read from {"scenes":[{"scene_type":n,"data_types":[..]}]}.
package com.ixlelor.risk_manage.newanti;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AntiConfigBean {
    final SparseArray<List<Integer>> scenes = new SparseArray<>();

    public boolean parseData(JSONObject json) {
        JSONArray array = json == null ? null : json.optJSONArray("scenes");
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject scene = array.optJSONObject(i);
            if (scene == null) {
                continue;
            }
            List<Integer> types = new ArrayList<>();
            JSONArray dataTypes = scene.optJSONArray("data_types");
            for (int j = 0; dataTypes != null && j < dataTypes.length(); j++) {
                types.add(dataTypes.optInt(j));
            }
            scenes.put(scene.optInt("scene_type"), types);
        }
        return true;
    }
}
