/*
 * Builds the supported-city list from a static list. Entries whose app code matches a server city
 * are replaced by that server entry, and entries without a target id are dropped. The static list
 * is edited in place and returned itself, so the changes carry over to later calls.
 */
package com.meizu.cardwallet.buscard;

import android.text.TextUtils;

import com.meizu.cardwallet.data.snbdata.LntSupportCity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LntSupportCityAllList {

    private static ArrayList<LntSupportCity> allCities = new ArrayList<LntSupportCity>();

    public static ArrayList<LntSupportCity> filter(ArrayList<LntSupportCity> serverCities){
        ArrayList<LntSupportCity> citys = allCities;
        if(serverCities != null){
            for(int i = 0; i < citys.size(); i++){
                LntSupportCity staticCity = citys.get(i);
                for(LntSupportCity serverCity : serverCities) {
                    // If several server cities share an app code, the last one wins, because the
                    // inner loop keeps going after a match.
                    if(TextUtils.equals(staticCity.getApp_code(), serverCity.getApp_code())) {
                        citys.set(i, serverCity);
                    }
                }
            }
        }

        // Entries with a target id sort first; Collections.sort is stable, so each group keeps its
        // order.
        Collections.sort(citys, new Comparator<LntSupportCity>() {
            @Override
            public int compare(LntSupportCity lhs, LntSupportCity rhs) {
                if(TextUtils.isEmpty(lhs.getTarget_id())){
                    if(!TextUtils.isEmpty(rhs.getTarget_id())){
                        return 1;
                    }else{
                        return 0;
                    }
                }else{
                    if(TextUtils.isEmpty(rhs.getTarget_id())){
                        return -1;
                    }else{
                        return 0;
                    }
                }
            }
        });

        // Walks from the end so that removing an entry does not shift entries not yet checked.
        for(int i = citys.size() -1; i >= 0; i--){
            LntSupportCity city = citys.get(i);
            if(city != null && TextUtils.isEmpty(city.getTarget_id())) {
                citys.remove(i);
            }
        }

        return citys;
    }
}
