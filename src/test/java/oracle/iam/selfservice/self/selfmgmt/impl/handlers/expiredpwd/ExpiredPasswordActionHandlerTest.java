/*
 * Creates a user marked as having an expired password, runs a SELFEXPIREDPWD orchestration with a
 * new encrypted password, then reads the user back. It checks the stored password and both expiry
 * attributes.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.expiredpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.crypto.CryptoUtil;

import org.junit.Test;

/**
 * An expired password changed through the registered SELFEXPIREDPWD action: the user's store takes
 * the new password and the user is no longer marked expired.
 */
public class ExpiredPasswordActionHandlerTest {

    @Test
    public void anExpiredPasswordChangeStoresThePasswordAndClearsTheExpiry() throws Exception {
        EntityManager store = Platform.getService(EntityManager.class);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("User Login", "EXPIREDUSER");
        values.put("Last Name", "Expired");
        values.put("Status", "Active");
        // The user starts expired: the flag is 1 and the expiry date is the epoch, long past.
        values.put("usr_pwd_expired", "1");
        values.put("usr_pwd_expire_date", new Date(0));
        String user = store.createEntity("User", values).getID();
        // The orchestration targets the existing user by id.
        Orchestration change = new Orchestration("SELFEXPIREDPWD", true, new EntityOrchestration("User", user));
        change.addParameter("usr_password", CryptoUtil.getEncryptedPassword("Harbour42".toCharArray(), null));
        // The action must complete, not just start.
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
                Platform.getService(OrchestrationEngine.class).orchestrate(change).getProcessStatus());
        Entity changed = store.findEntity("User", user);
        // The stored value decrypts, with the user key, to Harbour42.
        assertEquals("Harbour42", new String(CryptoUtil.getDecryptedPassword(
                (String) changed.getAttribute("usr_password"), user)));
        // Both expiry attributes read back null, not as 0 or a new date.
        assertNull(changed.getAttribute("usr_pwd_expired"));
        assertNull(changed.getAttribute("usr_pwd_expire_date"));
    }
}
