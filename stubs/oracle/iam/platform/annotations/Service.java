// Stand-in for the host platform's service annotation (oracle.iam.platform.annotations.Service).
package oracle.iam.platform.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface as a service of the platform; a local service is not offered to remote clients.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {

    boolean local() default false;
}
