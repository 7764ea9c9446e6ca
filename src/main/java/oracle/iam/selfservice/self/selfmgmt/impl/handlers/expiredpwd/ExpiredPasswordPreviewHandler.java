/*
 * Builds the previewed User entity for the "SELFEXPIREDPWD" operation. The overload that takes an
 * Entity copies the original, or starts an empty entity of the given type, and then writes every
 * parameter onto it. The other two-argument and four-argument overloads return null. The bulk
 * overload throws.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.expiredpwd;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ExpiredPasswordPreviewHandler implements EntityPreviewer {

    public ExpiredPasswordPreviewHandler() {
        super();
    }

    public Object preview(Orchestration orchestration) throws PreviewFailedException {
        return null;
    }

    public void initialize(HashMap<String, String> props) {
    }

    public MutableEntity preview(String entityType, String operation, Object original,
            HashMap<String, ContextAware> params) throws PreviewFailedException {
        return null;
    }

    /**
     * Bulk previews are not supported and always fail with a RuntimeException.
     */
    public Object preview(BulkOrchestration orchestration) throws PreviewFailedException {
        throw new RuntimeException("method not implemented");
    }

    public MutableEntity preview(String entityType, String operation, Entity originalData,
                                 HashMap<String, ContextAware> params) throws PreviewFailedException {
        __.LOGGER.log(Level.FINE, "*****ExpiredPasswordPreviewHandler*****");
        MutableEntity affectedEntity = null;
        // Unlike the action handler, this match is case-sensitive; any other operation gets a null
        // preview.
        if(operation.equals("SELFEXPIREDPWD")) {
            if(originalData != null)
                affectedEntity = new MutableEntity(originalData);
            else
                affectedEntity = new MutableEntity(entityType);
            // Each parameter overwrites any original value of the same name, and ContextAware
            // values are stored as they are, without unwrapping.
            for(String attrName : params.keySet() ){
            affectedEntity.setAttribute(attrName, params.get(attrName));
            }
            return affectedEntity;
        }
        return null;
    }

}
