// Stand-in for the host platform's oracle.iam.platform.authopss.resources.LRB (the platform is not part of this project).
package oracle.iam.platform.authopss.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/** Message bundle of the authorization package: gives back the key and its arguments. */
public class LRB extends LoggingResourceBundle {
    public static final SuperResourceBundle DEFAULT = new LRB();
}
