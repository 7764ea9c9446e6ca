/*
 * Declares storage operations for certification definitions. These cover insert, update and delete
 * by name or id, lookups that return CertificationDefinition or IDCCertDefWrapper values singly,
 * by type or in full, and a count under a SearchCriteria.
 */
package oracle.iam.certification.dao;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.bind.JAXBException;

import oracle.iam.certification.domain.IDCCertDefWrapper;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.dao.DataAccessException;

public interface CertificationDefinitionDao {

  /**
   * The only method that declares checked exceptions, so callers must handle JAXBException and
   * UnsupportedEncodingException besides the unchecked DataAccessException.
   */
  Long insertDefinition(CertificationDefinition certificationDefinition) throws DataAccessException, JAXBException, UnsupportedEncodingException;

  CertificationDefinition getDefinitionByName(String name) throws DataAccessException;

  CertificationDefinition getDefinitionById(Long id) throws DataAccessException;

  List<CertificationDefinition> getDefinitionsByType(Integer type, PaginationContext context) throws DataAccessException;

  /**
   * Deprecated in favor of the overload that also takes a SearchCriteria.
   */
  @Deprecated
  List<CertificationDefinition> findAllDefinitions(PaginationContext paginationContext) throws DataAccessException;

  List<CertificationDefinition> findAllDefinitions(SearchCriteria searchCriteria, PaginationContext paginationContext) throws DataAccessException;

  void updateDefinition(CertificationDefinition certificationDefinition) throws DataAccessException;

  void deleteDefinitionByName(String name) throws DataAccessException;

  void deleteDefinitionById(Long id) throws DataAccessException;

  IDCCertDefWrapper getCertDefWrapperByName(String name) throws DataAccessException;

  IDCCertDefWrapper getCertDefWrapperById(Long id) throws DataAccessException;

  List<IDCCertDefWrapper> getCertDefWrappersByType(Integer type) throws DataAccessException;

  /**
   * Declares no exception, but because DataAccessException is unchecked it needs no declaration to
   * propagate.
   */
  List<IDCCertDefWrapper> findAllCertDefWrappers();

  Long getCertDefinitionCount(SearchCriteria searchCriteria) throws DataAccessException;
}
