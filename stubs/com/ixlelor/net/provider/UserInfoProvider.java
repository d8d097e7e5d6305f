// Stand-in for the instalment-pay SDK's city source for requests (outside code).
package com.ixlelor.net.provider;

public interface UserInfoProvider {
    String getCityLongitude();

    String getCityLatitude();

    String getChooseCityName();
}
