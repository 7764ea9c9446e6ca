/*
 * Declares the administrative side of certification: saving and loading the global certification
 * configuration and the risk configuration, creating, finding, counting and deleting certification
 * definitions, and managing event listeners. Definitions are addressed by a Long id or by name,
 * while listeners are loaded and deleted by name.
 */
package oracle.iam.certification.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Administration of certifications: the global certification and risk configuration, the
 * certification definitions and the event listeners that start certifications.
 */
public interface CertificationAdministrationService {

    void saveCertificationConfiguration(IDCConfiguration idcConfig) throws CertificationEngineException;

    IDCConfiguration loadCertificationConfiguration() throws CertificationEngineException;

    void saveRiskConfiguration(RiskConfiguration riskConfig) throws CertificationEngineException;

    RiskConfiguration loadRiskConfiguration() throws CertificationEngineException;

    /**
     * Returns the Long id of the saved definition, the key that the id overloads of
     * loadCertificationDefinition and deleteCertificationDefinition take; it can also fail with
     * InvalidArgumentException or AlreadyExistsException.
     */
    Long saveCertificationDefinition(CertificationDefinition definition)
        throws CertificationEngineException, InvalidArgumentException, AlreadyExistsException;

    /**
     * Looks a definition up by name; the overload below takes the Long id instead.
     */
    CertificationDefinition loadCertificationDefinition(String name) throws CertificationEngineException;

    CertificationDefinition loadCertificationDefinition(Long id) throws CertificationEngineException;

    List<CertificationDefinition> findCertificationDefinitionsByType(Integer type, Set<String> retAttrs,
                                                                     Map<String, Object> configParams)
        throws CertificationEngineException;

    /**
     * Same parameter shape as findCertificationDefinitionsByType, with a SearchCriteria in place
     * of the Integer type; getCertificationDefinitionCount takes a SearchCriteria of the same kind
     * to count matches.
     */
    List<CertificationDefinition> findCertificationDefinitions(SearchCriteria searchCriteria, Set<String> retAttrs,
                                                               Map<String, Object> configParams)
        throws CertificationEngineException;

    void deleteCertificationDefinition(Long id) throws CertificationEngineException;

    Long getCertificationDefinitionCount(SearchCriteria searchCriteria) throws CertificationEngineException;

    /**
     * Maps Integer keys to lists of strings for the named definition.
     */
    Map<Integer, List<String>> getCertificationDefinitionDependancies(String certificationDefinitionName)
        throws CertificationEngineException;

    EventListener createEventListener(EventListener listener) throws CertificationEngineException, AlreadyExistsException;

    EventListener updateEventListener(EventListener listener) throws CertificationEngineException;

    void deleteEventListener(String listenerName) throws CertificationEngineException;

    EventListener loadEventListener(String listenerName) throws CertificationEngineException;

    List<EventListener> findAllActiveEventListeners() throws CertificationEngineException;

    List<EventListener> findAllEventListeners() throws CertificationEngineException;

    /**
     * Third listing overload, taking a raw Set and HashMap instead of the typed Set<String> and
     * Map<String, Object> of the definition finders, so the compiler does not check their element
     * types.
     */
    List<EventListener> findAllEventListeners(SearchCriteria searchCriteria, Set retAttrs, HashMap configParams)
        throws CertificationEngineException;

    Long getEventListenerCount(SearchCriteria searchCriteria) throws CertificationEngineException;

    boolean isExistingEventListener(String listenerName) throws CertificationEngineException;

    /**
     * The only method in this interface that declares no checked exception.
     */
    List<Map<String, String>> findCustomReviewerMethods(Integer certType);

    List<String> findCustomAccessReviewerMapName(String mapName) throws CertificationEngineException;
}
