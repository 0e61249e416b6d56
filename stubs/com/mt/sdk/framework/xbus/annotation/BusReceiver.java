/* Stand-in for the maker's framework (outside code): marks a Bus event receiver method. */
package com.mt.sdk.framework.xbus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method with one parameter as a receiver of events of that parameter's type
 * (or any subtype) posted to a {@link com.mt.sdk.framework.xbus.Bus}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BusReceiver {
}
