package oracle.iam.oimcommon.impl.dao;

import java.util.List;

import oracle.iam.oimcommon.vo.AttributeDefinition;

import org.springframework.dao.DataAccessException;

/**
 * This interface defines all of the functions and operations that an Access Certification Attribute Definition Data
 * Access Object should implement.
 * @see oracle.iam.oimcommon.vo.AttributeDefinition
 */
public interface AttributeDefinitionDao {

    /**
     * Returns a list of AttributeDefinition objects for a given owner
     * @param ownerType the ownertype (aka entity type) of the attributes
     * @return a List of AttributeDefinition objects
     * @throws org.springframework.dao.DataAccessException database problem
     * @see oracle.iam.oimcommon.vo.AttributeDefinition
     */
    public List<AttributeDefinition> getAttributeDefinitions(Long ownerType, Long systemId) throws DataAccessException;


}
