/*
 * Lists the four per-command protection options of a secure channel, each with a description of
 * which side encrypts, decrypts or computes a MAC.
 */
package com.tms.sdk.scp.enums;

public enum APDUOption {
    C_DECRYPTION("卡收到的指令需要解密，即外部发送到卡的指令需要加密"),
    R_ENCRYPTION("卡响应的内容需要加密，即外部收到卡的响应需要解密"),
    C_MAC("卡片收到的指令需要计算C-MAC，即外部发送到卡的指令需要计算C-MAC"),
    R_MAC("卡响应的内容需要计算R-MAC，即外部收到卡的响应需要校验R-MAC");

    final String des;
    APDUOption(String des){
        this.des = des;
    }

    public String getDes(){return des;}
}
