package oracle.iam.conf.impl;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.conf.ComplianceConfigUtil;
import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.InvalidDataLevelException;
import oracle.iam.conf.exception.InvalidSearchOptionException;
import oracle.iam.conf.exception.InvalidSystemPropertyValueException;
import oracle.iam.conf.exception.MissingRequiredValueException;
import oracle.iam.conf.exception.NoSuchSystemPropertyExistException;
import oracle.iam.conf.exception.StaleDataException;
import oracle.iam.conf.exception.SystemConfigurationManagementException;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.exception.SystemPropertyAlreadyExistException;
import oracle.iam.conf.impl.util.AccessUtils;
import oracle.iam.conf.impl.util.SystemConfigurationUtil;
import oracle.iam.conf.repository.SystemPropertyRepository;
import oracle.iam.conf.resources.LRB;
import oracle.iam.conf.vo.SearchResult;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.conf.vo.SystemPropertyAllowedValue;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * 
 * This class has implemented {@link SystemConfigurationService} methods. This
 * class acts as a single point mediator between client requests and service
 * fulfillment.
 * 
 */
public class SystemConfigurationServiceImpl implements SystemConfigurationService {

	/**
	 * Keyword whose update also creates or drops the compliance views; it is matched against the
	 * trimmed keyword.
	 */
	static String COMPLIANCE_PROP_KEYWORD = "OIG.IsIdentityAuditorEnabled";
	/**
	 * This method adds the provided system property to the Identity Manager
	 * system. During the process, it takes care of performing proper
	 * validations verifying the validity of input system property. If any of
	 * the validation fails, the custom exception is throwed with proper message
	 * describing the flaw in the system property.
	 * 
	 * @throws <code>MissingRequiredValueException</code> -
	 *             Thrown if any of the mandatory attribute(i.e keyword) is not
	 *             provided in the system property.
	 * 
	 * @throws <code>SystemPropertyAlreadyExistException</code> - This exceptions
	 *             is thrown when it tries to create a property with a keyword
	 *             which already exist in the system. This exceptions is thrown
	 *             from {@link SystemConfigurationUtil}, during the creation of
	 *             property.
	 * 
	 * @param <code>sysProp</code> - System property which needs to be added to
	 *        the system.
	 * 
	 * @return <code>sysPropertyKey</code> - The system property key( or primary
	 *         key in DB ) corresponds to the newly created system property. The
	 *         method returns 0 if the property was not created.
	 * 
	 * 
	 */
	@Override
	public long addSystemProperty(final SystemProperty sysProp) throws SystemConfigurationManagementException,
			SystemPropertyAlreadyExistException, MissingRequiredValueException, SystemConfigurationServiceException {
		// The property is logged on entry before the access check, so denied calls are traced too.
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "addSystemProperty", new Object[] { sysProp });

		// The check runs before any validation, so a caller without CREATE access gets the access
		// error even for an invalid property.
		if (!AccessUtils.checkOperationAccess(
				ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()).toString(),
				PolicyConstants.Resources.SYSTEM_PROPERTIES, PolicyConstants.SystemPropertiesActions.CREATE)) {
			throw new SystemConfigurationManagementException(
					LRB.DEFAULT.getString(
							"IAM-1060006",
							new Object[] { ContextManager.getOIMUser(),
									PolicyConstants.SystemPropertiesActions.CREATE.getId() }));
		}

		// Stays 0 when isCreatable returns false or the stored entity id is not positive; callers
		// read 0 as "not created".
		long sysPropertyKey = 0;
		boolean creatable;
		try {
			// isCreatable receives the property before trimming, so it sees the name and keyword
			// exactly as supplied.
			creatable = SystemConfigurationUtil.isCreatable(sysProp);
		} catch (final SystemPropertyAlreadyExistException e) {
			final Object[] params = { sysProp.getPtyKeyword() };
			ConfigurationLogger.LOGGER.log(Level.SEVERE, "IAM-1060001", params);
			// The duplicate error is rethrown with the localized message, keeping the original as
			// its cause.
			throw new SystemPropertyAlreadyExistException(LRB.DEFAULT.getString("IAM-1060001", params), e);
		}
		// Strip surrounding whitespace from the name and keyword before saving.
		if(sysProp.getPtyName() != null) {
			sysProp.setPtyName(sysProp.getPtyName().trim());
		}
		if(sysProp.getPtyKeyword() != null) {
			sysProp.setPtyKeyword(sysProp.getPtyKeyword().trim());
		}
		
		
		// Trimmed values are copied into the entity here, so the stored and cached keyword never
		// carry surrounding whitespace.
		if (creatable) {
			SystemPropertyEntity sysPropEntity = new SystemPropertyEntity();
			sysPropEntity.setKeyword(sysProp.getPtyKeyword());
			sysPropEntity.setValue(sysProp.getPtyValue());
			sysPropEntity.setLoginrequired(sysProp.getPtyLoginrequired());
			sysPropEntity.setDescription(sysProp.getPtyNote());
			sysPropEntity.setRowver(sysProp.getPtyRowver());
			// May throw for a data level outside 0..3 or one that is not numeric, and nothing has
			// been stored by then.
			sysPropEntity.setDataLevel(getDataLevelIntVal(sysProp.getPtyDataLevel()));
			sysPropEntity.setName(sysProp.getPtyName());
			try {

				// The helper returns the stored entity, which carries the generated id and the
				// creator and updater ids.
				sysPropEntity = (SystemPropertyEntity) EntityTypeManagerHelper.createEntity(sysPropEntity);
			} catch (EntityAlreadyExistsException e) {
				final Object[] params = { sysProp.getPtyKeyword() };
				ConfigurationLogger.LOGGER.log(Level.SEVERE, "IAM-1060001", params);
				throw new SystemPropertyAlreadyExistException(LRB.DEFAULT.getString("IAM-1060001", params), e);
			} catch (Exception e) {
				throw new SystemConfigurationServiceException(e.getMessage(), e.getCause());
			}
			// The entity id is a string, for example "42" becomes 42.
			sysPropertyKey = Long.valueOf(sysPropEntity.getEntityId());

			if (sysPropertyKey > 0) {

				// Only a positive key reaches the cache, so the cache never holds a property
				// without a database id.
				final SystemPropertyRepository repository = SystemPropertyRepository.getInstance();
				// we need to post the key generated
				sysProp.setId(sysPropertyKey + "");
				sysProp.setPtyCreateby(sysPropEntity.getCreateById());
				sysProp.setPtyUpdateby(sysPropEntity.getUpdateById());
				repository.addSystemPropertyToCache(sysProp);
			}
		}
		ConfigurationLogger.LOGGER.log(Level.FINE, "System Property Key : " + sysPropertyKey);
		return sysPropertyKey;
	}

	/**
	 * Converts the text data level to an Integer; null stays null so the column can be left empty.
	 */
	private Integer getDataLevelIntVal(final String sysPropDataLevel) throws SystemConfigurationServiceException {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "getDataLevelIntVal");
		if (sysPropDataLevel == null) {
			return null;
		}
		Integer val = null;
		try {
			val = Integer.valueOf(sysPropDataLevel);
			// Only 0, 1, 2 and 3 are accepted. For example "2" gives 2, while "-1" or "4" throws.
			if ((val.intValue() < 0) || (val.intValue() > 3)) {
				final Object[] params = new Object[] { sysPropDataLevel };
				ConfigurationLogger.LOGGER.log(Level.SEVERE, "IAM-1060029", params);

				throw new SystemConfigurationServiceException(LRB.DEFAULT.getString("IAM-1060029", params));

			}
			return val;
		} catch (NumberFormatException e) {
			final Object[] params = new Object[] { sysPropDataLevel };
			ConfigurationLogger.LOGGER.log(Level.SEVERE, "IAM-1060029", params);
			throw new SystemConfigurationServiceException(LRB.DEFAULT.getString("IAM-1060029", params));

		}
	}

	/**
	 * This method updates the provided system property with the provided system
	 * property details. During the process, it takes care of performing proper
	 * validations verifying the validity of input system property. If any of
	 * the validations fail, the custom exception is throwed with proper message
	 * describing the flaw in the system property.
	 * 
	 * @throws <code>MissingRequiredValueException</code> -
	 *             Thrown if any of the mandatory attribute(i.e keyword) is not
	 *             provided in the system property for updation.
	 * 
	 * @throws <code>SystemPropertyAlreadyExistException</code> - Thrown by
	 *             {@link SystemConfigurationUtil} during the validation of
	 *             provided system property, if given keyword is already used.
	 * 
	 * @throws <code>InvalidDataLevelException</code> - Thrown by
	 *             {@link SystemConfigurationUtil} during the validation of
	 *             provided system property, if internal Data Level is some
	 *             invalid data.
	 * 
	 * @throws <code>NoSuchSystemPropertyExistException</code> - Thrown by
	 *             {@link SystemConfigurationUtil} during the validation of
	 *             provided system property, if given system property is not
	 *             present in the system.
	 * 
	 * @throws <code>StaleDataException</code> - Thrown by
	 *             {@link SystemConfigurationUtil} during the validation of
	 *             provided system property, if data is local copy is stale
	 *             against the database copy.
	 * 
	 * @throws <code>InvalidSystemPropertyValueException</code> - Throw by
	 *             {@link SystemConfigurationUtil} during validation of system
	 *             property if the value in the property is invalid
	 *             (constraining xml or other standards)
	 * 
	 * @param <code>sysPropUI</code> - System property which needs to update in the
	 *        system.
	 * 
	 * @param <code>timeStamp</code> - The time when the system property was last
	 *        retrieved.
	 * 
	 * @throws <code>SystemConfigurationServiceException</code> .
	 * 
	 */
	@Override
	public void updateSystemProperty(final SystemProperty sysPropUI, final Date timeStamp)
			throws SystemConfigurationManagementException, NoSuchSystemPropertyExistException,
			SystemPropertyAlreadyExistException, StaleDataException, InvalidDataLevelException,
			InvalidSystemPropertyValueException, MissingRequiredValueException, SystemConfigurationServiceException {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "updateSystemProperty", new Object[] { sysPropUI, timeStamp });

		SystemProperty sysPropDB;
		// Trimmed copies are kept aside and written back only once isUpdatable passes, so
		// validation sees the untrimmed input.
		String keyword = sysPropUI.getPtyKeyword();
		if (null != keyword) {
			keyword = keyword.trim();
		}

		String value = sysPropUI.getPtyValue();
		if (null != value) {
			value = value.trim();
		}

		String name = sysPropUI.getPtyName();
		if (null != name) {
			name = name.trim();
		}

		final SystemPropertyRepository repository = SystemPropertyRepository.getInstance();
		// The stored copy comes from the repository cache by id; it may be null when the id is
		// unknown.
		sysPropDB = repository.getSystemPropertyByID(sysPropUI.getId());

		// The keyword stays "" when no stored copy exists; it is passed to the cache update as the
		// previous keyword.
		String dbPtyKeyword = "";
		if (null != sysPropDB) {
			dbPtyKeyword = sysPropDB.getPtyKeyword();
		}

		// The access check follows the cache lookup but precedes validation and any write.
		if (!AccessUtils.checkOperationAccess(
				ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()).toString(),
				PolicyConstants.Resources.SYSTEM_PROPERTIES, PolicyConstants.SystemPropertiesActions.MODIFY)) {
			throw new SystemConfigurationManagementException(
					LRB.DEFAULT.getString(
							"IAM-1060006",
							new Object[] { ContextManager.getOIMUser(),
									PolicyConstants.SystemPropertiesActions.MODIFY.getId() }));
		}

		boolean updatable;
		try {
			// isUpdatable compares the input with the stored copy and the caller's retrieval time,
			// and may raise any of the exceptions caught below.
			updatable = SystemConfigurationUtil.isUpdatable(sysPropUI, sysPropDB, timeStamp);
		} catch (InvalidDataLevelException idle) {
			final Object[] params = { sysPropUI.getPtyKeyword() };
			ConfigurationLogger.LOGGER.log(Level.SEVERE, "IAM-1060002", params);
			throw new InvalidDataLevelException(LRB.DEFAULT.getString("IAM-1060002", params), idle);
		} catch (SystemPropertyAlreadyExistException e) {
			final Object[] params = { sysPropUI.getPtyKeyword() };
			ConfigurationLogger.LOGGER.log(Level.SEVERE, "IAM-1060011", params);
			throw new SystemPropertyAlreadyExistException(LRB.DEFAULT.getString("IAM-1060011", params), e);
		} catch (NoSuchSystemPropertyExistException nse) {
			final Object[] params = { sysPropUI.getPtyKeyword() };
			ConfigurationLogger.LOGGER.log(Level.SEVERE, "IAM-1060003", params);
			throw new NoSuchSystemPropertyExistException(LRB.DEFAULT.getString("IAM-1060003", params), nse);
		} catch (StaleDataException sse) {
			final Object[] params = { sysPropUI.getPtyKeyword() };
			ConfigurationLogger.LOGGER.log(Level.SEVERE, "IAM-1060004", params);
			throw new StaleDataException(LRB.DEFAULT.getString("IAM-1060004", params), sse);
		} catch (InvalidSystemPropertyValueException e) {
			final Object[] params = { sysPropUI.getPtyKeyword() };
			ConfigurationLogger.LOGGER.log(Level.SEVERE, "IAM-1060007", params);
			throw new InvalidSystemPropertyValueException(LRB.DEFAULT.getString("IAM-1060007", params), e);
		}

		if (updatable) {
			sysPropUI.setPtyKeyword(keyword);
			sysPropUI.setPtyValue(value);
			sysPropUI.setPtyName(name);
			try {
				// The entity is reloaded by id, and every editable attribute is overwritten from
				// the input.
				SystemPropertyEntity sysPropEntity = (SystemPropertyEntity) EntityTypeManagerHelper.getEntity("PTY",
						sysPropUI.getId(), null);
				sysPropEntity.setKeyword(keyword);
				sysPropEntity.setValue(value);
				sysPropEntity.setLoginrequired(sysPropUI.getPtyLoginrequired());
				sysPropEntity.setDescription(sysPropUI.getPtyNote());
				sysPropEntity.setDataLevel(getDataLevelIntVal(sysPropUI.getPtyDataLevel()));
				sysPropEntity.setName(sysPropUI.getPtyName());
				// When the caller sends no row version, the cached one is used, so the modify
				// still carries a row version.
				if (null == sysPropUI.getPtyRowver()) {
					if ((null != sysPropDB) && (null != sysPropDB.getPtyRowver())) {
						sysPropUI.setPtyRowver(sysPropDB.getPtyRowver());
					}
				}
				sysPropEntity.setRowver(sysPropUI.getPtyRowver());

				if (COMPLIANCE_PROP_KEYWORD.equals(keyword) && !"TRUE".equalsIgnoreCase(value)
						&& !"FALSE".equalsIgnoreCase(value)) {
					throw new SystemConfigurationServiceException("Wrong value for system configuration '" + name
							+ "'. Must be TRUE or FALSE");
				}

				final SystemPropertyEntity modEntity = (SystemPropertyEntity) EntityTypeManagerHelper
						.modifyEntity(sysPropEntity);
				ConfigurationLogger.LOGGER.log(Level.FINE, "Changing system property- keyword=" + keyword + ", name="
						+ name + ", value=" + value);

				// The views are changed after modifyEntity has run. A value other than TRUE or
				// FALSE (case ignored, so " true " counts) throws before the row is modified.
				if (COMPLIANCE_PROP_KEYWORD.equals(keyword)) {
					if ("TRUE".equalsIgnoreCase(value)) {
						new ComplianceConfigUtil().createComplianceViews();
					} else if ("FALSE".equalsIgnoreCase(value)) {
						new ComplianceConfigUtil().deleteComplianceViews();
					} else {
						throw new SystemConfigurationServiceException("Wrong value for system configuration '" + name
								+ "'. Must be TRUE or FALSE");
					}
				}
				// The cache is refreshed only for a positive id, with the updater taken from the
				// modified entity.
				final long sysPropertyKey = Long.valueOf(modEntity.getEntityId());
				if (sysPropertyKey > 0) {
					sysPropUI.setId(sysPropertyKey + "");
					sysPropUI.setPtyUpdateby(modEntity.getUpdateById());
					repository.updateSystemPropertyCache(sysPropUI, dbPtyKeyword);
				}
			} catch (Exception e) {
				ConfigurationLogger.LOGGER.log(Level.WARNING, "Failed to save system configuration", e);
				throw new SystemConfigurationServiceException(e.getMessage(), e.getCause());
			}
		}
	}

	/**
	 * This method deletes the system property whose keyword is provided in the
	 * input.
	 * 
	 * @throws <code>NoSuchSystemPropertyExistException</code> - Thrown by
	 *             {@link SystemConfigurationUtil} during the validation of
	 *             provided system property, if given system property is not
	 *             present in the system
	 * 
	 * @throws <code>InvalidSystemPropertyValueException</code> - Throw by
	 *             {@link SystemConfigurationUtil} during validation of system
	 *             property if the value in the property is invalid
	 *             (constraining xml or other standards)
	 * 
	 * @param <code>keyword</code> - The keyword of the system property.
	 * 
	 * @throws <code>InvalidDataLevelException</code> - Thrown from
	 *             {@link SystemConfigurationUtil}, if data level of a system
	 *             property is invalid.
	 * 
	 * @throws <code>StaleDataException</code> - Thrown from
	 *             {@link SystemConfigurationUtil}, if user tries to delete a
	 *             property with a older row version,and the property to delete
	 *             is updated recently.
	 * 
	 * @throws <code>SystemConfigurationServiceException</code>.
	 * 
	 * @param <code>timeStamp</code> - The time when the system property was last
	 *        retrieved.
	 * 
	 * @return <code>sysPropertyKey</code> - The system property key( or primary
	 *         key in DB ) corresponds to the deleted system property. The
	 *         method returns 0 if the property was not deleted.
	 * 
	 */
	@Override
	public long deleteSystemProperty(final String keyword, final Date timeStamp)
			throws SystemConfigurationManagementException, NoSuchSystemPropertyExistException, StaleDataException,
			InvalidDataLevelException, InvalidSystemPropertyValueException, SystemConfigurationServiceException {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "deleteSystemProperty", new Object[] { keyword, timeStamp });
		// DELETE access is checked before isDeletable, so an unauthorized caller learns nothing
		// about the keyword.
		if (!AccessUtils.checkOperationAccess(
				ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()).toString(),
				PolicyConstants.Resources.SYSTEM_PROPERTIES, PolicyConstants.SystemPropertiesActions.DELETE)) {
			throw new SystemConfigurationManagementException(
					LRB.DEFAULT.getString(
							"IAM-1060006",
							new Object[] { ContextManager.getOIMUser(),
									PolicyConstants.SystemPropertiesActions.DELETE.getId() }));
		}

		boolean deletable;
		try {
			deletable = SystemConfigurationUtil.isDeletable(keyword, timeStamp);
		} catch (InvalidDataLevelException idle) {
			final Object[] params = { keyword };
			ConfigurationLogger.LOGGER.log(Level.SEVERE, "IAM-1060005", params);
			throw new InvalidDataLevelException(LRB.DEFAULT.getString("IAM-1060005", params), idle);
		} catch (NoSuchSystemPropertyExistException nse) {
			final Object[] params = { keyword };
			ConfigurationLogger.LOGGER.log(Level.SEVERE, "IAM-1060003", params);
			throw new NoSuchSystemPropertyExistException(LRB.DEFAULT.getString("IAM-1060003", params), nse);
		} catch (StaleDataException sse) {
			final Object[] params = { keyword };
			ConfigurationLogger.LOGGER.log(Level.SEVERE, "IAM-1060003", params);
			throw new StaleDataException(LRB.DEFAULT.getString("IAM-1060003", params), sse);
		}
		// Stays 0 when isDeletable returns false; otherwise it holds the deleted row's key, read
		// before the delete.
		long sysPropertyKey = 0;
		if (deletable) {
			SystemProperty sysProp = null;
			SystemPropertyRepository repository = null;
			try {
				repository = SystemPropertyRepository.getInstance();
				// A cache miss leaves sysProp null; the resulting exception is reported with the
				// same message as an unknown keyword.
				sysProp = repository.getSystemPropertyByKeyword(keyword);

				sysPropertyKey = Long.valueOf(sysProp.getId());

			} catch (Exception e1) {
				final Object[] params = { keyword };
				ConfigurationLogger.LOGGER.log(Level.SEVERE, "IAM-1060003", params);
				throw new SystemConfigurationServiceException(LRB.DEFAULT.getString("IAM-1060003", params), e1);
			}
			try {
				// The row is deleted before the cache entry, so a failed delete leaves the cache
				// unchanged.
				EntityTypeManagerHelper.deleteEntity("PTY", sysProp.getId());
				repository.deleteFromSystemPropertyCache(sysProp);
			} catch (Exception e) {
				throw new SystemConfigurationServiceException(e.getMessage(), e.getCause());
			}
		}
		ConfigurationLogger.LOGGER.log(Level.FINE, "System Property Key : " + sysPropertyKey);
		return sysPropertyKey;
	}

	/**
	 * This method accepts the search criteria and fetches all the system
	 * properties which meet the input search criteria. It returns a list of
	 * all @see {@link SearchResult}, if no property meets the criteria, it
	 * returns empty list
	 * 
	 * @param searchCriteria
	 *            -the input criteria entered by the user.
	 * @return List<SearchResult>
	 * 
	 * @throws InvalidSearchOptionException
	 */

	@Override
	public List<SearchResult> search(final SearchCriteria searchCriteria, int start, int end)
			throws InvalidSearchOptionException {
		// start and end go straight to the repository, which applies the paging.
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "search", new Object[] { searchCriteria });
		final SystemPropertyRepository repository = SystemPropertyRepository.getInstance();
		@SuppressWarnings("unchecked")
		final Vector<Map<String, Object>> systemProperties = repository.search(searchCriteria, start, end);
		final List<SearchResult> searchResults = new ArrayList<SearchResult>();
		final Iterator i = systemProperties.iterator();
		while (i.hasNext()) {
			final SearchResult searchResult = new SearchResult();
			@SuppressWarnings("unchecked")
			final Map<String, Object> dbrow = (Map<String, Object>) i.next();
			// Numeric columns arrive as BigDecimal; a null key here would throw.
			final long ptyKey = ((BigDecimal) dbrow.get("PTY_KEY")).longValue();
			searchResult.setId(ptyKey);
			final String keyWord = (String) dbrow.get("PTY_KEYWORD");
			searchResult.setPtyKeyword(keyWord);
			searchResult.setPtyValue((String) dbrow.get("PTY_VALUE"));
			searchResult.setPtyName((String) dbrow.get("PTY_NAME"));
			// A null data level is returned as "", and otherwise as its digits, for example "1".
			if (null != dbrow.get("PTY_DATA_LEVEL")) {
				final long ptyDataLevel = ((BigDecimal) dbrow.get("PTY_DATA_LEVEL")).longValue();
				searchResult.setPtyDataLevel(ptyDataLevel + "");
			} else {
				searchResult.setPtyDataLevel("");
			}
			// Allowed values come from the cached property and are attached only when it has a
			// lookup key.
			SystemProperty sysProp = repository.getSystemPropertyByKeyword(keyWord);
			if (null != sysProp) {
				if (null != sysProp.getLkuKey()) {
					searchResult.setAllowedValue(sysProp.getAllowedValues());
				}
			}
			searchResults.add(searchResult);
		}
		return searchResults;
	}

	@Override
	public List<SystemProperty> search(final SearchCriteria criteria, Set<String> retAttrs,
			HashMap<String, Object> configParams, Map<String, Object> resourceBundle)
			throws InvalidSearchOptionException {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "search", new Object[] { criteria, retAttrs, retAttrs });
		List<SystemProperty> searchSystemProperty = new ArrayList<SystemProperty>();

		final SystemPropertyRepository repository = SystemPropertyRepository.getInstance();
		Vector<Map<String, Object>> systemProperties = repository.search(criteria, retAttrs, configParams,
				resourceBundle);
		searchSystemProperty = getSysPropertyVOList(systemProperties);
		return searchSystemProperty;
	}

	@Override
	public List<SystemProperty> search(final SearchCriteria criteria, Set<String> retAttrs,
			HashMap<String, Object> configParams, Map<String, Object> resourceBundle, final int start, final int end)
			throws InvalidSearchOptionException {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "search", new Object[] { criteria, retAttrs, retAttrs });
		List<SystemProperty> searchSystemProperty = new ArrayList<SystemProperty>();

		final SystemPropertyRepository repository = SystemPropertyRepository.getInstance();
		Vector<Map<String, Object>> systemProperties = repository.search(criteria, retAttrs, configParams,
				resourceBundle, start, end);
		searchSystemProperty = getSysPropertyVOList(systemProperties);
		return searchSystemProperty;
	}

	/**
	 * Maps raw rows to property objects and keeps the repository's row order. An empty result
	 * gives an empty list.
	 */
	private List<SystemProperty> getSysPropertyVOList(Vector<Map<String, Object>> resultSet) {
		List<SystemProperty> searchSystemProperty = new ArrayList<SystemProperty>();
		final Iterator i = resultSet.iterator();

		while (i.hasNext()) {

			final SystemProperty searchResult = new SystemProperty();
			@SuppressWarnings("unchecked")
			final Map<String, Object> dbrow = (Map<String, Object>) i.next();
			final long ptyKey = ((BigDecimal) dbrow.get("PTY_KEY")).longValue();
			searchResult.setId(ptyKey + "");
			final String keyWord = (String) dbrow.get("PTY_KEYWORD");
			searchResult.setPtyKeyword(keyWord);
			searchResult.setPtyValue((String) dbrow.get("PTY_VALUE"));
			searchResult.setPtyName((String) dbrow.get("PTY_NAME"));
			// A missing data level is returned as an empty string.
			if (null != dbrow.get("PTY_DATA_LEVEL")) {
				final long ptyDataLevel = ((BigDecimal) dbrow.get("PTY_DATA_LEVEL")).longValue();
				searchResult.setPtyDataLevel(ptyDataLevel + "");
			} else {
				searchResult.setPtyDataLevel("");
			}
			final SystemPropertyRepository repository = SystemPropertyRepository.getInstance();
			SystemProperty sysProp = repository.getSystemPropertyByKeyword(keyWord);
			if (null != sysProp) {
				if (null != sysProp.getLkuKey()) {
					searchResult.setAllowedValues(sysProp.getAllowedValues());
				}
			}
			searchSystemProperty.add(searchResult);
		}
		return searchSystemProperty;
	}

	/**
	 * Orders properties by their allowed values: a null list sorts before a non-null one, and the
	 * lists are compared by decoded value, position by position, up to the shorter length. Lists
	 * that match on that common part compare as 0, whatever their lengths.
	 */
	private static class TheComparator implements Comparator<SystemProperty>, Serializable {
		@Override
		public int compare(SystemProperty sp1, SystemProperty sp2) {
			List<SystemPropertyAllowedValue> List1 = sp1.getAllowedValues();
			List<SystemPropertyAllowedValue> List2 = sp2.getAllowedValues();

			if (List1 == null && List2 != null) {
				return -1;
			} else if (List1 != null && List2 == null) {
				return 1;
			} else if (List1 != null && List2 != null) {
				int compare = 0;
				int list1Size = List1.size();
				int list2Size = List2.size();
				for (int j = 0; j < (list1Size > list2Size ? list2Size : list1Size); j++) {

					compare = List1.get(j).getLkvDecoded().compareTo(List2.get(j).getLkvDecoded());
					if (compare != 0) {
						return compare;
					}
				}

			}
			return 0;
		}
	}

	/**
	 * 
	 * This method lists all the system properties present in the Identity
	 * Manager system.
	 * 
	 * @return <code>List<SystemProperty></code> - Returns a list of system
	 *         properties available in the IDM system.
	 * 
	 */
	@Override
	public List<SystemProperty> getAllSystemProperties() {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "getAllSystemProperties");
		final SystemPropertyRepository repository = SystemPropertyRepository.getInstance();
		// Returns the repository's list as given.
		final List<SystemProperty> systemProperties = repository.getAllSysProperties();
		return systemProperties;
	}

	@Override
	public SystemProperty getSystemProperty(String ptyKeyword) throws SystemConfigurationServiceException {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "getSystemProperty", new Object[] { ptyKeyword });
		final SystemPropertyRepository repository = SystemPropertyRepository.getInstance();
		try {
			// A missing keyword throws inside the try, so callers receive it wrapped as a service
			// exception.
			SystemProperty sysPro = repository.getSystemPropertyByKeyword(ptyKeyword);
			if (null == sysPro) {
				final Object[] params = { ptyKeyword };
				ConfigurationLogger.LOGGER.log(Level.INFO, "IAM-1060003", params);
				throw new NoSuchSystemPropertyExistException(LRB.DEFAULT.getString("IAM-1060003", params));
			}
			return sysPro;
		} catch (Exception e) {
			final Object[] params = { ptyKeyword };
			ConfigurationLogger.LOGGER.log(Level.INFO, "IAM-1060003", params);
			throw new SystemConfigurationServiceException(LRB.DEFAULT.getString("IAM-1060003", params), e);
		}
	}

	/**
	 * No access check and no missing-property error: an unknown keyword returns whatever the
	 * repository returns, null included.
	 */
	@Override
	public SystemProperty getSystemPropertiesForUnauthenticatedUsers(String ptyKeyword)
			throws SystemConfigurationServiceException {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "getSystemPropertiesForUnauthenticatedUsers",
				new Object[] { ptyKeyword });
		final SystemPropertyRepository repository = SystemPropertyRepository.getInstance();
		try {
			SystemProperty sysPro = repository.getSystemPropertyByKeyword(ptyKeyword);
			return sysPro;
		} catch (Exception e) {
			final Object[] params = { ptyKeyword };
			ConfigurationLogger.LOGGER.log(Level.SEVERE, "IAM-1060003", params);
			throw new SystemConfigurationServiceException(LRB.DEFAULT.getString("IAM-1060003", params), e);
		}
	}
}
