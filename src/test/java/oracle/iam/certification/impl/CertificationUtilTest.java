package oracle.iam.certification.impl;

import static org.junit.Assert.assertEquals;

import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.TotalPhases;

import org.junit.Test;

/**
 * Which review phase a certification state belongs to, and how many phases a certification has.
 */
public class CertificationUtilTest {

    @Test
    public void eachStateFallsInItsPhase() {
        assertEquals(1, CertificationUtil.findPhaseNumber(CertificationConstants.STATE_PHASE_1));
        assertEquals(1, CertificationUtil.findPhaseNumber(CertificationConstants.STATE_PHASE_1_V));
        assertEquals(2, CertificationUtil.findPhaseNumber(CertificationConstants.STATE_PHASE_2_D));
        assertEquals(2, CertificationUtil.findPhaseNumber(CertificationConstants.STATE_PHASE_2_V));
        assertEquals(3, CertificationUtil.findPhaseNumber(CertificationConstants.STATE_FINAL_REVIEW));
        assertEquals(1, CertificationUtil.findPhaseNumber(0));
    }

    @Test
    public void aFinalReviewMakesThreePhases() {
        assertEquals(1, CertificationUtil.findPhaseCount(TotalPhases.ONE_PHASE));
        assertEquals(2, CertificationUtil.findPhaseCount(TotalPhases.TWO_PHASE));
        assertEquals(3, CertificationUtil.findPhaseCount(TotalPhases.FINAL_REVIEW));
    }
}
