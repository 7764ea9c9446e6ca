/*
 * Declares one operation that records the last decisions of the certification identified by its
 * id.
 */
package oracle.iam.certification.impl.support;

public interface LastDecisionUpdateHelper 
{
	public void storeLastCertificationDecisions(Long certificationId);
}
