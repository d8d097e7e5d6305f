// Stand-in for the transit-card SDK's com.elterix.business.user.task.WTaskBase (outside code): runs a named
// wallet operation ("cardCoupon", "getPayOrder", ...) through the SDK's wallet provider and returns its JSON
// reply (see SnowballService: operations that need an issuer server go to its address, and answer result_code "-1"
// with none set).
package com.elterix.business.user.task;

import com.elterix.business.common.SnowballService;
import com.meizu.tsmcommon.exception.SnowballException;

public class WTaskBase {

    public String executeTask(TaskParam param) throws SnowballException {
        return SnowballService.getInstance(param.getContext()).getWalletServiceProvider()
                .service(param.getOperation(), param.getInputParam());
    }
}
