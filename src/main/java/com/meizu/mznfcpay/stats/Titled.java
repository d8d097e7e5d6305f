/*
 * Exposes a page's name through a single getter for implementing classes.
 */
package com.meizu.mznfcpay.stats;

public interface Titled {
    String getPageName();
}
