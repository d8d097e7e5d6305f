// Stand-in for the register gateway's model com.alipay.user.mobile.rpc.vo.mobilegw.register.CountryCodeInfo
// (not served by any registry): one region with its dialling code, domain and number pattern.
package com.alipay.user.mobile.rpc.vo.mobilegw.register;

public class CountryCodeInfo {
    public String country;
    public String countryCode;
    public String domain;
    public String regular;
}
