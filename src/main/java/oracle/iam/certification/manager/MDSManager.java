package oracle.iam.certification.manager;

/**
 * MDSManager.
 */
public interface MDSManager {
}
