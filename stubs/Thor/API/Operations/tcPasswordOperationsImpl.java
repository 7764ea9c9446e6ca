// Stand-in for the host platform's implementation of the legacy password operations (Thor.API.Operations.tcPasswordOperationsIntf).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;

import com.thortech.xl.dataobj.tcDataSet;

import java.util.Collections;

import oracle.iam.platform.Platform;

import static Thor.API.Operations.LegacyStore.query;
import static Thor.API.Operations.LegacyStore.value;

/**
 * The legacy password operations: a user's account password is the password field (field type
 * PasswordField) of the account's process form, written through the form instance operations.
 */
public class tcPasswordOperationsImpl implements tcPasswordOperationsIntf {

    public void setObjectPasswords(long userKey, long[] accountKeys, String password) throws tcAPIException {
        for (long accountKey : accountKeys) {
            tcDataSet field = query("SELECT OIU.ORC_KEY, SDC.SDC_NAME FROM OIU JOIN ORC ON ORC.ORC_KEY = OIU.ORC_KEY LEFT JOIN SDC "
                    + "ON SDC.SDK_KEY = ORC.SDK_KEY AND SDC.SDC_FIELD_TYPE = 'PasswordField' WHERE OIU.OIU_KEY = ? AND OIU.USR_KEY = ?",
                    accountKey, userKey);
            if (field.isEmpty()) {
                throw new tcAPIException("Account " + accountKey + " of user " + userKey + " not found");
            }
            Object name = value(field, "SDC_NAME");
            if (name == null) {
                throw new tcAPIException("The form of account " + accountKey + " has no password field");
            }
            try {
                Platform.getService(tcFormInstanceOperationsIntf.class).setProcessFormData(((Number) value(field, "ORC_KEY")).longValue(),
                        Collections.singletonMap(name, password));
            } catch (tcAPIException e) {
                throw e;
            } catch (Exception e) {
                throw new tcAPIException(e.getMessage(), e);
            }
        }
    }
}
