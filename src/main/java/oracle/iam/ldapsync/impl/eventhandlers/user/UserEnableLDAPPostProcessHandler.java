package oracle.iam.ldapsync.impl.eventhandlers.user;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

/**
 * UserEnableLDAPPostProcessHandler-This class is used to implement enable account
 * to the LDAP User during reconciliation
 */

public class UserEnableLDAPPostProcessHandler extends UserEnableLDAPHandler implements PostProcessHandler,ConditionalEventHandler  {


	/**
	 * Applies only during reconciliation, except reconciliation from the "LDAPUser" profile. That
	 * data already comes from LDAP, so writing it back would be redundant.
	 */
	@Override
	public boolean isApplicable(AbstractGenericOrchestration orchestration)
	{            
		if (!super.isApplicable(orchestration))
		{
			return false;
		}
		if (ContextManager.getContextType() != null)
		{
		        if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON)
	                {
                                // skip reconciliation coming from the LDAP user profile
                                String profileName = (String)ContextManager.getValue("profileName");
                                if(profileName != null && profileName.equals("LDAPUser"))
                                    return false;
					return true;
				}
				else
				{
					return false;
				}
		}
		// With no context type the handler does not apply, the opposite of the pre-process
		// variant.
		return false;
	}	

    /**
     * compensate method of enable User LDAP Handler revert back the LDAP user to
     * disabled state
     *
     */
    public void compensate(long processId, long eventId,
                           final AbstractGenericOrchestration orchestration) {
        super.compensate(processId, eventId, orchestration);
    }
}
