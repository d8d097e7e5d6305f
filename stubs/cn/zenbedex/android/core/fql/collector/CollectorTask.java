// Stand-in for the device-data collector SDK's id writer (cn.zenbedex.android.core.fql.collector.CollectorTask),
// which is not in the tree: stores the resolved device id back in the four places
// DeviceIdResolver reads it from (system settings, preferences, data file, external storage),
// each encrypted with that place's key (DeviceIdResolver.decryptSlot); a place whose key the
// native library did not give is skipped.
package cn.zenbedex.android.core.fql.collector;

import android.content.Context;

final class CollectorTask implements Runnable {
    private final Context context;
    private final String deviceId;

    CollectorTask(Context context, String deviceId) {
        this.context = context;
        this.deviceId = deviceId;
    }

    @Override
    public void run() {
        for (int slot = 0; slot < 4; slot++) {
            String encrypted = DeviceIdResolver.decryptSlot(slot, deviceId);
            if (encrypted == null) {
                continue;
            }
            switch (slot) {
                case 0:
                    DeviceIdResolver.writeSettingsId(context, encrypted);
                    break;
                case 1:
                    DeviceIdResolver.writePrefsId(context, encrypted);
                    break;
                case 2:
                    DeviceIdResolver.writeFileId(context, encrypted);
                    break;
                default:
                    DeviceIdResolver.writeSdCardId(context, encrypted);
                    break;
            }
        }
    }
}
