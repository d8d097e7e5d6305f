/*
 * Stand-in for the System UI host's plugin annotation com.android.systemui.plugins.annotations.Requires
 * (not served by any registry): names the plugin interface and version a plugin is built for.
 */
package com.android.systemui.plugins.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Requires {
    Class<?> target();

    int version();
}
