package oracle.iam.catalog.scheduledTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.repository.DBRepository;
import oracle.iam.catalog.vo.CatalogEnrichmentData;
import oracle.iam.platform.async.AsyncTask;
import oracle.iam.platform.async.TaskExecutionException;
import oracle.iam.platform.utils.vo.OIMType;

/**
 * Seeding task: stores a batch of the hierarchical data read from an enrichment file, one XML
 * fragment an entitlement, as the hierarchical attribute of the entitlement's catalog item
 * (table CATALOG_HIERARCHICAL_ATTR), under the label of the attribute and the name of the file.
 */
public class SeedingTask extends AsyncTask {

    private static final long serialVersionUID = 1L;

    private final List<CatalogEnrichmentData> catalogEnrichmentDatas;

    private final HashMap<String, Long> entityNameKey;

    private final String sdcLabel;

    private final String fileName;

    public SeedingTask(List<CatalogEnrichmentData> catalogEnrichmentDatas, HashMap<String, Long> entityNameKey,
            String sdcLabel, String fileName) {
        // Copies of the list and map, so the caller's later changes to them do not alter this
        // batch.
        this.catalogEnrichmentDatas = new ArrayList<CatalogEnrichmentData>(catalogEnrichmentDatas);
        this.entityNameKey = new HashMap<String, Long>(entityNameKey);
        this.sdcLabel = sdcLabel;
        this.fileName = fileName;
    }

    /** An entitlement without a catalog item (found by the key given for its name, else by its name) is skipped. */
    @Override
    public void execute() throws TaskExecutionException {
        try {
            for (CatalogEnrichmentData data : catalogEnrichmentDatas) {
                Long key = entityNameKey.get(data.getEntityName());
                // With no key for the name, the item is looked up by name and parent key; only the
                // first row is used, and no row gives null.
                Long catalogId = key != null
                        ? new DBRepository().getCatalogIdForEntityKeyAndType(String.valueOf(key), OIMType.Entitlement)
                        : new DBAccessTemplate().executeQuery("SELECT CATALOG_ID FROM CATALOG WHERE ENTITY_TYPE = ? AND "
                                + "ENTITY_NAME = ? AND PARENT_ENTITY_KEY = ?", new Object[] { OIMType.Entitlement.getValue(),
                                data.getEntityName(), data.getParentKey() },
                                rs -> rs.next() ? Long.valueOf(rs.getLong(1)) : null);
                if (catalogId != null) {
                    // Delete before insert, so the item is left with one row of this label and a
                    // rerun of the task replaces it instead of adding another.
                    new DBAccessTemplate().executeUpdate("DELETE FROM CATALOG_HIERARCHICAL_ATTR WHERE CATALOG_ID = ? AND "
                            + "ATTR_LABEL = ?", new Object[] { catalogId, sdcLabel });
                    new DBAccessTemplate().executeUpdate("INSERT INTO CATALOG_HIERARCHICAL_ATTR (CATALOG_ID, ATTR_LABEL, "
                            + "FILE_NAME, ATTR_DATA) VALUES (?, ?, ?, ?)", new Object[] { catalogId, sdcLabel, fileName,
                            data.getData() });
                }
            }
        } catch (CatalogException e) {
            // The first failure ends the run; the entries after it are not stored.
            throw new TaskExecutionException(e);
        }
    }
}
