// Stand-in for xUtils 2's ViewInject (not served by Maven Central): marks a field that ViewUtils.inject fills.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	/** The view's id. */
	int value();
}
