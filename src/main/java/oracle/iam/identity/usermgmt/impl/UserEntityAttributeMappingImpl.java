/*
 * Builds lookup maps that connect the User entity's attribute names, its database column names and
 * the column codes stored as lookup rows in the lku table. getMappingEntityAttrAndColumnCode joins
 * the entity metadata's attribute-to-column map with the column-to-code map from getColumnNameMap,
 * which is kept in the shared Cache under a key made from its query text.
 * getMappedColumnCodeFromEntityAttr turns that result around. getBackEndNames and
 * getEntityAttrAndColumnCodeLookup instead read attribute definitions from the config service, and
 * the latter queries lku for every backend name through an IN clause built by getInClause.
 */
package oracle.iam.identity.usermgmt.impl;

import Thor.API.Exceptions.tcAPIException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AccessDeniedException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.usermgmt.api.UserEntityAttributeMapping;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.utils.cache.Cache;

import org.eclipse.persistence.queries.SQLCall;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Session;

public class UserEntityAttributeMappingImpl implements UserEntityAttributeMapping
{
	public final String ORGANIZATION_KEY_COL_CODE = "Organizations.Key";
	public final String ORGKEY = "act_key";
	public final String LKU_GROUP = "Users";
	public final String USER_ENTITY="User";

	Cache cache = Cache.getInstance();

	/**
	 * The result maps column code to attribute name, so attribute A on column c, whose upper-case
	 * form "C" has code K in the lookup, gives K → A.
	 */
	public Map<String, String> getMappingEntityAttrAndColumnCode() throws Exception
	{
		Map<String, String> codeAttrToEntityAttr = new HashMap();

		EntityManager m_entityMgr = Platform.getService(EntityManager.class);

		Map<String, String> entityMap = null;

		try
		{
			// The attribute map goes from attribute name to column name, as the loop below reads
			// it; a failure is logged with its message and thrown again unchanged.
			entityMap = m_entityMgr.getEntityMetadata(USER_ENTITY).getAttributeMap();
		}
		catch (Exception e)
		{
			Log.LOGGER.logp(Level.SEVERE,

			getClass().getName(), "getMappingEntityAttrAndColumnCode",
					"IAM-3051232", e.getMessage());
			throw e;
		}

		Hashtable columnCodeMap = null;

		columnCodeMap = getColumnNameMap(this.LKU_GROUP);

		// If either source is missing, the caller gets an empty map rather than null.
		if ((entityMap == null) || (columnCodeMap == null)) {
			return codeAttrToEntityAttr;
		}

		for (String key : entityMap.keySet())
		{
			String entityColName = entityMap.get(key);
			String entityColNameUC = entityColName.toUpperCase();
			if (columnCodeMap.containsKey(entityColNameUC))
			{
				String columnCode = (String) columnCodeMap.get(entityColNameUC);

				codeAttrToEntityAttr.put(columnCode, key);
			}
			else if (entityColName.equalsIgnoreCase(this.ORGKEY.toUpperCase()))
			{
				codeAttrToEntityAttr.put(this.ORGANIZATION_KEY_COL_CODE,
						this.ORGKEY);

			}
			else
			{
				// A column with no code is entered twice, so a caller can resolve it by column or
				// by attribute: column c of attribute A gives "C" → A and A → A.
				codeAttrToEntityAttr.put(entityColNameUC, key);
				codeAttrToEntityAttr.put(key, key);
			}
		}

		return codeAttrToEntityAttr;
	}

	private Hashtable getColumnNameMap(String lkuGroup) throws Exception
	{
		Hashtable moCodeToColumnMap = null;

		Session session = Platform.getToplinkSession();

		// The group name goes straight into the SQL text, and the same text, with a prefix, is the
		// cache key, so each group is cached on its own.
		String msQuery = "select lku_field, lku_type_string_key from lku where lku_type='f' and lku_group ='"
				+ lkuGroup + "'";

		// On a cache hit the stored Hashtable is returned as is; only a miss runs the query and
		// fills the cache.
		moCodeToColumnMap = (Hashtable) cache.getFromCache("LookupValues_"
				+ msQuery);
		if (moCodeToColumnMap == null)
		{

			List result = session.executeSelectingCall(new SQLCall(msQuery
					.toString()));

			moCodeToColumnMap = new Hashtable();

			String msLKUColumnName;
			for (int i = 0; i < result.size(); i++)
			{
				Object msLKUColumnCode = ((DatabaseRecord) result.get(i))
						.getValues("LKU_TYPE_STRING_KEY");
				String columnName = (String) ((DatabaseRecord) result.get(i))
						.getValues("LKU_FIELD");
				// Keys are upper-cased so that the upper-cased column names looked up in
				// getMappingEntityAttrAndColumnCode match them.
				msLKUColumnName = columnName.toUpperCase();
				moCodeToColumnMap.put(msLKUColumnName, msLKUColumnCode);
			}
			cache.putInCache("LookupValues_" + msQuery, moCodeToColumnMap,
					"LookupValues");
		}
		return moCodeToColumnMap;
	}

	/**
	 * HashMap.put overwrites, so when several keys share one value (A from both "C" and A), the
	 * inverted map keeps whichever key is iterated last.
	 */
	public Map<String, String> getMappedColumnCodeFromEntityAttr() throws Exception
	{
		Map<String, String> columnCodeAndEntity = getMappingEntityAttrAndColumnCode();

		Map columnCode = new HashMap(columnCodeAndEntity.size());

		for (String key : columnCodeAndEntity.keySet())
		{
			columnCode.put(columnCodeAndEntity.get(key), key);
		}
		return columnCode;
	}

	/**
	 * Gives upper-cased backend name → attribute name; two attributes whose backend names differ
	 * only in case leave just the later one.
	 */
	public Map<String, String> getBackEndNames() throws Exception
	{
		ConfigManagerInternal configMgr = Platform
				.getService(ConfigManagerInternal.class);

		Map<String, AttributeDefinition> attrs;
		try
		{
			attrs = configMgr.getAttributes(Constants.Entity.USER);
		}
		catch (NoSuchEntityException e)
		{
			// Each config-service failure becomes a tcAPIException that carries only the original
			// message.
			throw new tcAPIException(e.getMessage());
		}
		catch (AccessDeniedException e)
		{
			throw new tcAPIException(e.getMessage());
		}
		catch (ConfigManagerException e)
		{
			throw new tcAPIException(e.getMessage());
		}

		Map columnCode = new HashMap();
		String attrName = null;
		for (String attr : attrs.keySet())
		{
			attrName = attr;
			AttributeDefinition ad = (AttributeDefinition) attrs.get(attrName);

			columnCode.put(ad.getBackendName().toUpperCase(), ad.getName());
		}
		return columnCode;
	}

	public Map<String, String> getEntityAttrAndColumnCodeLookup() throws Exception
	{
		Hashtable moCodeToColumnMap = null;
		ConfigManagerInternal configMgr = Platform
				.getService(ConfigManagerInternal.class);

		Session session = Platform.getToplinkSession();

		Map<String, AttributeDefinition> attrs;
		try
		{
			attrs = configMgr.getAttributes(Constants.Entity.USER);
		}
		catch (NoSuchEntityException e)
		{
			throw new tcAPIException(e.getMessage());
		}
		catch (AccessDeniedException e)
		{
			throw new tcAPIException(e.getMessage());
		}
		catch (ConfigManagerException e)
		{
			throw new tcAPIException(e.getMessage());
		}

		List<String> msMemberOf = new ArrayList();
		if ((attrs != null) && (attrs.size() > 0))
		{
			String attrName = null;
			StringBuffer mapKeyQuery = new StringBuffer();
			mapKeyQuery
					.append("select upper(LKU_FIELD) as LKU_FIELD , LKU_TYPE_STRING_KEY from lku where ");
			for (String attr : attrs.keySet())
			{
				attrName = attr;
				AttributeDefinition ad = (AttributeDefinition) attrs
						.get(attrName);
				// Each backend name becomes an upper('…') SQL expression, so the comparison with
				// the upper-cased LKU_FIELD ignores case.
				msMemberOf.add("upper('" + ad.getBackendName() + "')");
			}

			mapKeyQuery = mapKeyQuery.append(getInClause(msMemberOf,
					"LKU_FIELD"));

			if (moCodeToColumnMap == null)
			{
				List result = session.executeSelectingCall(new SQLCall(
						mapKeyQuery.toString()));

				moCodeToColumnMap = new Hashtable();

				String msLKUColumnName;
				for (int i = 0; i < result.size(); i++)
				{
					Object msLKUColumnCode = ((DatabaseRecord) result.get(i))
							.getValues("LKU_TYPE_STRING_KEY");
					String columnName = (String) ((DatabaseRecord) result
							.get(i)).getValues("LKU_FIELD");
					msLKUColumnName = columnName.toUpperCase();
					moCodeToColumnMap.put(msLKUColumnName, msLKUColumnCode);
				}
				cache.putInCache("LookupValues_" + mapKeyQuery,
						moCodeToColumnMap, "LookupValues");
			}
		}
		// Returns null when the config service gives no attributes or an empty set.
		return moCodeToColumnMap;
	}

	/**
	 * With 2500 values the result is "( F in (v0…v999) or F in (v1000…v1999) or F in (v2000…v2499)
	 * )"; an empty list yields "( F in () )".
	 */
	private String getInClause(List<String> lst, String querySubject)
	{
		StringBuffer buf = new StringBuffer(1024);

		buf.append(" ( " + querySubject + " in (");

		// every 1000 values start a new "or ... in (" group
		for (int i = 0; i < lst.size(); i++)
		{
			// The first value takes no separator; the ones after it take a comma or, at each
			// multiple of 1000, a new group.
			if (i > 0)
			{
				if (i % 1000 == 0)
					buf.append(") or " + querySubject + " in (");
				else
				{
					buf.append(",");
				}
			}
			buf.append(lst.get(i));
		}

		buf.append(") )");

		return buf.toString();
	}
}
