// Stand-in for oracle.webservices.annotations.async.CallbackSecurityPolicy, from the application server web-service annotations (no registry serves it).
package oracle.webservices.annotations.async;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the security policy of an asynchronous web service's callbacks. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CallbackSecurityPolicy {

    String value();
}
