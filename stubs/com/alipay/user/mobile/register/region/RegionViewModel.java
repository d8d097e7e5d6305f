// Stand-in for the login SDK's com.alipay.user.mobile.register.region.RegionViewModel: the region
// picker's rows, its letters and the first row of each letter.
package com.alipay.user.mobile.register.region;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegionViewModel {
    private List<RegionInfo> regionInfos = new ArrayList<>();
    private List<String> letterList;
    private Map<String, Integer> letterMap;

    public void setRegionInfos(List<RegionInfo> regionInfos) {
        this.regionInfos = regionInfos;
    }

    public List<RegionInfo> getRegionInfos() {
        return regionInfos;
    }

    public void setLetterList(List<String> letterList) {
        this.letterList = letterList;
    }

    public void setLetterMap(Map<String, Integer> letterMap) {
        this.letterMap = letterMap;
    }

    public boolean isEmpty() {
        return regionInfos == null || regionInfos.isEmpty();
    }
}
