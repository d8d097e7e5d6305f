/*
 * Enumerates pinyin initials as constants, with none as an extra value.
 */
package com.meizu.mznfcpay.hanlp.dictionary.py;

/**
 * <p>Description : 声母</p>
 */
public enum Shengmu
{
    b, c, ch, d, f, g, h, j, k, l, m, n, p, q, r, s, sh, t, w, x, y, z, zh, none;
}
