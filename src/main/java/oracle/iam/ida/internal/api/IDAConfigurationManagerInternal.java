package oracle.iam.ida.internal.api;

import java.util.Map;

import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.vo.IDAConfiguration;
import oracle.iam.platform.annotations.Service;
import oracle.soa.management.facade.Composite;

/**
 * The operations to manage {@code IDAConfiguration} instances.
 */
@Service(local=true)
public
interface IDAConfigurationManagerInternal {
  /**
   * Get the Identity Audit configuration instance.
   *
   * @return The Identity Audit configuration instance.
   */
  public IDAConfiguration loadConfiguration();
  
  /**
   * Save the Identity Audit configuration instance.
   *
   * @param configuration The target Identity Audit configuration instance.
   */
  public void saveConfiguration(final IDAConfiguration configuration);

  /**
   * Obtain the days from today before a policy violation (or cause) expires.
   *
   * This value is added to "now" to obtain the policy violation
   * assess expiration date.
   *
   * This is the difference in days from "NOW".
   *
   * @return The configured risk accepted expiration limit in days.
   */
  public int getRiskAcceptedExpirationLimitInDays();
  
  /**
   * Get the SOA composites participating in the Identity Audit
   * data processing flow.
   *
   * @param compositeName The target composite name.
   *
   * @return The Map of SOA composite instances.
   *
   * @throws InvalidArgumentException
   */
  public Map<String, Composite> getIdentityAuditComposites(final String compositeName)
    throws InvalidArgumentException;
}
