// Stand-in for the face/ID-card scan SDK's licence manager interface (a device-level SDK).
package com.megvii.licensemanager;

public interface ILicenseManager {
    long checkCachedLicense();
}
