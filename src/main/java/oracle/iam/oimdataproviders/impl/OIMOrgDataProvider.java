/*
 * Adapts the legacy organization operations service and the operational database to the entity
 * manager's data-provider interfaces for organizations. Create, modify, remove, enable and disable
 * each fetch the tcOrganizationOperationsIntf service, parse the string id to a long and call the
 * service. Each of them turns every checked exception it catches into a FAILURE result instead of
 * throwing. Lookup and the container methods go through the inherited search, using equality
 * criteria on act_key, parent_key or usr_key, while findSubEntities reads the parent chain with
 * its own JDBC query. initialize must run first, since it fills the params, repository, session
 * and key mappings that later calls rely on.
 */
package oracle.iam.oimdataproviders.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcAttributeMissingException;
import Thor.API.Exceptions.tcDuplicateOrganizationException;
import Thor.API.Exceptions.tcInvalidAttributeException;
import Thor.API.Exceptions.tcInvalidNameException;
import Thor.API.Exceptions.tcInvalidOperationException;
import Thor.API.Exceptions.tcOrganizationNotFoundException;
import Thor.API.Operations.tcOrganizationOperationsIntf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.oimdataproviders.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.spi.entity.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.entity.BulkStatusChangeable;
import oracle.iam.platform.entitymgr.spi.entity.Containable;
import oracle.iam.platform.entitymgr.spi.entity.Creatable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.Modifyable;
import oracle.iam.platform.entitymgr.spi.entity.Removable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.entitymgr.spi.entity.SubEntitiesFindable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Organizations act as containers here: a child organization is linked to its container through
 * parent_key, and a user through its act_key column.
 */
public class OIMOrgDataProvider extends OIMDataProvider implements Creatable,
		Modifyable, Removable, Lookupable, Searchable, StatusChangeable,
		Containable, BulkStatusChangeable, BulkRemovable, SubEntitiesFindable {
	/**
	 * Error text set on a lookup result when the search finds no row; it is a plain code string,
	 * not a resource-bundle lookup.
	 */
	private String ORGANIZATION_NOT_FOUND = "ORGANIZATION_NOT_FOUND";

	/**
	 * Holds the same text that getInHierarchyCriteria tests for in its values collection to switch
	 * to the group-based legacy permission filter.
	 */
	private static final String CHECK_LEGACY_PERMISSIONS = "Check Legacy Permissions When Searching";

	/**
	 * Called by the framework to set up the organization data provider. Registers
	 * the additional capabilities, keeps the configuration and records the table
	 * and foreign key mappings of the organization and its related table.
	 * 
	 * @param parameters
	 *            The configuration parameters of the data provider.
	 */
	@Override
	public void initialize(Repository repository,
			HashMap<String, Object> parameters,
			HashMap<String, Object> entityParameters,
			HashMap<String, DataProvider> childEntityProviders) {
		// After base setup, five interfaces are registered by hand below; Creatable, Modifyable,
		// Removable, Lookupable and Searchable are not added in this method.
		super.initialize(repository, parameters, entityParameters, childEntityProviders);

		// Add the additional capabilities explicitly in here.
		capabilities.add(StatusChangeable.class);
		capabilities.add(Containable.class);
		capabilities.add(BulkStatusChangeable.class);
		capabilities.add(BulkRemovable.class);
		capabilities.add(SubEntitiesFindable.class);

		// getInitParams returns this exact map reference, so later changes the caller makes to
		// parameters are visible through it.
		params = parameters ;

		// Keep static parameters which are organization entity specific.
		entityParams = entityParameters;

		// keep the repository for future references.
		repos = repository;

		// The session from Platform.getToplinkSession is taken once here and kept in the inherited
		// session field rather than fetched on each call.
		session = Platform.getToplinkSession();

		// Each value is cast to String, so a non-String parameter causes ClassCastException during
		// initialization, and a missing one yields null.
		String org_table = (String) parameters.get("table");
		String org_id_column = (String) parameters.get("id_column");
		String org_foreign_key_column = (String) parameters.get("org_foreign_key_column");
	      String pwr_table = (String) parameters.get("pwr_table");
	      String pwr_id_column = (String) parameters.get("pwr_id_column");
	      String pwr_foreign_key_column = (String) parameters.get("pwr_foreign_key_column");
	      
	      // Both mappings are keyed by id column: the organization id column points at its table
	      // and foreign key column, the pwr id column at its own. If the two id column names are
	      // equal, the pwr entries overwrite the organization ones.
	      keyTableNameMapping.put(org_id_column, org_table);
	      keyForeignKeyMapping.put(org_id_column, org_foreign_key_column);
	      keyTableNameMapping.put(pwr_id_column, pwr_table);
	      keyForeignKeyMapping.put(pwr_id_column, pwr_foreign_key_column);
	      
	      m_authzResource = PolicyConstants.Resources.ORGANIZATION;
	}

	/**
	 * Returns the same map that initialize stored, not a copy.
	 */
	public Map<String, Object> getInitParams() {
		return params;
	}
	
	/**
	 * Builds a new map for the legacy API in which every non-null value becomes its toString form,
	 * while keys are kept and null values stay null. Dates are first wrapped as java.sql.Timestamp
	 * so they render in the JDBC yyyy-mm-dd hh:mm:ss.fffffffff form, for example a time of noon
	 * ends in 12:00:00.0. A Long 42 becomes "42". The input map is not changed.
	 */
	private HashMap<String, Object> normalizeAttributes(HashMap<String, Object> inputAttr) {
		// A null map is passed through unchanged, so the legacy call receives null.
		if (inputAttr == null) {
			return inputAttr;
		}
		
		HashMap<String, Object> inputAttrForLegacyAPI = new HashMap<>();
		
		for (String key: inputAttr.keySet()) {
			Object value = inputAttr.get(key);
			if (value != null) {
				if (value instanceof Date) {
					value = new Timestamp(((Date) value).getTime());
				}
				value = value.toString();
			}
			inputAttrForLegacyAPI.put(key, value);
		}
		return inputAttrForLegacyAPI;
	}

	/**
	 * OIM invokes this function to create an Organization. The API signature
	 * requires the attributes of the Organization be passed in as a
	 * HashMap
	 * 
	 * @param inputAttr
	 *            The attributes of the Organization to be created passed in as a HashMap
	 * @return A DataProviderCreateResult object containing the result from the
	 *         Organization creation.
	 * 
	 */
	public DataProviderCreateResult create(HashMap<String, Object> inputAttr,
			OperationMode mode, HashMap<String, Object> controls) {
		// The service is looked up on each call rather than cached in a field.
		tcOrganizationOperationsIntf moOrgIntf = Platform
				.getService(tcOrganizationOperationsIntf.class);

		DataProviderCreateResult result;

		try {
			// The legacy call returns the new organization key as a long, which becomes the result
			// id as a decimal string, e.g. 1025 becomes "1025".
			long orgId = moOrgIntf.createOrganization(normalizeAttributes(inputAttr));
			String stringOrgId = Long.toString(orgId);

			result = new DataProviderCreateResult(DataProviderResult.Status.SUCCESS,
					stringOrgId);
		} catch (tcInvalidAttributeException e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "create", e.isMessage, e);
			// Failures carry an empty id since no key was created.
			result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "");
			result.setError(e.isMessage);
		} catch (tcDuplicateOrganizationException e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "create", e.isMessage, e);
			result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "");
			result.setError(e.isMessage);
		} catch (tcAPIException e) {
			// Only this branch attaches the exception itself to the result, and it uses getMessage
			// rather than isMessage as the error text.
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "create", "IAM-0010002", e);
			result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "", e);
			result.setError(e.getMessage());
		} catch (tcAttributeMissingException e) {
			// This branch and the invalid-name branch below return FAILURE without setting an
			// error text.
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "create", e.isMessage, e);
			result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "");
		} catch (tcInvalidNameException e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "create", e.isMessage, e);
			result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "");
		}
		return result;
	}

	/**
	 * OIM invokes this function to remove an Organization. The id of the
	 * Organization is returned with the result of a successful removal, and
	 * an error status if the operation fails
	 * 
	 * @param id
	 *            The id of an Organization to be removed.
	 * @param timestamp
	 *            The date at which the removal should be initiated.
	 * @return A DateProviderRemoveResult that indicates whether or not the
	 *         operation succeeded or failed
	 * 
	 */
	public DataProviderRemoveResult remove(String id, Date timestamp,
			OperationMode mode, HashMap<String, Object> controls) {
		// The argument array is built only when FINE is enabled, which avoids the allocation
		// otherwise.
		if (Log.LOGGER.isLoggable(Level.FINE)) {
			Log.LOGGER.entering(this.getClass().getName(), "remove",
					new Object[] { id, timestamp, mode });
		}

		DataProviderRemoveResult result = null;

		tcOrganizationOperationsIntf moOrgIntf = Platform
				.getService(tcOrganizationOperationsIntf.class);

		try {
			// A non-numeric id such as "abc" makes Long.parseLong throw NumberFormatException
			// before the service is called, and the first catch turns that into FAILURE.
			moOrgIntf.deleteOrganization(Long.parseLong(id));

			result = new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);

			// The id is set on success and on every failure branch, so each result names the
			// organization it refers to.
			result.setId(id);
		} catch (NumberFormatException e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"remove", e.getMessage(), e);
			result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
			result.setId(id);
			result.setError(e.getMessage());
		} catch (tcAPIException e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "remove",
					"IAM-0010006", e);
			// As in create, only the tcAPIException branch keeps the exception on the result.
			result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE, e);
			result.setId(id);
			result.setError(e.isMessage);
		} catch (tcOrganizationNotFoundException e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "remove",
					e.isMessage, e);
			result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
			result.setId(id);
			result.setError(e.isMessage);
		} catch (tcInvalidOperationException e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "remove",
					e.isMessage, e);
			result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
			result.setId(id);
			result.setError(e.isMessage);
		}

		return result;
	}

	/**
	 * OIM invokes this function to modify organization. An error status is
	 * returned if the operation fails
	 * 
	 * @param id
	 *            The id of an Organization to be modified.
	 * @param attrs
	 *            The hash map containing the attributes of this Organization to be
	 *            modified.
	 * @param timestamp
	 *            The date at which the modification should be initiated.
	 * @return A DateProviderModifyResult that indicates whether or not the
	 *        operation succeeded or failed
	 * 
	 */
	public DataProviderModifyResult modify(String id,
			HashMap<String, Object> attrs, Date timestamp, OperationMode mode,
			HashMap<String, Object> controls) {
		if (Log.LOGGER.isLoggable(Level.FINE)) {
			Log.LOGGER.entering(this.getClass().getName(), "modify",
					new Object[] { id, attrs, timestamp, mode });
		}

		DataProviderModifyResult result = null;

		tcOrganizationOperationsIntf moOrgIntf = Platform
				.getService(tcOrganizationOperationsIntf.class);

		try {
			// Attributes go through normalizeAttributes, so only string or null values reach
			// updateOrganization; a null attrs map is passed on as null.
			moOrgIntf.updateOrganization(Long.parseLong(id), normalizeAttributes(attrs));
			result = new DataProviderModifyResult(DataProviderResult.Status.SUCCESS);
		} catch (NumberFormatException e) {
			result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE, e);
			result.setError(e.getMessage());
		} catch (tcAPIException e) {
			// The log message comes from the resource bundle key, while the error text on the
			// result is the exception's isMessage.
			String msg = LRB.DEFAULT.getString("IAM-0010010");
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "modify",
					msg, e);
			result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE, e);
			result.setError(e.isMessage);
		} catch (tcOrganizationNotFoundException e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "modify",
					e.isMessage, e);
			result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE);
			result.setError(e.isMessage);
		}

		return result;
	}

	@Override
	public DataProviderBulkResult enable(String[] id, OperationMode mode) {
		// The bulk result starts as SUCCESS and stays so even when single calls return FAILURE,
		// because the single-id enable reports problems inside its own result; per-id outcomes
		// must be read from the added results.
		DataProviderBulkResult bulkResult = new DataProviderBulkResult(
				DataProviderResult.Status.SUCCESS);
		try {
			// An exception escaping the loop, such as a NullPointerException from a null id array,
			// marks the whole result FAILURE and skips the remaining ids, while results already
			// added are kept.
			for (int i = 0; i < id.length; i++) {
				bulkResult.add(enable(id[i], mode, null));
			}
		} catch (Exception e) {
			bulkResult.setStatus(DataProviderResult.Status.FAILURE);
		}
		return bulkResult;
	}

	@Override
	public DataProviderBulkResult remove(String[] id, Date[] date, OperationMode mode) {
		DataProviderBulkResult bulkResult = new DataProviderBulkResult(
				DataProviderResult.Status.SUCCESS);
		try {
			// The date array is read in parallel with the ids. If it is shorter, the
			// ArrayIndexOutOfBoundsException is caught below, so three ids with two dates remove
			// the first two organizations and then report FAILURE.
			for (int i = 0; i < id.length; i++) {
				bulkResult.add(remove(id[i], date[i], mode, null));
			}
		} catch (Exception e) {
			bulkResult.setStatus(DataProviderResult.Status.FAILURE);
		}
		return bulkResult;
	}

	@Override
	public DataProviderBulkResult disable(String[] id, OperationMode mode) {
		DataProviderBulkResult bulkResult = new DataProviderBulkResult(
				DataProviderResult.Status.SUCCESS);
		try {
			for (int i = 0; i < id.length; i++) {
				// Same pattern as the bulk enable: per-id results are added in order, and a thrown
				// exception stops the loop.
				bulkResult.add(disable(id[i], mode, null));
			}
		} catch (Exception e) {
			bulkResult.setStatus(DataProviderResult.Status.FAILURE);
		}
		return bulkResult;
	}

	/**
	 * OIM invokes this function to enable organization. 
	 * 
	 * @param id
	 *            The id of an Organization to be enabled.
	 * @return A DataProviderStatusChangeResult that indicates whether or not the
	 *        operation succeeded or failed
	 * 
	 */
	@Override
	public DataProviderStatusChangeResult enable(String id, OperationMode mode,
			HashMap<String, Object> control) {
		if (Log.LOGGER.isLoggable(Level.FINE)) {
			Log.LOGGER.entering(this.getClass().getName(), "enable",
					new Object[] { id, mode });
		}

		DataProviderStatusChangeResult result = null;

		tcOrganizationOperationsIntf moOrgIntf = Platform
				.getService(tcOrganizationOperationsIntf.class);

		try {
			// Parsing happens inside the try, so a bad id ends as a FAILURE result rather than an
			// exception reaching the caller.
			moOrgIntf.enableOrganization(Long.parseLong(id));
			result = new DataProviderStatusChangeResult(DataProviderResult.Status.SUCCESS);
			result.setId(id);
			
		} catch (NumberFormatException e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "enable",
					e.getMessage(), e);
			result = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE);
			result.setId(id);
			result.setError(e.getMessage());
		} catch (tcAPIException e) {
			// Key IAM-0010011 is resolved through the bundle for the log only; the result gets the
			// exception and its isMessage.
			String msg = LRB.DEFAULT.getString("IAM-0010011");
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "enable",
					msg, e);
			result = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE, e);
			result.setId(id);
			result.setError(e.isMessage);
		} catch (tcOrganizationNotFoundException e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "enable",
					e.isMessage, e);
			result = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE);
			result.setId(id);
			result.setError(e.isMessage);
		} catch (tcInvalidOperationException e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "enable",
					e.isMessage, e);
			result = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE);
			result.setId(id);
			result.setError(e.isMessage);
		}

		return result;
	}

	/**
	 * OIM invokes this function to disable organization. 
	 * 
	 * @param id
	 *            The id of an Organization to be disabled.
	 * @return A DataProviderStatusChangeResult that indicates whether or not the
	 *        operation succeeded or failed
	 * 
	 */
	@Override
	public DataProviderStatusChangeResult disable(String id, OperationMode mode,
			HashMap<String, Object> control) {
		if (Log.LOGGER.isLoggable(Level.FINE)) {
			Log.LOGGER.entering(this.getClass().getName(), "disable",
					new Object[] { id, mode });
		}

		DataProviderStatusChangeResult result = null;

		tcOrganizationOperationsIntf moOrgIntf = Platform
				.getService(tcOrganizationOperationsIntf.class);

		try {
			moOrgIntf.disableOrganization(Long.parseLong(id));
			result = new DataProviderStatusChangeResult(DataProviderResult.Status.SUCCESS);
			result.setId(id);
			
		} catch (NumberFormatException e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "disable",
					e.getMessage(), e);
			result = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE);
			result.setError(e.getMessage());
			result.setId(id);
		} catch (tcAPIException e) {
			// Key IAM-0010012 is resolved through the bundle for the log only; the result still
			// carries the exception and its isMessage.
			String msg = LRB.DEFAULT.getString("IAM-0010012");
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "disable",
					msg, e);
			result = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE, e);
			result.setError(e.isMessage);
			result.setId(id);
		} catch (tcOrganizationNotFoundException e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "disable",
					e.isMessage, e);
			result = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE);
			result.setError(e.isMessage);
			result.setId(id);
		} catch (tcInvalidOperationException e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "disable",
					e.isMessage, e);
			result = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE);
			result.setError(e.isMessage);
			result.setId(id);
		}

		return result;
	}

	/**
	 * OIM invokes this function to lookup an Organization.
	 * 
	 * @param id
	 *            The id of the Organization to be looked up.
	 * @param attrs
	 *            The set of attributes of the Organization object to be returned.
	 * @return A DataProviderLookupResult that contains the result of the
	 *         Organization lookup attempt.
	 * 
	 */
	@Override
	public DataProviderLookupResult lookup(String id, Set<String> attrs, HashMap<String, Object> controls) {
		// Entry and exit are logged without checking the level first, unlike the other methods,
		// which test for FINE.
		Log.LOGGER.entering(this.getClass().getName(), "lookup", new Object[] { id, attrs });
		
		// The id is matched by equality on act_key, the same key column findSubEntities reads from
		// table act.
		SearchCriteria criteria = new SearchCriteria("act_key", id, SearchCriteria.Operator.EQUAL);
		
		// Bounds 0 and 10 are passed with no sort column, order or controls, and only the first
		// row is used below.
		DataProviderSearchResult searchResult = search(criteria, attrs, 0, 10, null, null, null);

		List<DataProviderResult> srs = searchResult.getResultSet();

		DataProviderLookupResult result = null;

		// A null or empty result set becomes FAILURE with an empty attribute map and the
		// ORGANIZATION_NOT_FOUND error.
		if (srs == null || srs.size() == 0) {
			result = new DataProviderLookupResult(DataProviderResult.Status.FAILURE, new HashMap(), null);
			result.setError(ORGANIZATION_NOT_FOUND);
		} else {
			// The search rows are cast to lookup results, and the first one is returned as is,
			// including its own status.
			result = (DataProviderLookupResult) srs.get(0);
		}
		
		Log.LOGGER.exiting(this.getClass().getName(), "lookup", result);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.iam.platform.entitymgr.spi.entity.Containable#createContainedEntity
	 * (oracle.iam.platform.entitymgr.spi.entity.Creatable, java.lang.String,
	 * java.util.HashMap,
	 * oracle.iam.platform.entitymgr.spi.entity.DataProvider.OperationMode)
	 */
	public DataProviderCreateResult createContainedEntity(Creatable provider,
			String containerID, HashMap<String, Object> attrs, OperationMode mode) {
		DataProviderSearchResult result = null;
		// The container is checked first with a single-row search on act_key that asks only for
		// act_key.
		SearchCriteria sc1 = new SearchCriteria("act_key", containerID, SearchCriteria.Operator.EQUAL);
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add("act_key");
		result = search(sc1, retAttrs, 0, 1, "act_key",
				SortOrder.ASCENDING, null);
		// Only the search status decides here; the returned rows are not inspected.
		if (result.getStatus() != DataProviderResult.Status.FAILURE) {
			if (provider instanceof OIMOrgDataProvider) {
				// The caller's attrs map is changed in place: a child organization gets parent_key
				// set to the container and is created through this provider rather than the one
				// passed in.
				attrs.put("parent_key", containerID);
				return create(attrs, mode, null);
			} else if (provider instanceof OIMUserDataProvider) {
				// A user gets act_key set to the container and is created by the passed user
				// provider.
				attrs.put("act_key", containerID);
				return ((OIMUserDataProvider) provider).create(attrs, mode, null);
			}
		} 
		// Reached when the container search fails or the provider is of any other type; the
		// container id is returned as the result id.
		return new DataProviderCreateResult(DataProviderResult.Status.FAILURE, containerID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.iam.platform.entitymgr.spi.entity.Containable#searchContainedEntity
	 * (oracle.iam.platform.entitymgr.spi.entity.Searchable, java.lang.String,
	 * oracle.iam.platform.entitymgr.vo.SearchCriteria, java.util.Set)
	 */
	public DataProviderSearchResult searchContainedEntity(Searchable provider,
			String containerID, SearchCriteria criteria,
			Set<String> entityAttributes) {
		DataProviderSearchResult result = null;
		SearchCriteria sc1 = new SearchCriteria("act_key", containerID, SearchCriteria.Operator.EQUAL);
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add("act_key");
		result = search(sc1, retAttrs, 0, 1, "act_key",
				SortOrder.ASCENDING, null);
		if (result.getStatus() != DataProviderResult.Status.FAILURE) {
			if (provider instanceof OIMOrgDataProvider) {
				// Child organizations are found by ANDing the caller's criteria with parent_key
				// equal to the container and sorting by act_key; the bounds 0 and -1 are passed on
				// to search.
				SearchCriteria sc2 = new SearchCriteria("parent_key",
						containerID, SearchCriteria.Operator.EQUAL);

				SearchCriteria sc3 = new SearchCriteria(criteria, sc2,
						SearchCriteria.Operator.AND);

				return search(sc3, entityAttributes, 0, -1, "act_key",
						SortOrder.ASCENDING, null);
			} else if (provider instanceof OIMUserDataProvider) {
				// Users are found through the user provider by ANDing the criteria with act_key
				// equal to the container, sorted by usr_key.
				SearchCriteria sc2 = new SearchCriteria("act_key",
						containerID, SearchCriteria.Operator.EQUAL);

				SearchCriteria sc3 = new SearchCriteria(criteria, sc2,
						SearchCriteria.Operator.AND);

				return ((OIMUserDataProvider) provider).search(sc3, entityAttributes,
						0, -1, "usr_key", SortOrder.ASCENDING, null);
			}
		} 
		// The failure result carries whatever rows the container check returned.
		return new DataProviderSearchResult(DataProviderResult.Status.FAILURE, result.getResultSet());
	}

	public String getContainerID(String id, HashMap<String, Object> element, DataProvider provider) {
		DataProviderSearchResult result = null;
		// The element's keys are copied into a new set, so adding parent_key or act_key below
		// leaves the caller's map unchanged.
		Set<String> attrs = element.keySet();
		HashSet<String> attrs1 = new HashSet<String>(attrs);
		// For an organization, the requested attributes plus parent_key are read for the row with
		// this act_key; the result is null when no row matches or the match has no parent.
		if (provider instanceof OIMOrgDataProvider) {
			attrs1.add("parent_key");
			SearchCriteria sc1 = new SearchCriteria("act_key", id, SearchCriteria.Operator.EQUAL);
			result = search(sc1, attrs1, 0, 1, "act_key",
					SortOrder.ASCENDING, null);

			if (result.getStatus() != DataProviderResult.Status.FAILURE) {
				List<DataProviderResult> srs = result.getResultSet();
				String containerID = null;
				for (DataProviderResult r : srs) {
					DataProviderLookupResult lr = (DataProviderLookupResult) r;
					// The row id must equal the requested id exactly as a string, and rows with a
					// null parent_key are skipped.
					if (lr.getId().equals(id) && lr.get("parent_key") != null) {
						containerID = lr.get("parent_key").toString();
					}
				}
				// Only the last matching parent is returned.
				return containerID;
			}
		} else if (provider instanceof OIMUserDataProvider) {
			attrs1.add("act_key");
			// For a user, the row is found by usr_key through the user provider, and its act_key,
			// the containing organization, is returned as a string.
			SearchCriteria sc1 = new SearchCriteria("usr_key", id, SearchCriteria.Operator.EQUAL);
			result = ((OIMUserDataProvider) provider).search(sc1, attrs1, 0, 1,
					"usr_key", SortOrder.ASCENDING, null);
			if (result.getStatus() != DataProviderResult.Status.FAILURE) {
				List<DataProviderResult> srs = result.getResultSet();
				String containerID = null;
				for (DataProviderResult r : srs) {
					DataProviderLookupResult lr = (DataProviderLookupResult) r;
					if (lr.getId().equals(id) && (lr.get("act_key") != null)) {
						containerID = lr.get("act_key").toString();
					}
				}
				return containerID;
			}
		}
		// Also reached when the provider is neither kind, or when the search reports FAILURE.
		return null;
	}

	/*
	 * Fetches the organization and its chain of parent organizations directly
	 * from the database, starting with the organization itself.
	 * 
	 */
	
	@Override
	public DataProviderSearchResult findSubEntities(String entityId) {
		PreparedStatement pstmt = null;
	    Connection conn = null;
	    ResultSet rset = null;
		DataProviderSearchResult searchResult = new DataProviderSearchResult(
				DataProviderResult.Status.FAILURE);
		try {
			
			// A connection is taken from the operational data source and is closed in the finally
			// block along with the statement and result set.
			conn = Platform.getOperationalDS().getConnection();
			// For a chain in which 30 has parent 20 and 20 has parent 10, entityId 30 returns rows
			// 30, 20 and 10 in that order, because ORDER BY LEVEL sorts by depth from the starting
			// row.
			pstmt = conn
					.prepareStatement("SELECT act_key FROM act START WITH act_key = ? CONNECT BY act_key = PRIOR parent_key ORDER BY LEVEL");
			// A non-numeric entityId throws NumberFormatException here; like any SQL error, it is
			// logged and the method returns the FAILURE result created above, which has no result
			// set.
			Long orgKey = new Long(entityId);
			pstmt.setObject(1,orgKey);
			rset = pstmt.executeQuery();
			List<DataProviderResult> resultSet = new ArrayList<DataProviderResult>();
			
			while (rset.next()) {
				// Each row becomes a SUCCESS lookup result that holds only the key as its id, with
				// no attributes.
				DataProviderLookupResult result = new DataProviderLookupResult(
						DataProviderResult.Status.SUCCESS, String.valueOf(rset.getLong(1)),
						null, null);
				resultSet.add(result);
			}
			searchResult = new DataProviderSearchResult(
					DataProviderResult.Status.SUCCESS, resultSet);
			
		
		} catch (Exception e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"findSubEntities", e.getMessage(), e);
		} finally {
	          // Each close has its own try, so a failure while closing one resource does not stop
	          // the others from being closed.
	          try {
	            if (rset != null) {
	              rset.close();
	            }
	          } catch (Exception e) {}

	          try {
	            if (pstmt != null) {
	              pstmt.close();
	            }
	          } catch (Exception e) {}

	          try {
	            if (conn != null) {
	              conn.close();
	            }
	          } catch (Exception e) {}
		}
		
		return searchResult;
		
	}

	@Override
	protected String getInHierarchyCriteria(String table, String idColumn, Collection values, List<Object> pstmtArgs)
	  {
	    // The three parts surround the logged-in user's key twice: they select organizations
	    // listed in aad for groups reached from the user's usg groups through the gpg hierarchy,
	    // union all the user's own groups.
	    String partOne = "(select distinct act_key from aad where ugp_key in (SELECT distinct ugp_key FROM gpg START WITH gpg_ugp_key in (Select ugp_key from usg where usr_key=";
	    String partTwo = ") CONNECT BY PRIOR ugp_key=gpg_ugp_key union all select ugp_key from usg where usr_key=";
	    String partThree = ")) ";

	    // Only the marker text switches to this filter; in this branch the table and idColumn
	    // arguments are ignored and nothing is added to pstmtArgs.
	    if (values.contains("Check Legacy Permissions When Searching"))
	    {
	      // The user key comes from the current context's user details and is written into the SQL
	      // text itself; for key 15 the fragment starts " act.act_key in (select distinct act_key
	      // from aad where ugp_key in" and both usr_key tests read usr_key=15.
	      String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
	      StringBuilder sb = new StringBuilder();
	      sb.append(" act.act_key in ").append(partOne).append(loggedUserKey);
	      sb.append(partTwo).append(loggedUserKey).append(partThree);
	      return sb.toString();
	    }
	    // Without the marker, the inherited criteria builder produces the condition.
	    return super.getInHierarchyCriteria(table, idColumn, values, pstmtArgs);
	  }
}
