/*
 * Keys a message by its first 50 characters, so messages that differ only after that count as
 * repeats; null gives an empty key.
 */
package com.ixlelor.errorreport;

public class MessageFingerprint implements ErrorFingerprint {

    String message = "";

    public MessageFingerprint(String message) {
        this.message = message;
    }

    @Override
    public String fingerprint() {
        if (message == null) {
            return "";
        }
        if (message.length() > 50) {
            return message.substring(0, 50);
        } else {
            return message;
        }
    }

}
