package oracle.iam.certification.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.TotalPhases;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.User;

import org.junit.Test;

/**
 * Which review phase a certification state belongs to, how many phases a certification has, and
 * the accounts an account-only certification keeps.
 */
public class CertificationUtilTest {

    @Test
    public void eachStateFallsInItsPhase() {
        assertEquals(1, CertificationUtil.findPhaseNumber(CertificationConstants.STATE_PHASE_1));
        assertEquals(1, CertificationUtil.findPhaseNumber(CertificationConstants.STATE_PHASE_1_V));
        assertEquals(2, CertificationUtil.findPhaseNumber(CertificationConstants.STATE_PHASE_2_D));
        assertEquals(2, CertificationUtil.findPhaseNumber(CertificationConstants.STATE_PHASE_2_V));
        assertEquals(3, CertificationUtil.findPhaseNumber(CertificationConstants.STATE_FINAL_REVIEW));
        // A state of 0 matches none of the named phase states and is expected to fall in phase 1.
        assertEquals(1, CertificationUtil.findPhaseNumber(0));
    }

    @Test
    public void aFinalReviewMakesThreePhases() {
        assertEquals(1, CertificationUtil.findPhaseCount(TotalPhases.ONE_PHASE));
        assertEquals(2, CertificationUtil.findPhaseCount(TotalPhases.TWO_PHASE));
        // A final review counts as a third phase after the two review phases.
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
        // This account gets no attribute values, so it is the one expected to be left out.
        Account empty = new Account();
        empty.setName("jroe2");
        User user = new User();
        user.setAccounts(Arrays.asList(mail, empty));

        // Only the account with a value comes back. The empty one is dropped, not returned without
        // attributes.
        List<IDCAccount> accounts = CertificationUtil.createOnlyIDCAccounts(user, false, false);
        assertEquals(1, accounts.size());
        assertEquals("jroe", accounts.get(0).getName());
    }
}
