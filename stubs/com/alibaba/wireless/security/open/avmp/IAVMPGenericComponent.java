/*
 * Stand-in for Alibaba's security-guard component com.alibaba.wireless.security.open.avmp.IAVMPGenericComponent (not served
 * by any registry): a native bytecode VM that decodes tokens.
 */
package com.alibaba.wireless.security.open.avmp;

import com.alibaba.wireless.security.open.SecException;

public interface IAVMPGenericComponent {
    interface IAVMPGenericInstance {
        <T> T invokeAVMP(String function, Class<T> resultType, Object... args) throws SecException;
    }

    IAVMPGenericInstance createAVMPInstance(String block, String key) throws SecException;
}
