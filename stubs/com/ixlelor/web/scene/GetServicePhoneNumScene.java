// Stand-in for the instalment-pay SDK's service-phone request (outside code).
package com.ixlelor.web.scene;

import com.ixlelor.net.bean.BaseRequest;

public class GetServicePhoneNumScene extends BaseRequest {
    public GetServicePhoneNumScene() {
        super("xin_sdk_contact", "getServicePhone");
    }
}
