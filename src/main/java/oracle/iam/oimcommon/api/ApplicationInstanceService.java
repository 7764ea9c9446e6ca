package oracle.iam.oimcommon.api;

import java.util.List;
import oracle.iam.oimcommon.vo.ApplicationInstance;

/**
 * ApplicationInstanceService.
 */
public interface ApplicationInstanceService {

    List<ApplicationInstance> getApplicationInstancesByIds(List<Long> appInstanceIds);

    List<ApplicationInstance> getApplicationInstancesByIds(List<Long> appInstanceIds, boolean onlyCertifiable);
}
