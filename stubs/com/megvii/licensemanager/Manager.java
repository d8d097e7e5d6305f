// Stand-in for the face/ID-card scan SDK's licence fetcher (a device-level SDK): no licence is fetched, so the scan is not available.
package com.megvii.licensemanager;

import android.content.Context;

public class Manager {
    public Manager(Context context) {
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
    }

    public String takeLicenseFromNetwork(String uuid) {
        return null;
    }
}
