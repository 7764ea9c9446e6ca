// Stand-in for oracle.webservices.annotations.async.AsyncWebService, from the application server web-service annotations (no registry serves it).
package oracle.webservices.annotations.async;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a web service as asynchronous, run as the system user named. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AsyncWebService {

    String systemUser() default "";
}
