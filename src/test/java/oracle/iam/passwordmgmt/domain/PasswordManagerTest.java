package oracle.iam.passwordmgmt.domain;

import oracle.iam.platform.entitymgr.NoSuchEntityException;

import org.junit.Test;

/**
 * A password stored through the password manager for a user that the entity store does not hold.
 */
public class PasswordManagerTest {

    @Test(expected = NoSuchEntityException.class)
    public void storingThePasswordOfAMissingUserFails() {
        new PasswordManager().setUserPasswordInDB("User", "987654321", "encrypted");
    }
}
