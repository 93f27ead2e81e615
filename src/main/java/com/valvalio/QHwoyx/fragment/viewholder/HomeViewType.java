/*
 * Annotation that tags a home view holder class with its integer view type and is kept at runtime
 * so reflection can read it.
 */
package com.valvalio.QHwoyx.fragment.viewholder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface HomeViewType {
	int ViewType();
}
