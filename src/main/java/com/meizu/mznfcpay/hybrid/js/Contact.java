/*
 * Holds a contact's name and a list of number strings, and renders both as text.
 */
package com.meizu.mznfcpay.hybrid.js;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人
 */
@Keep
public class Contact {
    public String name;
    public List<String> numbers;

    /**
     * The list starts empty, so numbers can be added without a null check; the name is stored as
     * given and may be null.
     */
    public Contact(String name) {
        this.numbers = new ArrayList<>();
        this.name = name;
    }

    @Override
    public String toString() {
        return new StringBuffer("Contact{").append("name=").append(this.name).append(", numbers=").append(this.numbers).append("}").toString();
    }
}
