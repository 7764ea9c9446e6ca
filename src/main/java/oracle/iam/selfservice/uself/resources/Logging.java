package oracle.iam.selfservice.uself.resources;

import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/**
 * Message bundle of unauthenticated self-service that is loaded by its name
 * (oracle.iam.selfservice.uself.resources.Logging); like LRB it gives back the key.
 */
public class Logging extends LoggingResourceBundle {
}
