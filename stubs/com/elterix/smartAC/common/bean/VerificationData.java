// Stand-in for the smart access-card (door-card) SDK's bean com.elterix.smartAC.common.bean.VerificationData (outside code,
// not in the tree): the sectors read from a door card to write to the SE copy, as hex, by sector number, and how many
// sectors were expected (a card may give fewer).
package com.elterix.smartAC.common.bean;

import java.util.Map;
import java.util.TreeMap;

public class VerificationData {
    private final TreeMap<Integer, String> sectionData = new TreeMap<>();
    private final int expectSectionSize;

    public VerificationData(Map<Integer, String> sections, int expectSectionSize) {
        if (sections != null) {
            sectionData.putAll(sections);
        }
        this.expectSectionSize = expectSectionSize;
    }

    public TreeMap<Integer, String> getSectionData() {
        return sectionData;
    }

    public int getActualSectionSize() {
        return sectionData.size();
    }

    public int getExpectSectionSize() {
        return expectSectionSize;
    }

    @Override
    public String toString() {
        return "VerificationData{sections=" + sectionData.keySet() + ", expected=" + expectSectionSize + "}";
    }
}
