// Stand-in of the maker's framework annotation com.iflytek.android.framework.db.Column (not served by any
// registry): the column a field is stored in, and whether it is the (auto-assigned) primary key.
package com.iflytek.android.framework.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    boolean pk() default false;

    boolean auto() default false;
}
