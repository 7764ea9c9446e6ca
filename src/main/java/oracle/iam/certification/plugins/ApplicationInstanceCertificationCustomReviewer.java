package oracle.iam.certification.plugins;

/**
 * Plug-in point of the reviewers of application instance certifications.
 */
public interface ApplicationInstanceCertificationCustomReviewer extends CertificationCustomReviewer {
}
