/*
 * Reads an application instance's account-form schema either by instance key or by search criteria
 * with a config map, returning a set of BasicAttribute. Both declare plain Exception besides the
 * authopss AccessDeniedException, so callers must catch broadly.
 */
package oracle.iam.provisioning.api;

import java.util.Map;
import java.util.Set;

import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.vo.BasicAttribute;

/**
 * Gives the attribute schema of an application instance's account form.
 */
public interface ApplicationConfigService {

    Set<BasicAttribute> getSchema(String appInstanceKey) throws AccessDeniedException, Exception;

    Set<BasicAttribute> getSchema(SearchCriteria criteria, Map<String, Object> configParams) throws AccessDeniedException, Exception;
}
