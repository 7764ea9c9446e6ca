// Stand-in for the host platform's service method annotation (oracle.iam.platform.annotations.ServiceMethod).
package oracle.iam.platform.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a service; an unauthenticated one may be called without logging in.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ServiceMethod {

    boolean unauthenticated() default false;
}
