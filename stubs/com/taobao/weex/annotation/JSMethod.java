// Stand-in for the Weex SDK's JSMethod annotation: marks a module or component method that a page's
// script may call. The stand-in engine finds it by alias (default: the method's name); uiThread is kept
// but ignored, as the stand-in calls on the calling thread.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    String NOT_SET = "_";

    String alias() default NOT_SET;

    boolean uiThread() default true;
}
