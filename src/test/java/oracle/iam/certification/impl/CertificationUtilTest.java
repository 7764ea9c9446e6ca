/*
 * Checks the certification helpers: the phase that each certification state maps to, the number of
 * phases for each TotalPhases value, the accounts an account-only certification keeps from a user,
 * and the certification composites offered. The class swaps in a workflow server that reports two
 * deployed composites. Before any test it registers and disables the workflow definition of one of
 * them, and after all tests it puts the previous workflow service back, so the composite finders
 * work from a known list.
 */
package oracle.iam.certification.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.TotalPhases;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.impl.WorkflowServiceImpl;
import oracle.soa.management.CompositeDN;
import oracle.soa.management.facade.Composite;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Which review phase a certification state belongs to, how many phases a certification has, the
 * accounts an account-only certification keeps, and the certification composites offered.
 */
public class CertificationUtilTest {

    /** The workflow service registered before the class's, which restore puts back. */
    private static final String WORKFLOW = Platform.getServiceRegistry().getProperty(WorkflowService.class.getName());

    /** The workflow server with two certification composites deployed, both of them default revisions. */
    public static class Workflow extends WorkflowServiceImpl {
        /**
         * Both composites carry revision 1.0, and the finders are expected to key them without it,
         * as default/CertifyUsers.
         */
        public List<Composite> getAllSOACompositesByType(String property, String value) {
            return Arrays.asList(composite("default/CertifyUsers!1.0"), composite("default/CertifyRoles!1.0"));
        }

        public List<Composite> getAllSOADefaultCompositesByType(String property, String value) {
            // The default-revision finder sees the same list, and both composites report being
            // default revisions, so both finder tests start from the same two composites.
            return getAllSOACompositesByType(property, value);
        }

        private static Composite composite(final String dn) {
            return new Composite() {
                public CompositeDN getCompositeDN() { return new CompositeDN(dn); }
                public String getDN() { return dn; }
                public boolean isDefaultRevision() { return true; }
            };
        }
    }

    /** The workflow of the roles' composite is registered and disabled. */
    @BeforeClass
    public static void setUp() throws Exception {
        // Points the registry at Workflow before the two service lookups below, so the definition
        // is registered and disabled on the workflow service the tests' finders reach.
        Platform.getServiceRegistry().setProperty(WorkflowService.class.getName(), Workflow.class.getName());
        Platform.getService(WorkflowService.class).registerWorkFlowDefinition("default/CertifyRoles!1.0");
        // Disabling CertifyRoles is what keeps it out of both finders' results, while CertifyUsers
        // stays enabled and stays listed.
        Platform.getService(WorkflowService.class).disableWorkflowDefinition("default/CertifyRoles!1.0");
    }

    @AfterClass
    public static void restore() {
        // Puts back the value read when the class loaded, before setUp changed it.
        Platform.getServiceRegistry().setProperty(WorkflowService.class.getName(), WORKFLOW);
    }

    @Test
    public void eachStateFallsInItsPhase() {
        assertEquals(1, CertificationUtil.findPhaseNumber(CertificationConstants.STATE_PHASE_1));
        assertEquals(1, CertificationUtil.findPhaseNumber(CertificationConstants.STATE_PHASE_1_V));
        assertEquals(2, CertificationUtil.findPhaseNumber(CertificationConstants.STATE_PHASE_2_D));
        assertEquals(2, CertificationUtil.findPhaseNumber(CertificationConstants.STATE_PHASE_2_V));
        assertEquals(3, CertificationUtil.findPhaseNumber(CertificationConstants.STATE_FINAL_REVIEW));
        // A state of 0, which is not one of the named states, falls in phase 1.
        assertEquals(1, CertificationUtil.findPhaseNumber(0));
    }

    @Test
    public void aFinalReviewMakesThreePhases() {
        assertEquals(1, CertificationUtil.findPhaseCount(TotalPhases.ONE_PHASE));
        assertEquals(2, CertificationUtil.findPhaseCount(TotalPhases.TWO_PHASE));
        assertEquals(3, CertificationUtil.findPhaseCount(TotalPhases.FINAL_REVIEW));
    }

    @Test
    public void anAccountOnlyCertificationKeepsTheAccountsThatHaveValues() {
        AccountAttributeValue group = new AccountAttributeValue();
        group.setAttributeName("Group");
        group.setAttributeValue("Payroll");
        Account mail = new Account();
        mail.setName("jroe");
        mail.setAttributeValues(Arrays.asList(group));
        Account empty = new Account();
        empty.setName("jroe2");
        User user = new User();
        user.setAccounts(Arrays.asList(mail, empty));

        // jroe2 never had attribute values set, so with both flags false only jroe, holding the
        // Payroll group, comes back.
        List<IDCAccount> accounts = CertificationUtil.createOnlyIDCAccounts(user, false, false);
        assertEquals(1, accounts.size());
        assertEquals("jroe", accounts.get(0).getName());
    }

    @Test
    public void aCompositeWhoseWorkflowIsDisabledIsNotListed() throws Exception {
        // The keys are the composite DNs without their revision, and the disabled CertifyRoles is
        // left out.
        assertEquals(Collections.singleton("default/CertifyUsers"), new CertificationUtil().findComposites(null).keySet());
    }

    @Test
    public void aDefaultCompositeWhoseWorkflowIsDisabledIsNotListed() throws Exception {
        assertEquals(Collections.singleton("default/CertifyUsers"), new CertificationUtil().findDefaultComposites(null).keySet());
    }
}
