/* Stand-in for the Realm database's @PrimaryKey annotation: marks the field that copyToRealmOrUpdate / insertOrUpdate match stored objects by (kept at run time for reflection). */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
