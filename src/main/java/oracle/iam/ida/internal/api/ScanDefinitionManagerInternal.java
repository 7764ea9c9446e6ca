package oracle.iam.ida.internal.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import oracle.iam.ida.vo.ScanDefinition;
import oracle.iam.ida.vo.ScanDefinitionManagerResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperException;

/**
 * ScanDefinition API.
 */
public
interface ScanDefinitionManagerInternal {
  /**
   * Create a ScanDefinition instance.
   *
   * @param scanDefinition The target ScanDefinitionData instance.
   *
   * @return The operation outcome.
   *
   * @throws SuperException
   * @throws JAXBException
   */
  public ScanDefinitionManagerResult create(final ScanDefinition scanDefinition)
    throws SuperException, JAXBException;
  
  /**
   * Delete a ScanDefinition instance.
   *
   * @param scanDefinitionId The target ScanDefinition instance identifier.
   *
   * @return The operation outcome.
   *
   * @throws SuperException
   */
  public ScanDefinitionManagerResult delete(final String scanDefinitionId)
    throws SuperException;
  
  /**
   * Modify a ScanDefinition instance.
   *
   * @param scanDefinition The target ScanDefinition instance.
   *
   * @return The operation outcome.
   *
   * @throws SuperException
   * @throws JAXBException
   */
  public ScanDefinitionManagerResult modify(final ScanDefinition scanDefinition)
    throws SuperException, JAXBException;

  /**
   * List the attributes of the specified ScanDefinition instance.
   *
   * @param scanDefinitionId The target ScanDefinition instance identifier.
   * @param returnAttrs The returnAttrs attributes.
   *
   * @return The operation outcome.
   *
   * @throws SuperException
   */
  public ScanDefinition getDetails(final String scanDefinitionId, final Set<String> returnAttrs)
    throws SuperException;
  
  /**
   * Search ScanDefinition instances.
   *
   * @param scanDefinitionCriteria The ScanDefinition search criteria.
   * @param returnAttrs The attributes to return.
   * @param params Optional parameters instantiated by the caller.
   *
   * @return The matching ScanDefinition instances.
   *
   * @throws SuperException
   */
  public List<ScanDefinition> search(final SearchCriteria scanDefinitionCriteria,
                                     final Set<String> returnAttrs,
                                     final Map<String, Object> params)
    throws SuperException;
  
  /**
   * Get Scan Definition by scan Name.
   * @param scanName
   * @return
   */
  public ScanDefinition getScanDefinitionByName(String scanName) throws SuperException;

  /**
   * Search ScanDefinition instances.
   *
   * @param scanDefinitionCriteria The ScanDefinition search criteria.
   * @param returnAttrs The attributes to return.
   * @param params Optional parameters instantiated by the caller.
   * @param searchByName Search scan definitions by strict name filtering.
   *
   * @return The matching ScanDefinition instances.
   *
   * @throws SuperException
   */
  public List<ScanDefinition> search(final SearchCriteria scanDefinitionCriteria,
                                     final Set<String> returnAttrs,
                                     final Map<String, Object> params, boolean searchByName)
    throws SuperException;
}
