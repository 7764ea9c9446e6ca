/*
 * Contract for reading application instances by id, either in full or through filters. The filter
 * methods take and return Sets of Long, so duplicate ids collapse before the call.
 */
package oracle.iam.oimcommon.api;

import java.util.Set;
import java.util.Map;
import java.util.List;
import oracle.iam.oimcommon.vo.ApplicationInstance;

/**
 * ApplicationInstanceService.
 */
public interface ApplicationInstanceService {

    List<ApplicationInstance> getApplicationInstancesByIds(List<Long> appInstanceIds);

    /**
     * Adds a boolean filter to the one-argument form.
     */
    List<ApplicationInstance> getApplicationInstancesByIds(List<Long> appInstanceIds, boolean onlyCertifiable);

    Set<Long> filterHighItemRiskEndpointIds(Set<Long> appInstanceIds);

    Set<Long> filterHighItemRiskEntitlementEndpointIds(Set<Long> appInstanceIds);

    Map<Long, List<Long>> getApplicationInstanceEntitlementIdsMap(List<Long> entitlementIds);

    List<ApplicationInstance> findAllApplicationInstances();
}
