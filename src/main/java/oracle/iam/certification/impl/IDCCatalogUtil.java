/*
 * Reads catalog data for certification through the platform's internal catalog service, which is
 * looked up lazily and can be replaced through its setter. findCatalogs fetches details for a list
 * of entity IDs of one type in batches and merges the results. getCertifiableAppInstanceIds
 * searches for application instances marked certifiable and returns their entity keys as longs.
 * Both methods log catalog service failures and return what they gathered instead of throwing.
 */
package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.internal.api.CatalogServiceInternal;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;

public class IDCCatalogUtil {

	/**
	 * Batch size handed to ListBatcher, bounding how many IDs go into one bulk catalog call.
	 */
	private final int BATCH_SIZE = 500;

	private CatalogServiceInternal catalogServiceInternal;
	private Logger logger = SuperLogger.getLogger();

	public List<Catalog> findCatalogs(OIMType type, List<Long> entityIds) {
		List<Catalog> catalogs = new ArrayList<Catalog>();

		// An empty ID list returns an empty result without contacting the catalog service.
		if (entityIds.isEmpty()) {
			return catalogs;
		}

		List<String> returnAttributes = new ArrayList<String>();
		returnAttributes.add("ENTITY_DISPLAY_NAME");
		returnAttributes.add("ITEM_RISK");
		returnAttributes.add("RISK_UPDATE_DATE");
		returnAttributes.add("AUDIT_OBJECTIVE");
		returnAttributes.add("CATEGORY");
		returnAttributes.add("CERTIFIER_USER");
		returnAttributes.add("CERTIFIER_ROLE");
		returnAttributes.add("ENTITY_DESCRIPTION");
		returnAttributes.add("CATALOG_UPDATE");
		returnAttributes.add("CERTIFIABLE");

		ListBatcher<Long> batcher = new ListBatcher<Long>(entityIds, BATCH_SIZE);
		while (batcher.hasValues()) {
			List<Long> batchOfentityIds = batcher.getValues();
			List<String> batchEntityIdStrings = new ArrayList<String>();
			List<OIMType> batchEntityTypes = new ArrayList<OIMType>();

			// The ID and type lists are built in parallel, so the i-th ID is paired with the i-th
			// type, and every entry carries the same type.
			for (Long batchEntityId : batchOfentityIds) {
				batchEntityIdStrings.add(batchEntityId.toString());
				batchEntityTypes.add(type);
			}

			try {
				catalogs.addAll(getCatalogServiceInternal().getCatalogItemDetailsInBulkInternal(null, batchEntityIdStrings, batchEntityTypes, returnAttributes));
			} catch (CatalogException e) {
				// A failed batch is logged and skipped, so the result can lack those entries. The
				// log message lists all requested IDs, not just the failing batch.
				logger.severe("Unable to retrieve catalogs for " + type.getValue() + "s : " + entityIds + " : " + e);
			}
			// Advancing runs after the catch as well, so a failed batch does not stop the loop
			// from moving on to the next one.
			batcher.next();
		}
		return catalogs;
	}

	public List<Long> getCertifiableAppInstanceIds() {
		final String METHODNAME = "getCertifiableAppInstanceIds";
		logger.fine("Entering: " + METHODNAME);
		List<Long> certifiedAppInstanceIds = new ArrayList<Long>();
		SearchCriteria sc1 = new SearchCriteria("ENTITY_TYPE", "ApplicationInstance", SearchCriteria.Operator.EQUAL);
		SearchCriteria sc2 = new SearchCriteria("CERTIFIABLE", "1", SearchCriteria.Operator.EQUAL);
		SearchCriteria searchCriteria = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);

		try {
			List<Catalog> findCatalogs = null;
			List<String> returnAttributes = new ArrayList<String>();
			returnAttributes.add("CERTIFIABLE");
			returnAttributes.add("ENTITY_DISPLAY_NAME");

			// Requests rows 1 through Integer.MAX_VALUE sorted by CATALOG_ID, so the matches are
			// fetched in a single call rather than paged.
			findCatalogs = getCatalogServiceInternal().findCatalogInternal(searchCriteria, 1, Integer.MAX_VALUE, "CATALOG_ID", null, returnAttributes);

			if (findCatalogs != null) {
				for (Catalog catalog : findCatalogs) {
					logger.fine("Application Instance " + catalog.getEntityDisplayName() + " is certifiable.");
					// The entity key is parsed as a long. A non-numeric key throws
					// NumberFormatException, which the CatalogException handler below does not
					// catch.
					certifiedAppInstanceIds.add(Long.parseLong(catalog.getEntityKey()));
				}
			}
		} catch (CatalogException e) {
			logger.fine("Unable to retrieve catalogs for : " + searchCriteria + " : " + e);
		}

		logger.fine("Exiting: " + METHODNAME);
		return certifiedAppInstanceIds;
	}

	/**
	 * Looks up the catalog service on first use.
	 */
	public CatalogServiceInternal getCatalogServiceInternal() {
		if (catalogServiceInternal == null) {
			catalogServiceInternal = Platform.getService(CatalogServiceInternal.class);
		}
		return catalogServiceInternal;
	}

	public void setCatalogServiceInternal(CatalogServiceInternal catalogServiceInternal) {
		this.catalogServiceInternal = catalogServiceInternal;
	}
}
