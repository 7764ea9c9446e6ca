/*
 * Local-service marker for the role category manager API; it adds no methods of its own.
 */
package oracle.iam.identity.rolemgmt.internal.api;

import oracle.iam.identity.rolemgmt.api.RoleCategoryManager;
import oracle.iam.platform.annotations.Service;

@Service ( local = true )
public interface RoleCategoryManagerInternal
	extends RoleCategoryManager
{
}
