/*
 * Turns null into an empty string and anything else into its String.valueOf text.
 */
package com.meizu.flyme.appcenter.appcentersdk.c;

public class StringUtils2
{
    public static final String toStringOrEmpty(Object o) {
        return o == null?"":String.valueOf(o);
    }

}
