/*
 * Internal role category manager that reuses RoleCategoryManagerImpl but takes its entity manager
 * and orchestration engine from Platform and reports that authorization checks are skipped.
 * Construction clears the cached internal reference and flushes the role manager cache.
 * getRoleCategoryManagerInternal then resolves to this instance on first use.
 */
package oracle.iam.identity.rolemgmt.internal.impl;

import oracle.iam.identity.rolemgmt.impl.RoleCategoryManagerImpl;
import oracle.iam.identity.rolemgmt.internal.api.RoleCategoryManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;

public class RoleCategoryManagerInternalImpl
	extends RoleCategoryManagerImpl
	implements RoleCategoryManagerInternal
{
	private static final long serialVersionUID = 1L;
	protected String CLASS_NAME;



	/**
	 * Package-private, so only code in this package can create an instance.
	 */
	RoleCategoryManagerInternalImpl()
	{
		String METHOD_NAME = "RoleCategoryManagerInternalImpl";
		CLASS_NAME = this.getClass().getName();
		RoleManagerUtils.loggerBegin( CLASS_NAME, METHOD_NAME );

		m_entityManager = Platform.getService( EntityManager.class );
		m_orchEngine = Platform.getService( OrchestrationEngine.class );

		// Cleared here so the first getRoleCategoryManagerInternal call stores and returns this
		// instance.
		m_roleCategoryManagerInternal = null;
		RoleManagerUtils.flushCache();

		RoleManagerUtils.loggerEnd( CLASS_NAME, METHOD_NAME );
	}

	@Override
	protected RoleCategoryManagerInternal getRoleCategoryManagerInternal()
	{
		if ( m_roleCategoryManagerInternal == null )
			m_roleCategoryManagerInternal = this;

		return m_roleCategoryManagerInternal;
	}

	@Override
	protected boolean skipAuthorizationCheck()
	{
		// Fixed to true on every call; the value is logged at debug level before it is returned.
		boolean result = true;

		RoleManagerUtils.debug( CLASS_NAME, "skipAuthorizationCheck", result );
		return result;
	}
}
