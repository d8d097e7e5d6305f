// Stand-in for the device-data collector SDK's vote comparator (cn.zenbedex.android.core.fql.collector.IntValueComparator),
// which is not in the tree: orders candidate device ids by their vote count in
// DeviceIdResolver.candidateVotes, most votes first (equal counts by id, so no id is dropped).
package cn.zenbedex.android.core.fql.collector;

import java.util.Comparator;

final class IntValueComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        int votesA = (Integer) DeviceIdResolver.candidateVotes.get(a);
        int votesB = (Integer) DeviceIdResolver.candidateVotes.get(b);
        if (votesA != votesB) {
            return votesA > votesB ? -1 : 1;
        }
        return a.compareTo(b);
    }
}
