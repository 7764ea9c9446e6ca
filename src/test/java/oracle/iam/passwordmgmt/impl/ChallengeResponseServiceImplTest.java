/*
 * Checks that the challenge response service gives the signed-in user the default questions of the
 * password policy on that user's organization, and refuses when that policy has challenges
 * switched off. signInUnder stores the policy, an organization that carries it and a user in that
 * organization, then pushes a context signed in as that user. Each sign-in is popped in a finally
 * block, so the two cases run in separate contexts, and restore puts back the authorization
 * service registered before the test.
 */
package oracle.iam.passwordmgmt.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.iam.passwordmgmt.api.ChallengeResponseService;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.exception.ChallengeResponseException;
import oracle.iam.passwordmgmt.vo.Challenge;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.Test;

/**
 * The default challenge questions of the signed-in user's password policy through the registered
 * challenge response service.
 */
public class ChallengeResponseServiceImplTest {

    /**
     * JUnit reads this when it builds the instance for each test, before signInUnder swaps the
     * registration, so restore can put the former class back.
     */
    private final String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    /**
     * The context pushed here is left for the caller to pop.
     */
    private static void signInUnder(String orgName, Boolean challengesEnabled) {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        HashMap<String, Object> details = new HashMap<String, Object>();
        // Key and hash key "1" act as the signed-in identity while the policy, organization and
        // user are created; the key is replaced by the created user's ID afterwards.
        details.put(ContextManager.USERDETAILS.HASHKEY.getKey(), "1");
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        PasswordPolicyInfo policy = new PasswordPolicyInfo();
        policy.setName(orgName + " policy");
        policy.setChEnabled(challengesEnabled);
        // Two questions joined by a colon; the test expects them back as the IDs City and Pet.
        policy.setChDefaultQuestions("Pet:City");
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("Organization Name", orgName);
        // The organization points at the stored policy by its key, which is how the user's policy
        // is reached.
        values.put("act_password_policy_key", Platform.getService(PasswordMgmtService.class).create(policy).getId());
        EntityManager entities = Platform.getService(EntityManager.class);
        String org = entities.createEntity("Organization", values).getID();
        values.clear();
        // The login is the organization name in upper case, so "Asking" gives ASKING and the two
        // sign-ins make distinct users.
        values.put("User Login", orgName.toUpperCase());
        values.put("act_key", org);
        // The same map is set again so the context now names the new user instead of key "1".
        details.put(ContextManager.USERDETAILS.KEY.getKey(), entities.createEntity("User", values).getID());
        ContextManager.setUserDetails(details);
    }

    @After
    public void restore() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
    }

    @Test
    public void theChallengesAreTheDefaultQuestionsOfThePolicyWhereItEnablesThem() {
        ChallengeResponseService service = Platform.getService(ChallengeResponseService.class);
        signInUnder("Asking", true);
        try {
            // The TreeSet sorts the IDs, so the check does not depend on the order the service
            // returns them in.
            Set<String> ids = new TreeSet<String>();
            for (Challenge challenge : service.getChallenges(null))
                ids.add(challenge.getId());
            assertEquals("[City, Pet]", ids.toString());
        } finally {
            ContextManager.popContext();
        }
        signInUnder("Silent", false);
        try {
            // With challenges disabled this call must throw; only the error code is checked.
            service.getChallenges(null);
            fail("challenges of a policy that disables them");
        } catch (ChallengeResponseException e) {
            assertEquals("IAM-3053068", e.getErrorCode());
        } finally {
            ContextManager.popContext();
        }
    }
}
