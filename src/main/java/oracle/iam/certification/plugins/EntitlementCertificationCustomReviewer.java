package oracle.iam.certification.plugins;

/**
 * Plug-in point of the reviewers of entitlement certifications.
 */
public interface EntitlementCertificationCustomReviewer extends CertificationCustomReviewer {
}
