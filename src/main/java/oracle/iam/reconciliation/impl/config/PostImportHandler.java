/*
 * Looks up a resource object by name, picks the post-import handler for its type, builds its
 * Profile and keeps that handler's indexList. getIndexList returns null until getProfile has run,
 * and then returns the list from the latest call.
 */
package oracle.iam.reconciliation.impl.config;

import java.sql.ResultSet;
import java.util.HashMap;

import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

public class PostImportHandler {
	HashMap<String,String> indexList;

	public Profile getProfile(String objName) {
		ResourceObject obj = getResourceObject(objName);

		AbstractPostImportHandler handler = null;
		// User and Organization objects get their own handlers; every other type, including
		// Account, uses AccountPostImportHandler.
		if (obj.getType() == ResourceType.User) {
			handler = new UserPostImportHandler();
		} else if (obj.getType() == ResourceType.Organization) {
			handler = new OrgPostImportHandler();
		} else {
			handler = new AccountPostImportHandler();
		}

		Profile prof =  handler.getProfile(obj);
		// Must be read after handler.getProfile, because the handler fills indexList while it
		// builds the matching rules.
		indexList = handler.indexList;

		return prof;
	}

	/**
	 * An obj_order_for of "U" gives User, and any other value gives Organization. The two named
	 * built-in objects get fixed types. Any other object takes its order-for type when it is a
	 * trusted source, and Account otherwise: for example, an untrusted object with "U" becomes
	 * Account.
	 */
	private ResourceObject getResourceObject(final String objName) {
		String sql = "select obj_key, obj_trusted_source, obj_order_for from obj where obj_name=?";
		DBAccessTemplate template = new DBAccessTemplate();
		
		return template.executeQuery(sql, new String[]{objName},
				new QueryProcessor<ResourceObject>() {
			public ResourceObject process(ResultSet rs) throws Exception {
				rs.next();
				Long objKey = rs.getLong("obj_Key");
				ResourceType orderFor = rs.getString("obj_order_for").equals("U") ? ResourceType.User
						: ResourceType.Organization;
				ResourceType resourceType;
				if ("Xellerate User".equals(objName)) {
					resourceType = ResourceType.User;
				} else if ("Xellerate Organization".equals(objName)) {
					resourceType = ResourceType.Organization;
				} else {
					resourceType = rs.getBoolean("obj_trusted_source") ? orderFor : ResourceType.Account;
				}
				return new ResourceObject(objKey, objName, resourceType, orderFor);
			}
		});
	}

	public HashMap<String, String> getIndexList() {
		return indexList;
	}
}
