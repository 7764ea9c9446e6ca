/*
 * Gives the platform's post-process handler contract fixed default behaviour: both execute
 * variants return a new, empty result, cancel returns false, and compensate and initialize ignore
 * their arguments. Nothing in this class calls updatePasswordHistory.
 */
package oracle.iam.passwordmgmt.eventhandlers.base;

import java.sql.Timestamp;
import java.util.HashMap;

import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/* 
 * Base post-process handler for the password history.
 * 
 * How an entry is added to the password history is left to subclasses
 * through updatePasswordHistory.
 */
public abstract class PasswordHistoryPostProcessHandler implements PostProcessHandler
{	
	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) 
	{
	    // Returns false for every process, event and orchestration.
	    return false;
	}
	 
	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) 
	{
		//Intentional No-OP
	}
	
	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) 
	{
		// The result is returned empty; no orchestration data is read here.
		EventResult result = new EventResult();
		
		return result;
	}

	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) 
	{
		// As with the single-event execute, the bulk result is returned empty.
		BulkEventResult result = new BulkEventResult();
		
		return result;
	}
	
	@Override
	public void initialize(HashMap<String, String> parameters) 
	{
		//Intentional No-OP
	}
	
	/* 
	 * Abstract Methods
	 */
	
	protected abstract void updatePasswordHistory(String userKey, String newPassword, PasswordPolicy passwordPolicy, Timestamp creationDate);
}
