/*
 * Declares nineteen fixed pattern constants; the enum has no other members.
 */
package com.meizu.mznfcpay.hanlp.dictionary.nr;

public enum NRPattern
{
    BBCD, BBE, BBZ, BCD, BEE, BE, BC, BEC, BG, DG, EG, BZ, EE, FE, FC, FB, FG, Y, XD;
}
