/*
 * Runs the deployment import on an XML file holding one access policy while user "1" is in the
 * pushed context, then checks that the stored policy's owner is that user with the USER owner
 * type. The import lock is taken before the import, and the import operations are closed and the
 * context popped in finally, whether or not the checks pass.
 */
package oracle.iam.accesspolicy.impl.handlers.dm;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import Thor.API.Operations.tcAccessPolicyOperationsIntf;
import Thor.API.Operations.tcImportOperationsIntf;

import oracle.iam.accesspolicy.vo.AccessPolicy;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;

import org.junit.Test;

/**
 * An access policy that the deployment import brings in, owned by the user who imports it, as the import
 * operation that the import runs after it sets.
 */
public class AccessPolicyDMImportHandlerTest {

    @Test
    public void anImportedPolicyIsOwnedByTheImportingUser() throws Exception {
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        tcImportOperationsIntf imports = Platform.getService(tcImportOperationsIntf.class);
        // The import lock must be held before a file is added and imported.
        imports.acquireLock(true);
        try {
            // The policy comes with only a name and a priority, so any owner it has must be set by
            // the import.
            imports.performImport(imports.addXMLFile("Export.xml", "<xl-ddm-data><AccessPolicy name='Badges 3220' priority='7'/>"
                + "</xl-ddm-data>"));
            long key = Platform.getService(tcAccessPolicyOperationsIntf.class)
                .findAccessPolicies(Collections.singletonMap("Access Policies.Name", "Badges 3220")).getLongValue("Access Policies.Key");
            Entity policy = Platform.getService(EntityManager.class).findEntity("AccessPolicy", String.valueOf(key));
            assertEquals("1", policy.getAttribute("ownerId"));
            // The entity stores the owner type as its id, so it is compared with USER.getID() and
            // not with the enum itself.
            assertEquals(AccessPolicy.OwnerType.USER.getID(), policy.getAttribute("ownerType"));
        } finally {
            imports.close();
            ContextManager.popContext();
        }
    }
}
