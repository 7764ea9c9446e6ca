/*
 * Declares the calls that callers make on scan definitions. The three changing calls answer with a
 * ScanDefinitionManagerResult, and reads take a set of attribute names to return.
 */
package oracle.iam.ida.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.ida.exception.AlreadyExistsException;
import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.vo.ScanDefinition;
import oracle.iam.ida.vo.ScanDefinitionManagerResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The service of identity audit scan definitions: creates, changes, removes and finds them.
 */
public interface ScanDefinitionManager {

    /**
     * Declares AlreadyExistsException alongside IDAEngineException, so callers must be ready for
     * both.
     */
    ScanDefinitionManagerResult create(ScanDefinition scanDefinition) throws IDAEngineException, AlreadyExistsException;

    ScanDefinitionManagerResult delete(String scanDefinitionId) throws IDAEngineException;

    ScanDefinitionManagerResult modify(ScanDefinition scanDefinition) throws IDAEngineException;

    ScanDefinition getDetails(String scanDefinitionId, Set<String> retAttrs) throws IDAEngineException;

    List<ScanDefinition> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) throws IDAEngineException;

    /**
     * Adds the includeScanRunCount flag to the three-argument search; how the shorter form sets it
     * is left to each implementation.
     */
    List<ScanDefinition> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams, boolean includeScanRunCount) throws IDAEngineException;
}
