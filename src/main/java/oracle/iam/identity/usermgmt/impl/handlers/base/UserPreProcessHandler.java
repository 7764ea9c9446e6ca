/*
 * Gives the user pre-process handlers a base that changes nothing and returns empty results, so
 * the orchestration goes on. It also has a helper that encrypts the value of a custom attribute
 * marked for encryption. The helper writes the encrypted value both to the caller's parameter map
 * and to the orchestration.
 */
package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;

import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Base of the user pre-process handlers: a pre-process step that changes nothing by itself and
 * lets the orchestration go on.
 */
public class UserPreProcessHandler implements PreProcessHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        return new EventResult();
    }

    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        return new BulkEventResult();
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    /**
     * Encrypts the value of a custom attribute whose definition asks for encryption, in the
     * parameters and in the orchestration.
     */
    protected void encryptSecretValues(Orchestration orchestration, Map<String, Object> params, String attrName,
                                       AttributeDefinition attrDef, Object val) throws CryptoException {
        // All three must hold: a custom attribute, an encryption setting equal to "ENCRYPT" in any
        // letter case, and a non-null value. Otherwise both the map and the orchestration keep the
        // plain value.
        if (attrDef.isCustomAttribute() && "ENCRYPT".equalsIgnoreCase(attrDef.getEncryption()) && val != null) {
            // The value is cast to String, so a non-String value throws ClassCastException instead
            // of being encrypted.
            String value = CryptoUtil.encrypt((String) val, "DBSecretKey", "UTF-8");
            // This overwrites the plain value, so later reads of the map get only the encrypted
            // text.
            params.put(attrName, value);
            // The orchestration is updated too, so later handlers that read its parameters do not
            // see the plain value.
            orchestration.addParameter(attrName, UserManagerUtils.getSerializable(value));
        }
    }
}
