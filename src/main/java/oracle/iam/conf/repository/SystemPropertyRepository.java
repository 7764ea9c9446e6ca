/*
 * Reads system properties from the entity store under type PTY and keeps one process-wide cache of
 * them keyed by keyword, while a second map keyed by property id records when each one was last
 * stamped. Lookup by keyword, lookup by id and the full listing all refill the cache from the
 * store. The add, update and delete methods change only the two maps, never the store, and all of
 * these methods share the singleton's monitor. Searches and allowed-value reads go straight to the
 * store or the lookup service and touch neither map. Returned properties are the cached instances
 * themselves, so changing one changes the cache.
 */
package oracle.iam.conf.repository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import Thor.API.Operations.tcLookupOperationsIntf;
import Thor.API.tcResultSet;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.util.XLDatabase;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.conf.vo.SystemPropertyAllowedValue;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * The store of the system properties: reads the "PTY" entities and keeps the properties read,
 * added or changed by the service in a cache by keyword; search rows carry the PTY_* columns.
 */
public final class SystemPropertyRepository {

	/**
	 * Entity type name passed to every store read and search here.
	 */
	private static final String ENTITY_TYPE = "PTY";

	private static final SystemPropertyRepository INSTANCE = new SystemPropertyRepository();

	/**
	 * Keyed by keyword, not id: a keyword rename must go through updateSystemPropertyCache with
	 * the old keyword, or the entry under the old one stays.
	 */
	private final Map<String, SystemProperty> cache = new HashMap<String, SystemProperty>();

	/** When the service last wrote each property, by key; one it hasn't is as of the store's reading. */
	private final Map<String, Date> updated = new HashMap<String, Date>();

	/**
	 * Set once when the singleton is built; toSystemProperty gives it as the update time of any
	 * property that stamp has not recorded.
	 */
	private final Date loaded = new Date();

	private SystemPropertyRepository() {
	}

	public static SystemPropertyRepository getInstance() {
		return INSTANCE;
	}

	/**
	 * On a cache miss the whole store is read, which also refills the cache, and the matching
	 * fresh object is returned. On a hit the cached object comes back without a store read, so it
	 * holds the last read or cache write. A keyword found in neither place gives null.
	 */
	public synchronized SystemProperty getSystemPropertyByKeyword(String keyword) {
		if (keyword == null) {
			return null;
		}
		if (!cache.containsKey(keyword)) {
			for (SystemProperty sysProp : getAllSysProperties()) {
				if (keyword.equals(sysProp.getPtyKeyword())) {
					return sysProp;
				}
			}
		}
		return cache.get(keyword);
	}

	/**
	 * Always reads the store, and a found entity replaces whatever the cache held under its
	 * keyword. An entry cached under an earlier keyword for the same id is left in place.
	 */
	public synchronized SystemProperty getSystemPropertyByID(String id) {
		AbstractEntity entity = EntityTypeManagerHelper.getEntity(ENTITY_TYPE, id, null);
		if (entity == null) {
			return null;
		}
		SystemProperty sysProp = toSystemProperty(entity);
		cache.put(sysProp.getPtyKeyword(), sysProp);
		return sysProp;
	}

	/** Every property in the store, each also put in the cache. */
	public synchronized List<SystemProperty> getAllSysProperties() {
		List<SystemProperty> result = new ArrayList<SystemProperty>();
		// Null criteria ask the store for all PTY entities. If two share a keyword, the later one
		// wins in the cache, but both are in the returned list.
		for (Object entity : EntityTypeManagerHelper.getEntities(ENTITY_TYPE, null, null, null)) {
			SystemProperty sysProp = toSystemProperty((AbstractEntity) entity);
			cache.put(sysProp.getPtyKeyword(), sysProp);
			result.add(sysProp);
		}
		return result;
	}

	/**
	 * The caller's object itself is stored, with its update time set to now and recorded under its
	 * id.
	 */
	public synchronized void addSystemPropertyToCache(SystemProperty sysProp) {
		stamp(sysProp);
		cache.put(sysProp.getPtyKeyword(), sysProp);
	}

	/** Puts the changed property in the cache, dropping it under its keyword before the change. */
	public synchronized void updateSystemPropertyCache(SystemProperty sysProp, String oldKeyword) {
		// A null oldKeyword skips the removal; passing the current keyword does no harm, since the
		// put below restores the entry.
		if (oldKeyword != null) {
			cache.remove(oldKeyword);
		}
		stamp(sysProp);
		cache.put(sysProp.getPtyKeyword(), sysProp);
	}

	/**
	 * The time is kept by id so that later store reads of the same property, which otherwise get
	 * the load time, show this time instead; both callers already hold the lock.
	 */
	private void stamp(SystemProperty sysProp) {
		sysProp.setPtyUpdate(new Date());
		updated.put(sysProp.getId(), sysProp.getPtyUpdate());
	}

	/**
	 * Removes only the cache entry under the object's current keyword; the id's recorded update
	 * time stays, so a later read of that id still shows it.
	 */
	public synchronized void deleteFromSystemPropertyCache(SystemProperty sysProp) {
		cache.remove(sysProp.getPtyKeyword());
	}

	/** The decoded values of the lookup that the property names, in the lookup's order. */
	public ArrayList<SystemPropertyAllowedValue> getSystemPropertyAllowedValues(SystemProperty sysProp) {
		ArrayList<SystemPropertyAllowedValue> allowedValues = new ArrayList<SystemPropertyAllowedValue>();
		try {
			// Two steps: a direct query on LKU turns the property's lkuKey into the lookup's code,
			// and then the lookup service lists that lookup's entries. Any failure surfaces as a
			// SuperRuntimeException carrying the original message and cause.
			tcLookupOperationsIntf lookupIntf = Platform.getService(tcLookupOperationsIntf.class);
			PreparedStatementUtil lookup = new PreparedStatementUtil();
			lookup.setStatement(XLDatabase.getInstance(), "SELECT LKU_TYPE_STRING_KEY FROM LKU WHERE LKU_KEY = ?");
			lookup.setString(1, sysProp.getLkuKey());
			lookup.execute();
			tcResultSet values = lookupIntf.getLookupValues(lookup.getDataSet().getString("LKU_TYPE_STRING_KEY"));
			// Each result row becomes one allowed value, with its code and its decoded text read
			// by the lookup service's column names.
			for (int i = 0; i < values.getRowCount(); i++) {
				values.goToRow(i);
				SystemPropertyAllowedValue allowedValue = new SystemPropertyAllowedValue();
				allowedValue.setLkvEncoded(values.getStringValue("Lookup Definition.Lookup Code Information.Code Key"));
				allowedValue.setLkvDecoded(values.getStringValue("Lookup Definition.Lookup Code Information.Decode"));
				allowedValues.add(allowedValue);
			}
		} catch (Exception e) {
			throw new SuperRuntimeException(e.getMessage(), e);
		}
		return allowedValues;
	}

	/** The rows of the properties that meet the criteria, from the start-th (1 first) to the end-th. */
	public Vector<Map<String, Object>> search(SearchCriteria criteria, int start, int end) {
		// The full result is fetched first and then cut to a 1-based window from start to end,
		// both included. With 10 rows, start 3 and end 5 give from 2 and to 5, which is rows 3 to
		// 5. A start of 0 acts as 1, a start of 12 gives an empty result, and an end below start
		// also gives an empty result. An end of 0 or less returns every row.
		Vector<Map<String, Object>> rows = search(criteria, null, null, null);
		if (end <= 0) {
			return rows;
		}
		int from = Math.min(Math.max(start - 1, 0), rows.size());
		// Copied into a new Vector so that the caller doesn't get a subList view backed by the
		// full result.
		return new Vector<Map<String, Object>>(rows.subList(from, Math.max(from, Math.min(end, rows.size()))));
	}

	/**
	 * The attribute set, config parameters and resource bundle are ignored; only the criteria and
	 * the window are used.
	 */
	public Vector<Map<String, Object>> search(SearchCriteria criteria, Set<String> retAttrs,
			HashMap<String, Object> configParams, Map<String, Object> resourceBundle, int start, int end) {
		return search(criteria, start, end);
	}

	/**
	 * The last three arguments are ignored. PTY_KEY and PTY_DATA_LEVEL are built as BigDecimal
	 * from their text, so a non-numeric id or data level throws NumberFormatException, while a
	 * null data level stays null.
	 */
	public Vector<Map<String, Object>> search(SearchCriteria criteria, Set<String> retAttrs,
			HashMap<String, Object> configParams, Map<String, Object> resourceBundle) {
		Vector<Map<String, Object>> rows = new Vector<Map<String, Object>>();
		for (Object found : EntityTypeManagerHelper.getEntities(ENTITY_TYPE, criteria, null, null)) {
			AbstractEntity entity = (AbstractEntity) found;
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("PTY_KEY", new BigDecimal(entity.getEntityId()));
			row.put("PTY_KEYWORD", entity.getAttribute("keyword"));
			row.put("PTY_VALUE", entity.getAttribute("value"));
			row.put("PTY_NAME", entity.getAttribute("name"));
			Object dataLevel = entity.getAttribute("dataLevel");
			row.put("PTY_DATA_LEVEL", dataLevel == null ? null : new BigDecimal(dataLevel.toString()));
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Attributes are cast to String, so a stored value of another type throws ClassCastException;
	 * dataLevel is the exception, since it goes through toString. Creation time, creator, updater
	 * and allowed values are left unset.
	 */
	private SystemProperty toSystemProperty(AbstractEntity entity) {
		SystemProperty sysProp = new SystemProperty();
		sysProp.setId(entity.getEntityId());
		sysProp.setPtyKeyword((String) entity.getAttribute("keyword"));
		sysProp.setPtyValue((String) entity.getAttribute("value"));
		sysProp.setPtyName((String) entity.getAttribute("name"));
		sysProp.setPtyNote((String) entity.getAttribute("description"));
		sysProp.setPtyLoginrequired((String) entity.getAttribute("loginrequired"));
		sysProp.setPtyRowver((String) entity.getAttribute("rowver"));
		Object dataLevel = entity.getAttribute("dataLevel");
		sysProp.setPtyDataLevel(dataLevel == null ? null : dataLevel.toString());
		sysProp.setLkuKey((String) entity.getAttribute("lkuKey"));
		sysProp.setPtyUpdate(updated.containsKey(sysProp.getId()) ? updated.get(sysProp.getId()) : loaded);
		return sysProp;
	}
}
