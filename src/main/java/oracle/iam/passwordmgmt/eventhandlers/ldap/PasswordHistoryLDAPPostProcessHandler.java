/*
 * Supplies the history update for the LDAP-backed flow: it hashes the new password with
 * PasswordHasher, passing userKey as the second argument, and adds the entry through the
 * PasswordHistoryRepository bean from Platform. Only the hash reaches the repository, and
 * createDate becomes the entry's timestamp unchanged.
 */
package oracle.iam.passwordmgmt.eventhandlers.ldap;

import java.sql.Timestamp;

import oracle.iam.passwordmgmt.domain.PasswordHasher;
import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.domain.history.PasswordHistoryEntry;
import oracle.iam.passwordmgmt.domain.repository.PasswordHistoryRepository;
import oracle.iam.passwordmgmt.eventhandlers.base.PasswordHistoryPostProcessHandler;
import oracle.iam.platform.Platform;

public class PasswordHistoryLDAPPostProcessHandler extends PasswordHistoryPostProcessHandler 
{
	@Override
	protected void updatePasswordHistory(String userKey, String newPassword, PasswordPolicy passwordPolicy, Timestamp createDate) 
	{
		PasswordHistoryRepository passwordHistoryRepository = Platform.getBean(PasswordHistoryRepository.class);
		
		passwordHistoryRepository.add(new PasswordHistoryEntry(userKey, new PasswordHasher().hash(newPassword, userKey), createDate));
	}
}
