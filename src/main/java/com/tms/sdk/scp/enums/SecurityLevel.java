/*
 * Maps each security-level byte to the list of APDU options it turns on. It also resolves a
 * received byte back to its level, rejecting unknown values with ExternalAuthenticateException.
 */
package com.tms.sdk.scp.enums;

import com.tms.sdk.scp.exception.ExternalAuthenticateException;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public enum SecurityLevel {
    // 无安全性
    NO_SECURITY((byte) 0x00),
    // 1级安全性，C-MAC
    LEVEL_1((byte) 0x01, APDUOption.C_MAC),
    // 2级安全性，C-DECRYPTION + C-MAC
    LEVEL_2((byte) 0x03, APDUOption.C_DECRYPTION, APDUOption.C_MAC),
    // 3级安全性，C-MAC + R-MAC
    LEVEL_3((byte) 0x11, APDUOption.C_MAC, APDUOption.R_MAC),
    // 4级安全性，C-DECRYPTION + C-MAC + R-MAC
    LEVEL_4((byte) 0x13, APDUOption.C_DECRYPTION, APDUOption.C_MAC, APDUOption.R_MAC),
    // 5级安全性，C-DECRYPTION + R-ENCRYPT + C-MAC + R-MAC
    LEVEL_5((byte) 0x33, APDUOption.C_DECRYPTION, APDUOption.R_ENCRYPTION, APDUOption.C_MAC, APDUOption.R_MAC);

    /**
     * Bit pattern of the level; for example LEVEL_4 is 0x13, which combines the bits of LEVEL_2
     * (0x03) and LEVEL_3 (0x11).
     */
    final byte value;
    final List<APDUOption> options;
    SecurityLevel(byte value,APDUOption... options){
        this.value = value;
        // Collects the varargs into a list, so NO_SECURITY, which passes no options, gets an empty
        // list.
        this.options = Arrays.stream(options).collect(Collectors.toList());
    }

    public static SecurityLevel of(byte value) throws ExternalAuthenticateException {
        // Linear search over values(); the six codes are distinct, so at most one matches, e.g.
        // 0x13 returns LEVEL_4 while 0x02 finds nothing and throws.
        Optional<SecurityLevel> op = Arrays.stream(SecurityLevel.values()).filter((ele) -> ele.getValue() == value).findFirst();
        if(!op.isPresent()){
            throw new ExternalAuthenticateException("不存在的安全级别");
        }
        return op.get();
    }
    public List<APDUOption> getOptions() {
        return options;
    }

    public byte getValue() {
        return value;
    }
}
