package com.lorsalia.sdk.eventbus;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public one-argument method that receives events posted on {@link QysSealEventBus}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface QysSealSubscribe {

    QysSealThreadMode threadMode() default QysSealThreadMode.POSTING;
}
