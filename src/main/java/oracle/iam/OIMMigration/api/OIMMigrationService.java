package oracle.iam.OIMMigration.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.iam.OIMMigration.vo.MigrationDO;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Moves the plug-ins, jars and resource bundles kept in the database from one installation to
 * another: exports them as files, and imports the files of a package.
 */
public interface OIMMigrationService {

    /**
     * The MigrationDO list describes the files that the export writes under exportLocation.
     */
    List<MigrationDO> exportPlugins(SearchCriteria searchCriteria, String exportLocation);

    List<MigrationDO> exportJars(SearchCriteria searchCriteria, String exportLocation);

    List<MigrationDO> exportResourceBundles(SearchCriteria searchCriteria, String exportLocation);

    /**
     * The import methods take files grouped by name in dataMap, in the form the export produces.
     */
    void importPlugins(HashMap<String, List<MigrationDO>> dataMap);

    void importResourceBundles(HashMap<String, List<MigrationDO>> dataMap);

    void importPackage(HashMap<String, List<MigrationDO>> dataMap);

    /** The names of the files in the package. */
    ArrayList<String> listData(String packageLocation);

    /**
     * The search criteria arrive as a raw map.
     */
    HashMap<String, List<String>> getExportList(HashMap searchCriteriaMap);

    /** Prints the errors met since the last report. */
    void printErrorReport();
}
