/*
 * Implements AutoRolesService without declaring any members of its own.
 */
package oracle.iam.autoroles.impl;

import oracle.iam.autoroles.api.AutoRolesService;

public class AutoRolesServiceImpl implements AutoRolesService {


}
