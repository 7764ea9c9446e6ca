/*
 * Serves catalog lookups by checking the arguments and then handing each request to a new
 * DBRepository created for that call, so no state is kept between calls. A single-item lookup
 * needs a non-null entity type and a positive key. A search needs non-null criteria and turns a
 * CatalogException into a logged warning and a null result. A bulk fetch throws a localized
 * CatalogException when it is given no IDs, keys or types.
 */
package oracle.iam.catalog.internal.impl;

import java.util.List;
import java.util.logging.Level;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.internal.api.CatalogServiceInternal;
import oracle.iam.catalog.repository.DBRepository;
import oracle.iam.catalog.resources.LRB;
import oracle.iam.catalog.util.__;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogSearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;

public class CatalogServiceInternalImpl implements CatalogServiceInternal {

	@Override
	public Catalog getCatalog(String entityType, long entityKey) throws CatalogException {
		__.LOGGER.logp(Level.INFO, getClass().getName(), "getCatalogForApplication",
				"Getting catalog details for entityType :: " + entityType + " entityKey :: " + entityKey);
		// A null type or a key of zero or below skips the repository and returns null instead of
		// throwing, so entityKey 0 yields null.
		if (entityType != null && entityKey > 0) {
			DBRepository dbRepository = new DBRepository();
			return dbRepository.getCatalog(entityType, entityKey);
		}
		return null;
	}

	@Override
	public List<Catalog> findCatalogInternal(SearchCriteria searchCriteria, int lowerBound, int higherBound,
			String sortField, CatalogSearchCriteria.SortCriteria sortCriteria, List<String> returnAttributes) throws CatalogException {

		if (searchCriteria != null) {
			try {
				DBRepository dbRepository = new DBRepository();
				return dbRepository.findCatalogInternal(searchCriteria, lowerBound, higherBound, sortField, sortCriteria,
						returnAttributes);

			} catch (CatalogException e) {
				// Callers get null both for null criteria and for a repository error; only the log
				// shows which one happened.
				__.LOGGER.log(Level.WARNING, e.getMessage());
				return null;

			}
		}
		return null;
	}

	@Override
	public List<Catalog> getCatalogItemDetailsInBulkInternal(List<Long> catalogIDs, List<String> entityKeys,
			List<OIMType> entityTypes, List<String> returnAttributes) throws CatalogException {
		// Throws only when catalogIDs is null and the key and type lists are each null or empty;
		// an empty but non-null catalogIDs list passes this check and goes to the repository.
		if (catalogIDs == null && (entityKeys == null || entityKeys.isEmpty())
				&& (entityTypes == null || entityTypes.isEmpty())) {
			throw new CatalogException(LRB.DEFAULT.getString("IAM-7130221"), "IAM-7130221");

		}
		DBRepository dbRepository = new DBRepository();
		return dbRepository.getCatalogDetailsInBulkInternal(catalogIDs, entityKeys, entityTypes, returnAttributes);
	}

}
