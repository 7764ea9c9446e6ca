package oracle.iam.selfservice.self.selfmgmt.impl.handlers.changepwd.base;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.List;

import oracle.iam.passwordmgmt.domain.PasswordHasher;
import oracle.iam.passwordmgmt.domain.history.PasswordHistoryEntry;
import oracle.iam.passwordmgmt.domain.repository.PasswordHistoryRepository;
import oracle.iam.platform.Platform;

import org.junit.Test;

/**
 * The password history that a password change keeps: as many of the user's latest passwords as
 * the policy counts.
 */
public class ChangePasswordActionHandlerTest {

    @Test
    public void aChangeKeepsTheLatestPasswordsThePolicyCounts() {
        ChangePasswordActionHandler handler = new ChangePasswordActionHandler();
        for (int i = 1; i <= 3; i++)
            handler.updatePasswordHistory("9301", "Harbour" + i, 2, new Timestamp(i * 1000L));
        List<PasswordHistoryEntry> kept = Platform.getBean(PasswordHistoryRepository.class)
                .getPasswordHistoryEntriesForUser("9301");
        assertEquals(2, kept.size());
        assertEquals(new PasswordHasher().hash("Harbour2", "9301"), kept.get(1).getHashedPassword());
    }
}
