/*
 * Stores policy types through the internal manager and reads them back through the public manager,
 * then checks the filter that an authorization obligation adds to a search. The first test creates
 * a type with PolicyTypeManagerInternal and reads it with PolicyTypeManager, which must throw
 * ValidationFailedException when the stored metaData cannot be parsed. The second builds an
 * authorization result that carries an auth-type obligation. It then checks the criteria that
 * result yields against an in-memory row.
 */
package oracle.iam.policyengine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Collections;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.Obligation;
import oracle.iam.platform.entitymgr.impl.SearchCriteriaEvaluator;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.policyengine.api.PolicyTypeManager;
import oracle.iam.policyengine.impl.utils.Utils;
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
        String id = internal.create(plain);
        PolicyTypeManager manager = Platform.getService(PolicyTypeManager.class);
        assertEquals("Plain", manager.getDetails(id, null).getName());

        PolicyType broken = new PolicyType();
        broken.setName("Broken");
        // The metaData value is an opening tag that is never closed, so it is malformed XML.
        // Create still accepts it without throwing, so the failure is expected only from
        // getDetails.
        broken.setAttribute("metaData", "<policyTypeDefinition");
        String brokenId = internal.create(broken);
        try {
            manager.getDetails(brokenId, null);
            fail("unparsable definition read");
        } catch (ValidationFailedException e) {
        }
    }

    @Test
    public void anAuthTypeObligationThatNoTypeHasLetsNoPolicyThrough() throws Exception {
        PolicyType typed = new PolicyType();
        typed.setName("Typed");
        typed.setAttribute("authType", "Known");
        String id = Platform.getService(PolicyTypeManagerInternal.class).create(typed);
        AuthorizationResult res = new AuthorizationResult(true, null);
        res.addObligation(new Obligation(PolicyConstants.Obligations.POLICY_TYPE_AUTH_TYPE.getId(),
            Collections.singletonList("Unknown")));
        // The starting criterion, typeId EQUAL id, would match the row on its own. The obligation
        // allows only the auth type Unknown, and the stored type has Known, so the criteria
        // returned must no longer match that row.
        SearchCriteria sc = Utils.addPolicyTypeAuthTypeToSearchCriteria(res,
            new SearchCriteria("typeId", id, SearchCriteria.Operator.EQUAL));
        assertFalse(SearchCriteriaEvaluator.matches(sc, Collections.<String, Object>singletonMap("typeId", id)));
    }
}
