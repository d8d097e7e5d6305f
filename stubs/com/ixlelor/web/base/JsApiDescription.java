// Stand-in for the instalment-pay SDK's JS API annotation (outside code): an example call for the debug method list.
package com.ixlelor.web.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsApiDescription {
    String example() default "";
}
