/*
 * Provides the pending-role-grant form of the role-to-user relation by reusing the inherited role
 * grant provider and swapping in its own relation type, id columns, search ordering, date
 * attribute names and stored procedure names. initialize runs the parent setup first and then
 * overwrites the relation type and column fields from the params map. Each of the three builders
 * returns an unexecuted StoredProcedureCall with named, bound arguments, a "0" value for
 * p_isCommit, and two named output arguments whose names are supplied by the caller.
 */
package oracle.iam.oimdataproviders.impl;

import java.util.HashMap;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.relation.RelationSearchable;
import oracle.sql.ARRAY;

import org.eclipse.persistence.queries.StoredProcedureCall;

public class OIMPendingRoleGrantRelationProvider extends OIMRoleGrantRelationProvider implements RelationSearchable {

	public OIMPendingRoleGrantRelationProvider() {
	}

	@Override
	public void initialize(Repository repository, DataProvider sourceDataProvider, DataProvider targetDataProvider, HashMap<String,Object> params) {
		// The parent call must come first: the lines below read this.params and overwrite whatever
		// relation type and column values the parent may have set, so reversing the order would
		// let the parent's values win.
		super.initialize(repository, sourceDataProvider, targetDataProvider, params);
		this.relationType = "PendingRoleUser";
		// A key that is absent from params leaves the field null, because the cast accepts null
		// without complaint.
		this.PARENT_ID_COLUMN = (String)this.params.get("entity1_id_column");
		this.CHILD_ID_COLUMN = (String)this.params.get("entity2_id_column");
		this.SEARCH_ORDER_BY = (String)this.params.get("search-order-by");
	}

	@Override
	protected String getStartDateAttr() {
		return RoleManagerConstants.PENDING_ROLE_GRANT_FIELD_START_DATE;
	}
	
	@Override
	protected String getEndDateAttr() {
		return RoleManagerConstants.PENDING_ROLE_GRANT_FIELD_END_DATE;
	}
	
	@Override
	StoredProcedureCall getBulkRolesMemCreate(String loggedUserKey, ARRAY roleKeysArray, ARRAY userKeysArray, ARRAY ruleKeysArray, String requestId, String requestKey, ARRAY startDateArray, ARRAY endDateArray, String returnCodeOutParam, String errorMessageOutParam) {
		StoredProcedureCall spCall = new StoredProcedureCall();
        spCall.setProcedureName("OIM_ROLE_MGMT.BulkPendingRolesMemCreate");
        spCall.addNamedArgumentValue("p_arRoleKey", roleKeysArray);
        spCall.addNamedArgumentValue("p_arUserKeys", userKeysArray);
        // A null or empty request key or request id is left out of the call entirely rather than
        // bound as null; a non-numeric request key such as "abc" makes new Long throw
        // NumberFormatException.
        if ((requestKey != null) && (!"".equals(requestKey))) {
        	spCall.addNamedArgumentValue("p_requestKey", new Long(requestKey));
        }
        if ((requestId != null) && (!"".equals(requestId))) {
        	spCall.addNamedArgumentValue("p_requestId", requestId);
        }
        if (startDateArray != null) {
        	spCall.addNamedArgumentValue("p_arStartDate", startDateArray);
        }
        if (endDateArray != null) {
        	spCall.addNamedArgumentValue("p_arEndDate", endDateArray);
        }
        // loggedUserKey must be a numeric string, since null or "12a" makes new Long throw
        // NumberFormatException before any call is returned.
        spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
        spCall.addNamedArgumentValue("p_isCommit", "0");
        // The output parameter name is also used as the result field name, so the returned record
        // holds the value under that same string.
        spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
        spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
        // Binding sends the ARRAY and Long arguments as bind parameters instead of writing them
        // into the SQL text.
        spCall.setUsesBinding(true);
        return spCall;
	}

	@Override
	StoredProcedureCall getBulkRolesMemDelete(String loggedUserKey, ARRAY roleKeysArray, ARRAY userKeysArray, String returnCodeOutParam, String errorMessageOutParam) {
		StoredProcedureCall spCall = new StoredProcedureCall();
        spCall.setProcedureName("OIM_ROLE_MGMT.BulkPendingRolesMemDelete");
        spCall.addNamedArgumentValue("p_arRoleKey", roleKeysArray);
        spCall.addNamedArgumentValue("p_arUserKeys", userKeysArray);
        spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
        spCall.addNamedArgumentValue("p_isCommit", "0");
        spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
        spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
        spCall.setUsesBinding(true);
        return spCall;
	}

	@Override
	StoredProcedureCall getSingleRoleMemModify(String loggedUserKey, String roleKey, String userKey, ARRAY attrColumnArray, ARRAY attrValueArray, String returnCodeOutParam, String errorMessageOutParam) {
		StoredProcedureCall spCall = new StoredProcedureCall();
        spCall.setProcedureName("OIM_ROLE_MGMT.SinglePendingRoleMemModify");
        spCall.addNamedArgumentValue("p_intParentRoleKey", new Long(roleKey));
        spCall.addNamedArgumentValue("p_intChildUserKey", new Long(userKey));
        spCall.addNamedArgumentValue("p_arColumnlist", attrColumnArray);
        spCall.addNamedArgumentValue("p_arColumnValue", attrValueArray);
        spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
        spCall.addNamedArgumentValue("p_isCommit", "0");
        spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
        spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
        spCall.setUsesBinding(true);
        return spCall;
	}

}
