/*
 * Defines the key that ErrorReporter's throttle uses to spot repeated errors.
 */
package com.ixlelor.errorreport;

public interface ErrorFingerprint {
    String fingerprint();
}
