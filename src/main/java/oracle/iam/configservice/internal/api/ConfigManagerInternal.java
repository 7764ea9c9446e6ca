package oracle.iam.configservice.internal.api;

import oracle.iam.configservice.api.ConfigManager;

/**
 * The configuration service for callers inside the server: no authorization check.
 */
public interface ConfigManagerInternal extends ConfigManager {
}
