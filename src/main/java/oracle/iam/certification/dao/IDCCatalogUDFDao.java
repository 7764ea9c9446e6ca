/*
 * Declares storage of user-defined field values as maps from field name to Object, attached to an
 * entity id and a parent EntityType. Writes go through one wrapper or a whole map. Reads return
 * one entity's map, or many entities' maps keyed by entity id.
 */
package oracle.iam.certification.dao;

import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.domain.IDCUDFCatalogWrapper;
import oracle.iam.certification.vo.CertificationConstants.EntityType;

import org.springframework.dao.DataAccessException;

public interface IDCCatalogUDFDao {
    public void inserCatalogUDFJDBC(IDCUDFCatalogWrapper entity) throws DataAccessException;
    public void insertCatalogUDFs(Long entId, EntityType parentEnttiyType, Map<String, Object> udfs)
            throws DataAccessException ;
    public Map<String, Object> getEntityUDFMap(Long entId, EntityType parentEnttiyType)
            throws DataAccessException;

    @SuppressWarnings("unchecked")
    public Map<Long, Map<String, Object>> getEntityUDFMapByEntityDefnKeys(EntityType parentEnttiyType
            , Set<Long> entityIds) throws DataAccessException;
}
