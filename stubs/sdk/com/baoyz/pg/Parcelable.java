// Stand-in for com.baoyz.pg.Parcelable (ParcelableGenerator's class annotation), which no registry
// serves; the beans only carry it.
package com.baoyz.pg;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Parcelable {
}
