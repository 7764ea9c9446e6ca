package oracle.iam.certification.plugins;

/**
 * Plug-in point of the reviewers of user certifications.
 */
public interface UserCertificationCustomReviewer extends CertificationCustomReviewer {
}
