/*
 * Internal role manager that reuses RoleManagerImpl with services taken from Platform and returns
 * itself as the internal manager. It reports that authorization checks are skipped and sends
 * unified-service requests through Utils.invokeInternalService. It also adds two operations. One
 * removes a role's direct child relationships and then revokes its direct member grants. The other
 * grants one role to a set of users through a bulk orchestration run on the orchestration engine
 * and turns a failed process into a RoleGrantException.
 */
package oracle.iam.identity.rolemgmt.internal.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.RoleGrantException;
import oracle.iam.identity.exception.RoleGrantRevokeException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.RoleRelationshipRemoveException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.impl.RoleManagerImpl;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.internal.api.OIMInternalService;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

@SuppressWarnings ( { "rawtypes", "unchecked" } )
public class RoleManagerInternalImpl
	extends RoleManagerImpl
	implements RoleManagerInternal
{
	private static final long serialVersionUID = 1L;
	protected String CLASS_NAME;
	// Transient, so the field is null after deserialization and is fetched again on its next lazy
	// lookup.
	private transient OIMInternalService m_oimService = null;



	public RoleManagerInternalImpl()
	{
		String METHOD_NAME = "RoleManagerInternalImpl";
		CLASS_NAME = this.getClass().getName();
		RoleManagerUtils.loggerBegin( CLASS_NAME, METHOD_NAME );

		m_entityManager = Platform.getService( EntityManager.class );
		m_orchEngine = Platform.getService( OrchestrationEngine.class );
		m_userManager = Platform.getService( UserManagerInternal.class );

		// Cleared so that getRoleManagerInternal lazily resolves to this instance; the cache flush
		// follows so that state cached before construction is not reused.
		m_roleManagerInternal = null;
		RoleManagerUtils.flushCache();

		RoleManagerUtils.loggerEnd( CLASS_NAME, METHOD_NAME );
	}

	@Override
	protected RoleManagerInternal getRoleManagerInternal()
	{
		if ( m_roleManagerInternal == null )
			m_roleManagerInternal = this;

		return m_roleManagerInternal;
	}

	@Override
	protected boolean skipAuthorizationCheck()
	{
		// Fixed to true on every call, with the value logged at debug level.
		boolean result = true;

		RoleManagerUtils.debug( CLASS_NAME, "skipAuthorizationCheck", result );
		return result;
	}

	@Override
	protected OperationResult invokeUnifiedService(
		RequestData requestData, OIMService.Intent intent
		)
			throws OIMServiceException
	{
		// The intent argument is ignored; only the request data is handed to the internal service
		// call.
		return Utils.invokeInternalService( requestData );
	}

	private OIMInternalService getOIMServiceInstance()
	{
		// Looked up once from Platform and then cached in the field.
		if ( m_oimService == null )
			m_oimService = Platform.getService( OIMInternalService.class );

		return m_oimService;
	}

	@Override
	public void removeImmediateRoleRelationships(
		String roleKey
		)
			throws AccessDeniedException, RoleMemberException,
				ValidationFailedException, RoleRelationshipRemoveException, RoleGrantRevokeException
	{
		String METHOD_NAME = "removeRoleImmediateRelationships";
		RoleManagerUtils.loggerBegin( CLASS_NAME, METHOD_NAME );

		// Children are removed one relationship at a time. Any exception from
		// removeRoleRelationship propagates and stops the loop.
		List<Role> directRoleChildren = getDirectRoleChildren( roleKey, null, null );
		for ( Role childRole : directRoleChildren )
		{
			String childRoleKey = (String) childRole.getAttribute( RoleManagerConstants.ROLE_KEY );
			removeRoleRelationship( roleKey, childRoleKey );
		}

		// Only direct members are collected; their ids go into a set so that a single
		// revokeRoleGrant call covers all of them.
		List<User> directRoleMembers = getRoleMembers( roleKey, RoleManagerImpl.RoleMembers.DIRECT );
		Set<String> setOfMembers = new HashSet<>();
		for(User memberUser: directRoleMembers) setOfMembers.add(memberUser.getId());

		// The revoke is skipped when the role has no direct members.
		if ( ( !setOfMembers.isEmpty() ) && ( setOfMembers.size() > 0 ) )
			revokeRoleGrant( roleKey, setOfMembers );

		RoleManagerUtils.loggerEnd( CLASS_NAME, "removeRoleImmediateRelationships" );
	}

	@Override
	public RoleManagerResult grantRolesDynamic(
		String roleKey, Set<String> userKeys
		)
			throws ValidationFailedException, AccessDeniedException,
				RoleGrantException
	{
		String methodName = "grantRolesDynamic";

		String operation = "CREATE";

		// one role key and a fixed rule key per granted user
		ArrayList<String> roleKeys = new ArrayList<String>();
		ArrayList<Long> ruleKeys = new ArrayList<Long>();
		// The lists run parallel to the users; for three user keys they become roleKeys [r, r, r]
		// and ruleKeys [1, 1, 1].
		for ( int i = 0; i < userKeys.size(); i++ )
		{
			roleKeys.add( roleKey );
			ruleKeys.add( new Long( 1 ) );
		}

		// The user lists and the array are all built from the same unmodified set, so the i-th
		// user lines up with the i-th role key and rule key.
		BulkOrchestration orch = RoleManagerUtils.getBulkRoleGrantOrchestration( roleKeys, new ArrayList(userKeys), operation, true, true );
		orch.setTargetUserIds( userKeys.toArray( new String[0] ) );

		orch.addParameter( RoleManagerConstants.ROLE_GRANT_RULE_KEY, ruleKeys );

		RoleManagerResult result = null;
		OrchestrationResult orchResult = null;
		try
		{
			// The result is logged at INFO level only when orchestrate returns normally.
			orchResult = m_orchEngine.orchestrate( orch );
			RoleManagerUtils.logger( Level.INFO, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] { operation, orchResult.getResult() } );

		} catch ( oracle.iam.platform.kernel.ValidationFailedException e )
		{
			RoleManagerUtils.logger( Level.SEVERE, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e );
			ValidationFailedException exception = new ValidationFailedException( e.getMessage(), e, e.getErrorCode() );
			exception.setParameters( Utils.copyToStringArray( e.getErrorData() ) );
			throw exception;
		} catch ( Exception e )
		{
			RoleManagerUtils.logger( Level.SEVERE, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e );
			throw new RoleGrantException( e.getMessage(), e );
		}

		// A FAILED process status does not raise an exception from orchestrate, so the engine is
		// asked for the failure reason and that reason is rethrown as a RoleGrantException.
		if ( OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus() )
		{
			Throwable e = m_orchEngine.getFailureReason( orchResult.getProcessId() );
			RoleManagerUtils.logger( Level.SEVERE, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e );
			throw new RoleGrantException( e.getMessage(), e );
		}

		// The same parallel role and user lists are passed so the result can be matched to each
		// grant.
		result = getRoleManagerResult( orchResult, roleKeys, new ArrayList(userKeys) );
		RoleManagerUtils.loggerEnd( CLASS_NAME, methodName, result.getStatus() );

		return result;
	}

	@Override
	protected boolean forceRequestSubmit(
		Role role
		)
	{
		// Returns true only when the invokeRequest attribute is present and set to Boolean true; a
		// missing attribute gives false.
		if ( ( role.getAttribute( "invokeRequest" ) != null ) && ((Boolean) role.getAttribute( "invokeRequest" ) ))
			return true;

		return false;
	}

	@Override
	protected boolean forceRequestSubmit()
	{
		return false;
	}
}
