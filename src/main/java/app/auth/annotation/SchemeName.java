/*
 * Declares an annotation recording a name on fields and methods; CLASS retention keeps it from
 * runtime reflection.
 */
package app.auth.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD,ElementType.METHOD})
public @interface SchemeName {

    String name();

}
