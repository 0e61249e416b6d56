/* Stand-in for the maker's framework (outside code): names the URL of a request class. */
package com.mt.sdk.framework.xutils.http.annotation;

import com.mt.sdk.framework.xutils.http.app.DefaultParamsBuilder;
import com.mt.sdk.framework.xutils.http.app.ParamsBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HttpRequest {
    String path();

    Class<? extends ParamsBuilder> builder() default DefaultParamsBuilder.class;
}
