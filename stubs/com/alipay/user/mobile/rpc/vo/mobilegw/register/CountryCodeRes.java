// Stand-in for the register gateway's model com.alipay.user.mobile.rpc.vo.mobilegw.register.CountryCodeRes
// (not served by any registry): the regions under one index letter ("#" = the common ones).
package com.alipay.user.mobile.rpc.vo.mobilegw.register;

import java.util.List;

public class CountryCodeRes {
    public String index;
    public List<CountryCodeInfo> countryCodeList;
}
