package oracle.iam.certification.plugins;

/**
 * Plug-in point of the reviewers of role certifications.
 */
public interface RoleCertificationCustomReviewer extends CertificationCustomReviewer {
}
