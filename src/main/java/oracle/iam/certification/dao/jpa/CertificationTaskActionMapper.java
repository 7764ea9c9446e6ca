/*
 * Spring RowMapper that builds one CertificationTaskAction per result row, reading columns by
 * name, nullable numbers through DaoUtils and both entity type keys as EntityType values via
 * findByKey.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;

import org.springframework.jdbc.core.RowMapper;

class CertificationTaskActionMapper implements RowMapper {
    public Object mapRow(ResultSet rs, int rowNum) throws SQLException
    {
        CertificationTaskAction ta = new CertificationTaskAction();
        ta.setEntityId(DaoUtils.getNullableLong(rs, "ENTITY_ID"));
        // Unlike the parent type below, this key goes into a primitive int and is looked up
        // without a null check.
        int entityTypeKey = DaoUtils.getNullableInteger(rs, "ENTITY_TYPE");
        CertificationConstants.EntityType entityType = CertificationConstants.EntityType.findByKey(entityTypeKey);
        ta.setEntityType(entityType);
        ta.setTaskUid(rs.getString("TASK_UID"));
        ta.setPhase(DaoUtils.getNullableInteger(rs, "CERT_STATE"));
        ta.setReviewerType(DaoUtils.getNullableInteger(rs, "REVIEWER_TYPE"));
        ta.setReviewerId(DaoUtils.getNullableLong(rs, "REVIEWER_ID"));
        ta.setAction(DaoUtils.getNullableInteger(rs, "ACTION"));
        ta.setActionComments(rs.getString("ACTION_COMMENTS"));
        // getTimestamp returns null for a SQL NULL, so missing dates stay null on the action.
        ta.setActionDate(rs.getTimestamp("ACTION_DATE"));
        ta.setStatusEndDate(rs.getTimestamp("ACTION_STATUS_END_DATE"));
        ta.setRecipientId(DaoUtils.getNullableLong(rs, "RECIPIENT_ID"));
        ta.setParentEntityId(DaoUtils.getNullableLong(rs, "PARENT_ENTITY_ID"));
        Integer parentEntityTypeKey = DaoUtils.getNullableInteger(rs, "PARENT_ENTITY_TYPE");
        // A null PARENT_ENTITY_TYPE sets the parent type to null explicitly instead of passing a
        // null key to findByKey.
        if (parentEntityTypeKey != null)
        {
            CertificationConstants.EntityType parentEntityType = CertificationConstants.EntityType.findByKey(parentEntityTypeKey);
            ta.setParentEntityType(parentEntityType);
        }
        else
            ta.setParentEntityType(null);
        
        return ta;
    }
}
