/*
 * Post-process handler that flushes two cache entries after the user entity's attribute
 * configuration changes, so they are rebuilt from the new attributes. execute reads the operation
 * and the entity_type parameter. Only when the entity is the user entity and the operation is one
 * of the three attribute operations does it flush both the target-field attribute map entry and
 * the user attributes entry. The attributes entry is keyed by the current data provider mode. The
 * remaining hooks do no work: cancel reports false and the bulk execute returns null.
 */
package oracle.iam.autoroles.impl.handlers.userconfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import oracle.iam.configservice.api.Constants;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.cache.Cache;

public class InvalidateReverseUserAttributeMapCache implements PostProcessHandler
{

  private final static String TARGET_FIELD_ATTRIBUTE_MAP_CACHE_KEY = "$AutorolesEngine$.TargetFieldAttributeMap";
  /**
   * Filled once by the static block with the three attribute operations and only read afterwards.
   */
  private static Set<String> supportedOperations = new HashSet<String>();

  public InvalidateReverseUserAttributeMapCache() {
  }

  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    return false;
  }

  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

  }

  public EventResult execute(long processId, long eventId, Orchestration orchestration) {
    orchestration.getTarget();
    String operation = orchestration.getOperation();
    HashMap<String, Serializable> contextParams = orchestration.getParameters();
    String configEntityType = (String)contextParams.get("entity_type");

    // The entity type match ignores case; any other entity or operation leaves both cache entries
    // in place.
    if (configEntityType.equalsIgnoreCase(Constants.Entity.USER.toString()) && supportedOperations.contains(operation)) {
      Cache.getInstance().flushEntry(TARGET_FIELD_ATTRIBUTE_MAP_CACHE_KEY);
      // The key is the data provider mode, the user entity value and the attributes cache value
      // joined by dots; the mode is read again on every call.
      Cache.getInstance().flushEntry( getCacheKeyPrefix(Constants.Entity.USER.getValue()) + "." + Constants.Cache.ATTRIBUTES.getValue());
    }

    // An empty result is returned whether or not anything was flushed.
    return new EventResult();

  }

  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
    return null;
  }

  public void initialize(HashMap<String,String> parameters) {

  }

  private String getCacheKeyPrefix(String entityType) {
    StringBuffer cachePrefix = new StringBuffer(OIMEnv.getDataProviderMode());
    return cachePrefix.append(".").append(entityType).toString();
  }

  static {
    supportedOperations.add("CREATE_ATTRIBUTE");
    supportedOperations.add("MODIFY_ATTRIBUTE");
    supportedOperations.add("DELETE_ATTRIBUTE");

  }

}
