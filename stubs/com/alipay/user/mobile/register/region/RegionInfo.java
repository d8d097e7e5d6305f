// Stand-in for the login SDK's com.alipay.user.mobile.register.region.RegionInfo: one row of the
// region picker (a region's name, dialling code, domain and number pattern; the first row of a
// letter group shows the letter).
package com.alipay.user.mobile.register.region;

public class RegionInfo {
    public boolean isDisplayLetter;
    public String mCharacter;
    public String mRegionName;
    public String mRegionNumber;
    public String mDomain;
    public String mRegularExpression;
}
