// Stand-in for oracle.webservices.annotations.SecurityPolicy, from the application server web-service annotations (no registry serves it).
package oracle.webservices.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the security policy of a web service. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SecurityPolicy {

    String value();
}
