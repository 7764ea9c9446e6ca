package oracle.iam.ldapsync.vo;

import com.thortech.xl.cache.CacheUtil;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.sql.DataSource;

import oracle.iam.ldapsync.LDAPContainerMapper;
import oracle.iam.ldapsync.exception.LDAPContainerMappingException;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.AttributeDataType;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;

/**
 * <p> This class encapsulates the functionality of associating given User/Role to appropriate LDAPContainer in the directory server.
 * Since LDAPContainer are IAM specific, LDAPContainerMappingPlugin is provided to Integrate of the
 * LDAPContainer with the Directory Server. Custom Logic to applied to obtained the appropriate LDAPContainerDN
 * based on the given User/Role is handled by the LDAPContainerMappingPlugin.
 *    
 */
public class LDAPContainer implements AttributeDataType {

	/**
	 * <li> Types of Entities for LDAPContainer association
	 */
	public enum Type {
		USER, ROLE
	};

	/**
	 * Property file on the class path holding the named SQL queries used by this class, loaded
	 * afresh on each lookup.
	 */
	private static final String DB_QUERIES_SQL = "META-INF/LDAPSyncQueries.sql";
	private static final String DEFAULT_PLUGIN = "oracle.iam.ldapsync.impl.DefaultLDAPContainerMapper";
	private static final String SEARCH_BASE = "Search Base";
	private static final String RESOURCE_TABLE_FIELD_NAME = "spd_field_name";
	private static final String RESOURCE_TABLE_FIELD_VALUE = "svp_field_value";

	private String m_containerDN;

	/**
	 * Creates the LDAPContainer for the given LDAPContainerDN
	 * @param containerDN LDAPContainerDN
	 */
	public LDAPContainer(String containerDN) {
		// No mapping or lookup happens here; the given DN is kept exactly as passed, including
		// null.
		m_containerDN = containerDN;
	}

	/**
	 * <p> Creates the LDAPContainer using the given user or role attributes:
	 * 
	 * <li> <code>m_containerDN</code> is retrieved using the LDAPContainerMapper plugin<br>
	 *  else, if the plugin returns no DN,
	 * <li> LDAPContainerDN is set to the Search Base property of the Directory Server IT Resource.
	 * 
	 * @param type entity type (user or role)
	 * @param attrs user or role attribute hash map
	 * @param logErrorMessage flag for outputting exception based on Error Level or FINE Level
	 * @exception LDAPContainerMappingException
	 */
	public LDAPContainer(Type type, HashMap<String, Object> attrs, boolean logErrorMessage)
			throws LDAPContainerMappingException {
		try {
			PluginRegistry registry = PluginFramework.getPluginRegistry();
			// The mapper ID is read before the plugin lookup, so a failure to read it surfaces as
			// a mapping exception.
			String pID = getLDAPContainerMapper();
			__.LOGGER.log(Level.INFO, "IAM-3010042", pID);
			LDAPContainerMapper mapper = (LDAPContainerMapper) registry.getPluginInstance(
					LDAPContainerMapper.class.getName(), pID);

			if (type == Type.USER) {
				m_containerDN = mapper.getUserContainerDN(attrs);
			} else {
				m_containerDN = mapper.getRoleContainerDN(attrs);
			}
			
			// Only null triggers the fallback; an empty string returned by the mapper is kept as
			// the container DN.
			if (m_containerDN == null) {
				// User/Role does not match any section in role map. Get the value of Search Base Property of 
				// IT Resource and set LDAP Container DN to that Search Base Value.
				m_containerDN = getSearchBase();
			}

		} catch (LDAPContainerMappingException e) {
			if (logErrorMessage) {
				__.LOGGER.log(Level.SEVERE, "IAM-3010040", e);
			} else {
				__.LOGGER.log(Level.FINE, "IAM-3010040", e);
			}
			// Mapping exceptions are rethrown unchanged; only the log level depends on the flag.
			throw e;

		} catch (Exception e) {
			if (logErrorMessage) {
				__.LOGGER.log(Level.SEVERE, "IAM-3010040", e);
			} else {
				__.LOGGER.log(Level.FINE, "IAM-3010040", e);
			}
			// Any other failure is wrapped so callers only ever see LDAPContainerMappingException.
			throw new LDAPContainerMappingException(LRB.DEFAULT.getString("IAM-3010040"), e);
		}
	}

	public LDAPContainer(Type type, HashMap<String, Object> attrs) throws LDAPContainerMappingException {
		// Defaults to logging failures at SEVERE.
		this(type, attrs, true); // default
	}

	/**
	 * <p> Returns the description of the given container for the given entity type.
	 * The container-to-description map is obtained from the LDAPContainerMapper plugin and cached
	 * per entity type.
	 * 
	 * @param entType entity type
	 * @param container container DN
	 * @exception LDAPContainerMappingException
	 * @return String Container Description
	 */

	public String getContainerDescription(String entType, String container) throws LDAPContainerMappingException {
		
		try {
			// Throws on a null entity type, which is then wrapped as a mapping exception.
			entType = entType.toLowerCase();
			String lowerCaseContainer = container;

			if (container != null) {
				// Lookups are case-insensitive on the container only if the plugin's map keys are
				// lower-cased; a null container stays null and is looked up as such.
				lowerCaseContainer = container.toLowerCase();
			}
			/*
			 * Cached under "LDAPContainerDescMap::<entity type>", holding the map of
			 * lower-cased container DN to container description
			 */
			String cacheKey = "LDAPContainerDescMap::" + entType;
			Map<String, String> contDescMap = (Map<String, String>) CacheUtil.getCachedObject(
					cacheKey, "RoleContainerToDescrMap");
			// A cached map is used as is, so later changes in the plugin's mapping are not seen
			// while the entry stays cached.
			if (contDescMap != null) {
				return contDescMap.get(lowerCaseContainer);
			}

			PluginRegistry registry = PluginFramework.getPluginRegistry();
			String pID = getLDAPContainerMapper();
			
			__.LOGGER.log(Level.INFO, "IAM-3010042", pID);
			LDAPContainerMapper mapper = (LDAPContainerMapper) registry.getPluginInstance(
					LDAPContainerMapper.class.getName(), pID);

			contDescMap = mapper.getContainerToDescriptionMap(entType);
			// The map is cached even when it holds no entries; if the plugin returns null, the
			// call below fails and is wrapped.
			CacheUtil.putObjectIntoCache(cacheKey, contDescMap, "RoleContainerToDescrMap");

			return contDescMap.get(lowerCaseContainer);

		} catch (Exception e) {
			__.LOGGER.log(Level.SEVERE, "IAM-3010040", e);
			throw new LDAPContainerMappingException(LRB.DEFAULT.getString("IAM-3010040"), e);
		}
	}

	/**
	 * <p> Creates the LDAPContainer Description using the given user or role attributes:
	 * Used to get description dynamically.
	 * 
	 * @param entType entity type
	 * @param container container DN
	 * @param attrs user/role attribute values
	 * @exception LDAPContainerMappingException
	 * @return String Container Description
	 */
	
	public String getContainerDescription(String entType, String container, HashMap<String, Object> attrs)
			throws LDAPContainerMappingException {
		
		String descriptionValue = null;

		try {
			// Only roles get a description computed from attributes; every other entity type uses
			// the cached per-type map.
			if (entType.equalsIgnoreCase("Role")) {
				PluginRegistry registry = PluginFramework.getPluginRegistry();
				String pID = getLDAPContainerMapper();
				__.LOGGER.log(Level.INFO, "IAM-3010042", pID);
				LDAPContainerMapper mapper = (LDAPContainerMapper) registry.getPluginInstance(
						LDAPContainerMapper.class.getName(), pID);

				descriptionValue =  mapper.getRoleContainerDescription(attrs);
			} else {
				descriptionValue =  getContainerDescription(entType, container);
			}
				
			return descriptionValue;

		} catch (Exception e) {
			__.LOGGER.log(Level.SEVERE, "IAM-3010040", e);
			throw new LDAPContainerMappingException(LRB.DEFAULT.getString("IAM-3010040"), e);
		}
	}
	

	public Object toBaseDataType() throws InvalidDataFormatException {
		return m_containerDN;
	}

	@Override
	public String toString() {
		return m_containerDN;
	}

	// Obtains the mapper plugin ID from the database, falling back to the default plugin
	private String getLDAPContainerMapper() throws LDAPContainerMappingException {

		String cacheKey = "LDAPContainerMapperPlugin";
		// The plugin ID is cached only when the database returns a row, so with no row the query
		// runs again on every call.
		String containerMapper = (String) CacheUtil.getCachedObject(cacheKey, "SystemProperties");
		if (containerMapper != null) {
			return containerMapper;
		}

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Used when the query returns no row; a row holding null yields null.
		String plugin = DEFAULT_PLUGIN;

		try {
			InputStream queriesIS = getClass().getClassLoader().getResourceAsStream(DB_QUERIES_SQL);
			Properties queries = new Properties();
			queries.load(queriesIS);
			// A missing query file gives a null stream and fails in load, reported as a mapping
			// exception.
			queriesIS.close();

			DataSource ds = Platform.getOperationalDS();
			conn = ds.getConnection();

			String sqlStr = queries.getProperty("GET_LDAP_CONTAINER_MAPPER");
			stmt = conn.prepareStatement(sqlStr);

			rs = stmt.executeQuery();
			if (rs.next()) {
				plugin = rs.getString(1);
				CacheUtil.putObjectIntoCache(cacheKey, plugin, "SystemProperties");
			}
		} catch (Exception e) {
			__.LOGGER.log(Level.SEVERE, "IAM-3010041", e);
			throw new LDAPContainerMappingException(LRB.DEFAULT.getString("IAM-3010041"), e);
		} finally {

			// Each resource is closed separately and close errors are ignored so one failure does
			// not leave the others open.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ex) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}

		}

		return plugin;
	}
	
	// Gets the value of Search Base Property from IT Resource instance.
	private String getSearchBase() {
		PreparedStatementUtil pstmnt = new PreparedStatementUtil();
		// Returned as is if the query fails or finds no rows.
		String value = "";
		try {
			String msQuery = getQuery("GET_ITRES_INSTANCE_PARAM_VALUES");
			pstmnt.setStatement(XLDatabase.getInstance(), msQuery);
			pstmnt.setString(1, "Directory Server");
			pstmnt.execute();
			tcDataSet moDataSet = pstmnt.getDataSet();

			for (int i = 0; i < moDataSet.getRowCount(); i++) {
				moDataSet.goToRow(i);
				value = moDataSet.getString(RESOURCE_TABLE_FIELD_VALUE);
				// The loop keeps the last non-empty value seen; it stops early only on the Search
				// Base row, so without one the result is the value of another field.
				if ( (value!=null) && !value.equals("") ){
					if (moDataSet.getString(RESOURCE_TABLE_FIELD_NAME).equals(SEARCH_BASE) ){
						break;
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed; the caller gets the value reached so far, possibly
			// empty.
			__.LOGGER.log(Level.SEVERE, "IAM-3010019",e);
		}
		return value;
	}
	
	/**
	 * Returns null when the code is not defined in the query file.
	 */
	private String getQuery(String queryCode) throws Exception {
		InputStream queriesIS = getClass().getClassLoader().getResourceAsStream(DB_QUERIES_SQL);
		Properties queries = new Properties();
		queries.load(queriesIS);
		queriesIS.close();
		String sqlStr = queries.getProperty(queryCode);
		return sqlStr;
	}
}
