// Stand-in for oracle.webservices.annotations.PortableWebService, from the application server web-service annotations (no registry serves it).
package oracle.webservices.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class as a web service, with the name of its port. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PortableWebService {

    String portName() default "";
}
