/*
 * An LDAP-package role relationship action handler that inherits all of its behavior unchanged
 * from the shared handler.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.ldap.rolerelationship;

import oracle.iam.platform.kernel.spi.ActionHandler;

public class RoleRelationshipActionHandler
  extends oracle.iam.identity.rolemgmt.impl.handlers.rolerelationship.RoleRelationshipActionHandler
  implements ActionHandler
{}
