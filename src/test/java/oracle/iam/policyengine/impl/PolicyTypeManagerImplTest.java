package oracle.iam.policyengine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.policyengine.api.PolicyTypeManager;
import oracle.iam.policyengine.internal.api.PolicyTypeManagerInternal;
import oracle.iam.policyengine.vo.PolicyType;

import org.junit.Test;

/**
 * Policy types are read back as stored, and one whose definition does not parse is refused.
 */
public class PolicyTypeManagerImplTest {

    @Test
    public void storedTypeIsReadBackAndAnUnparsableDefinitionRefused() throws Exception {
        PolicyTypeManagerInternal internal = Platform.getService(PolicyTypeManagerInternal.class);
        PolicyType plain = new PolicyType();
        plain.setName("Plain");
        // Stored through the internal manager and read through the public one, so both must agree
        // on the id.
        String id = internal.create(plain);
        PolicyTypeManager manager = Platform.getService(PolicyTypeManager.class);
        assertEquals("Plain", manager.getDetails(id, null).getName());

        PolicyType broken = new PolicyType();
        broken.setName("Broken");
        // An unclosed start tag: create still stores it, and only the read refuses it with
        // ValidationFailedException.
        broken.setAttribute("metaData", "<policyTypeDefinition");
        String brokenId = internal.create(broken);
        try {
            manager.getDetails(brokenId, null);
            fail("unparsable definition read");
        } catch (ValidationFailedException e) {
        }
    }
}
