/*
 * Records a hash of a newly created user's first password in that user's password history, then
 * trims the history to the size the password policy allows. Only the single-orchestration execute
 * does any work. It reads the policy data and the encrypted password from the orchestration,
 * decrypts the password and hands it to updatePasswordHistory. That method adds the hashed entry
 * first and then deletes the oldest surplus entries. A policy count that is not a number is
 * logged, and the event still ends with an empty result.
 */
package oracle.iam.passwordmgmt.eventhandlers;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.passwordmgmt.domain.PasswordHasher;
import oracle.iam.passwordmgmt.domain.history.PasswordHistoryEntry;
import oracle.iam.passwordmgmt.domain.repository.PasswordHistoryRepository;
import oracle.iam.passwordmgmt.impl.PasswordMgmtLogger;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class PasswordHistoryPostProcessHandler implements PostProcessHandler {

	
	public PasswordHistoryPostProcessHandler() {
		
	}

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {

	}

	@Override
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		// Bulk orchestrations pass through without any history entries being written.
		BulkEventResult result = new BulkEventResult();
		return result;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}

	/**
	 * The password is hashed together with the user key before it is stored. The new entry is
	 * added before the history is counted, so it counts toward the limit and only older entries
	 * can be removed. Example: with a limit of 3 and 5 entries after the add, 5 - 3 = 2 of the
	 * oldest are deleted.
	 */
	protected void updatePasswordHistory(String userKey, String newPassword, Integer numEntriesRequiredInHistory, Timestamp createDate)
	{
			// update password history
			PasswordHistoryRepository passwordHistoryRepository = Platform.getBean(PasswordHistoryRepository.class);
			passwordHistoryRepository.add(
						new PasswordHistoryEntry(userKey, new PasswordHasher().hash(newPassword, userKey), createDate)
						);
			
			List<PasswordHistoryEntry> passwordHistoryEntries = passwordHistoryRepository.getPasswordHistoryEntriesForUser(userKey);
			// cleanup entries if more than what configuration policy specifies
			if(passwordHistoryEntries.size() > numEntriesRequiredInHistory)
			{
				passwordHistoryRepository.deleteOldestPasswordHistoryEntries(userKey, (passwordHistoryEntries.size() - numEntriesRequiredInHistory));
			}
	}

	
	@Override
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
	
		try 
		{
			// Only create operations record history here; any other operation falls straight
			// through to the empty result.
			if(UserManagerConstants.Operations.CREATE.toString().equals(orchestration.getOperation()))
			{
				HashMap<String, Serializable> contextParams = orchestration.getParameters();

				HashMap<String, String> pwdData = Utils.retrievePasswordPolicyData(orchestration);

				String usrKey = orchestration.getTarget().getEntityId();
				
				// If there is no policy data or no previous-password count, nothing is recorded.
				if(pwdData != null && pwdData.containsKey("numPreviousPasswordDisallowedCount"))
				{
					// A value that is not a number throws NumberFormatException, which is caught
					// below. A count of zero or less means no history is kept.
					Integer numEntriesRequiredInHistory = Integer.parseInt(pwdData.get("numPreviousPasswordDisallowedCount"));
					if(numEntriesRequiredInHistory != null && numEntriesRequiredInHistory > 0)
					{
						Object encryptedPassword = contextParams.get(UserManagerConstants.AttributeName.PASSWORD.getId());
						// Decryption is keyed by the user key; a null result skips recording.
						String decryptedPassword = Utils.getDecryptedPassword(encryptedPassword,usrKey);
						
						if(decryptedPassword != null) {
							// The entry is stamped with the current time of this call.
							Timestamp createDate = new Timestamp(System.currentTimeMillis());
							updatePasswordHistory(usrKey, decryptedPassword, numEntriesRequiredInHistory, createDate);
						}
					}
				}
			}

		} catch(NumberFormatException e) {
			// The bad value is only logged at warning level, and the event is not failed.
			PasswordMgmtLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-3053082", new Object[] {e.getMessage()}), e );
		}

		EventResult result = new EventResult();
		return result;
	}

}
