// Stand-in for the register gateway's reply com.alipay.user.mobile.rpc.vo.mobilegw.register.RegMixRes
// (not served by any registry): result status (200 = done), message, and the region groups.
package com.alipay.user.mobile.rpc.vo.mobilegw.register;

import java.util.List;

public class RegMixRes {
    public int resultStatus;
    public String memo;
    public List<CountryCodeRes> countryCodeResList;
}
