package oracle.iam.oimcommon.api;

/**
 * OimCommonService.
 */
public interface OimCommonService {
}
