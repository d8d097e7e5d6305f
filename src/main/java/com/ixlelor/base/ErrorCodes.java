/*
 * Integer codes that callers pass to ErrorReporter. Being compile-time constants, the values are
 * inlined into the classes that use them, so a changed value takes effect only in recompiled
 * callers. Within these files, BaseActivity.onDestroy reports CODE_90001600 and UserInfoStore
 * reports CODE_90001200, CODE_90001201 and CODE_90001202.
 */
package com.ixlelor.base;

/**
 * 错误编码
 */
public class ErrorCodes {

    /**
     * CODE_ZERO and CODE_DEFAULT share the value 0, so one switch cannot list both as separate
     * case labels.
     */
    public static final int CODE_ZERO = 0;
    public static final int CODE_90000000 = 90000000;
    public static final int CODE_90001000 = 90001000;
    public static final int CODE_90001010 = 90001010;
    public static final int CODE_90001100 = 90001100;
    /**
     * UserInfoStore reports this code when a loaded session is longer than 512 characters and when
     * decoding or encoding a secret throws.
     */
    public static final int CODE_90001200 = 90001200;
    /**
     * Reported by UserInfoStore.encodeSecret when the encoded secret is longer than 512
     * characters.
     */
    public static final int CODE_90001201 = 90001201;
    /**
     * Reported by UserInfoStore.decodeSecret when the decoded secret is longer than 512
     * characters.
     */
    public static final int CODE_90001202 = 90001202;
    public static final int CODE_90001300 = 90001300;
    public static final int CODE_90001400 = 90001400;
    public static final int CODE_90001500 = 90001500;
    /**
     * Reported by BaseActivity.onDestroy when view cleanup throws.
     */
    public static final int CODE_90001600 = 90001600;
    public static final int CODE_90001601 = 90001601;
    public static final int CODE_90001602 = 90001602;
    public static final int CODE_90001700 = 90001700;
    public static final int CODE_90001800 = 90001800;
    public static final int CODE_90001900 = 90001900;
    public static final int CODE_90002000 = 90002000;
    /**
     * Declaration order is not numeric here or in a few places below; anything needing sorted
     * codes must sort the values.
     */
    public static final int CODE_90042000 = 90042000;
    public static final int CODE_90002100 = 90002100;
    public static final int CODE_90002200 = 90002200;
    public static final int CODE_90002300 = 90002300;
    public static final int CODE_90002400 = 90002400;
    public static final int CODE_90002500 = 90002500;
    public static final int CODE_90002600 = 90002600;
    public static final int CODE_90002700 = 90002700;
    public static final int CODE_90002800 = 90002800;
    public static final int CODE_90002900 = 90002900;
    public static final int CODE_90003000 = 90003000;
    public static final int CODE_90003100 = 90003100;
    public static final int CODE_90003200 = 90003200;
    public static final int CODE_90003300 = 90003300;
    public static final int CODE_90003400 = 90003400;
    public static final int CODE_90003401 = 90003401;
    public static final int CODE_90003402 = 90003402;
    public static final int CODE_90003500 = 90003500;
    public static final int CODE_90003501 = 90003501;
    public static final int CODE_90003502 = 90003502;
    public static final int CODE_90003503 = 90003503;
    public static final int CODE_90003504 = 90003504;
    public static final int CODE_90003505 = 90003505;
    public static final int CODE_90003506 = 90003506;
    public static final int CODE_90003600 = 90003600;
    public static final int CODE_90003601 = 90003601;
    public static final int CODE_90003602 = 90003602;
    public static final int CODE_90003603 = 90003603;
    public static final int CODE_90003604 = 90003604;
    public static final int CODE_90003700 = 90003700;
    public static final int CODE_90003710 = 90003710;
    public static final int CODE_90004000 = 90004000;
    public static final int CODE_90005000 = 90005000;
    public static final int CODE_90006000 = 90006000;
    public static final int CODE_90007000 = 90007000;
    public static final int CODE_90008000 = 90008000;
    public static final int CODE_90009000 = 90009000;
    public static final int CODE_90010000 = 90010000;
    public static final int CODE_90020000 = 90020000;
    public static final int CODE_90030000 = 90030000;
    public static final int CODE_90031001 = 90031001;
    public static final int CODE_90031003 = 90031003;
    public static final int CODE_90031004 = 90031004;
    public static final int CODE_90031010 = 90031010;
    public static final int CODE_90031017 = 90031017;
    public static final int CODE_90033000 = 90033000;
    public static final int CODE_90033001 = 90033001;
    public static final int CODE_90033002 = 90033002;
    public static final int CODE_90033003 = 90033003;
    public static final int CODE_90033004 = 90033004;
    public static final int CODE_90040000 = 90040000;
    public static final int CODE_90041017 = 90041017;
    public static final int CODE_90040001 = 90040001;
    public static final int CODE_90050000 = 90050000;
    public static final int CODE_90051017 = 90051017;
    public static final int CODE_90051018 = 90051018;
    public static final int CODE_90051019 = 90051019;
    public static final int CODE_90051020 = 90051020;
    public static final int CODE_90051021 = 90051021;
    public static final int CODE_90051022 = 90051022;
    public static final int CODE_90051023 = 90051023;
    public static final int CODE_90051024 = 90051024;
    public static final int CODE_90061000 = 90061000;
    public static final int CODE_90061300 = 90061300;
    public static final int CODE_90061700 = 90061700;
    public static final int CODE_90061800 = 90061800;
    public static final int CODE_90061900 = 90061900;
    public static final int CODE_90062000 = 90062000;
    public static final int CODE_90062101 = 90062101;
    public static final int CODE_90062102 = 90062102;
    public static final int CODE_90062100 = 90062100;
    public static final int CODE_90062200 = 90062200;
    public static final int CODE_90062300 = 90062300;
    public static final int CODE_90062301 = 90062301;
    public static final int CODE_90062302 = 90062302;
    public static final int CODE_90063000 = 90063000;
    public static final int CODE_90064000 = 90064000;
    public static final int CODE_90065000 = 90065000;
    public static final int CODE_90069000 = 90069000;
    public static final int CODE_90070000 = 90070000;
    public static final int CODE_99010001 = 99010001;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    /**
     * Same value as CODE_ZERO.
     */
    public static final int CODE_DEFAULT = 0;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SIX = 6;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_NINE = 9;

}
