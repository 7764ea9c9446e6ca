package oracle.iam.oimcommon.api;

/**
 * ResourceService.
 */
public interface ResourceService {
}
