/*
 * Moves plugins, jars and custom resource bundles between the operational database and MigrationDO
 * objects, in both directions. Each export turns a SearchCriteria into a WHERE fragment plus an
 * ordered list of bound values and queries a catalog table. It collects the rows into a map keyed
 * by name with a type or version suffix, then fetches each stored BLOB on its own connection and
 * wraps the bytes with a target path. Import flattens a map of lists, sorts the objects by file
 * type, and sends jars and bundles to OIMMigrationUtil inside transactions while plugins go
 * through PlatformService. Most failures are added as EntityErrorDetails to the shared errObject
 * instead of being thrown, and printErrorReport prints that collection and starts a new one.
 */
package oracle.iam.OIMMigration.impl;

import static oracle.iam.OIMMigration.impl.util.OIMMigrationConstants.CRBs;
import static oracle.iam.OIMMigration.impl.util.OIMMigrationConstants.Jars;
import static oracle.iam.OIMMigration.impl.util.OIMMigrationConstants.PluginExtension;
import static oracle.iam.OIMMigration.impl.util.OIMMigrationConstants.Plugins;
import static oracle.iam.OIMMigration.impl.util.OIMMigrationUtil.searchcriteria;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.sql.DataSource;

import oracle.iam.OIMMigration.api.OIMMigrationService;
import oracle.iam.OIMMigration.exception.InvalidSearchOptionException;
import oracle.iam.OIMMigration.impl.util.OIMMigrationConstants;
import oracle.iam.OIMMigration.impl.util.OIMMigrationUtil;
import oracle.iam.OIMMigration.resources.LRB;
import oracle.iam.OIMMigration.vo.EntityErrorDetails;
import oracle.iam.OIMMigration.vo.ErrorObject;
import oracle.iam.OIMMigration.vo.MigrationDO;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platformservice.api.PlatformService;
import oracle.iam.platformservice.exception.PlatformServiceAccessDeniedException;
import oracle.iam.platformservice.vo.JarElement;
import oracle.iam.platformservice.vo.ResourceElement;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.TransactionDefinition;

public class OIMMigrationServiceImpl implements OIMMigrationService {

    /**
     * Error collection shared by every method on this instance: export and import steps append
     * EntityErrorDetails to it as they fail, so it grows across calls until printErrorReport
     * replaces it.
     */
    private ErrorObject errObject = new ErrorObject();

    /**
     * Gives the shared error object an empty list up front, so later additions and
     * printErrorReport have a list to work with from the first call.
     */
    public OIMMigrationServiceImpl() {
        super();
        System.out.println("Initialized");
        this.errObject.setErrorList(new ArrayList<EntityErrorDetails>());
    }

    @Override
    public List<MigrationDO> exportPlugins(SearchCriteria searchCriteria, String exportLocation) {
        __.LOGGER.entering(this.getClass().getName(), "exportPlugins", new Object[] { searchCriteria, exportLocation });
        List<MigrationDO> pluginsList = new ArrayList<MigrationDO>();
        String strSearchCriteria = null;
        List<String> preparedTokenList = new ArrayList<String>();
        try {
            // searchcriteria returns the SQL text for the WHERE clause and fills preparedTokenList
            // with the values for its placeholders, in placeholder order; replacTokenInPS later
            // binds them in that same order.
            strSearchCriteria = searchcriteria(searchCriteria, preparedTokenList);
            __.LOGGER.log(Level.INFO, "Search Criteria " + strSearchCriteria);
        } catch (InvalidSearchOptionException e) {
            this.errObject.setGenericError(LRB.DEFAULT.getString("IAM-9070000"));
            __.LOGGER.log(Level.SEVERE, "IAM-9070000", e);
        }

        HashMap<String, JarElement> jarElementToExport = new HashMap<String, JarElement>();
        String strDBQuery = "SELECT ID , NAME, ZIPID, VERSION  FROM PLUGINS  WHERE   " + strSearchCriteria;

        Connection conn = this.getConnection();
        try {
            PreparedStatement pstmt = conn.prepareStatement(strDBQuery);
            replacTokenInPS(pstmt, preparedTokenList);
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                JarElement elem = new JarElement();
                // The Plugins constant as type is what makes iterateJars send this element to
                // downloadPlugin instead of downloadJars.
                elem.type = Plugins;

                // Example: row ID "P1", VERSION "2" gives exportLocation + importPackage + Plugins
                // + "/2/P1" + PluginExtension.
                elem.path =
                        exportLocation + OIMMigrationConstants.importPackage + Plugins + "/" + rs.getString("VERSION") + "/" +
                        rs.getString("ID") + PluginExtension;
                // Key joins ID and VERSION with ",version:", e.g. "P1,version:2", which
                // downloadPlugin splits back into the two bind values; a second row with the same
                // ID and version replaces the first in the HashMap.
                jarElementToExport.put(rs.getString("ID") + ",version:" + rs.getString("VERSION"), elem);
            }
            rs.close();
        } catch (SQLException e) {
            __.LOGGER.log(Level.SEVERE, "IAM-9070001", e);
            EntityErrorDetails er = new EntityErrorDetails();
            er.setEntity(Plugins);
            er.setException(e.getMessage());
            this.errObject.addErrorDetails(er);
        } finally {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Runs after the finally block, so downloads happen even when the query failed; in that
        // case the map is empty and an empty list is returned.
        pluginsList = iterateJars(exportLocation, jarElementToExport);
        return pluginsList;
    }

    @Override
    public List<MigrationDO> exportJars(SearchCriteria searchCriteria, String exportLocation) {
        String strSearchCriteria = null;
        __.LOGGER.entering(this.getClass().getName(), "exportJars", new Object[] { searchCriteria, exportLocation });

        List<String> preparedTokenList = new ArrayList<String>();
        List<MigrationDO> jarsList = new ArrayList<MigrationDO>();
        try {
            strSearchCriteria = searchcriteria(searchCriteria, preparedTokenList);
            __.LOGGER.log(Level.INFO, "Search Criteria " + strSearchCriteria);
        } catch (InvalidSearchOptionException e) {
            __.LOGGER.log(Level.SEVERE, "IAM-9070000", e);
            EntityErrorDetails er = new EntityErrorDetails();
            er.setEntity("Searching Data");
            er.setException(e.getMessage());
            this.errObject.addErrorDetails(er);
        }
        String strDBQuery = "SELECT OJ_ID  , OJ_TYPE , OJ_NAME FROM OIMHOME_JARS WHERE " + strSearchCriteria;
        Connection conn = null;

        HashMap<String, JarElement> jarElementToExport = new HashMap<String, JarElement>();
        try {
            conn = this.getConnection();
            PreparedStatement pstmt = conn.prepareStatement(strDBQuery);
            replacTokenInPS(pstmt, preparedTokenList);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                JarElement elem = new JarElement();
                // Type comes from the OJ_TYPE column; iterateJars compares it with the Plugins
                // constant, and every other value is routed to downloadJars.
                elem.type = rs.getString("OJ_TYPE");

                // Example: OJ_TYPE "T" and OJ_NAME "a.jar" give exportLocation + importPackage +
                // Jars + "/T/a.jar".
                elem.path =
                        exportLocation + OIMMigrationConstants.importPackage + OIMMigrationConstants.Jars + "/" +
                        rs.getString("OJ_TYPE") + "/" + rs.getString("OJ_NAME");
                // Key "a.jar,type:T" for the example above; downloadJars splits on ",type:" to get
                // the name and type back for its lookup.
                jarElementToExport.put(rs.getString("OJ_NAME") + ",type:" + rs.getString("OJ_TYPE"), elem);
            }
            rs.close();
        } catch (SQLException e) {
            __.LOGGER.log(Level.SEVERE, "IAM-9070002", e);
            e.printStackTrace();
            EntityErrorDetails er = new EntityErrorDetails();
            er.setEntity(Jars);
            er.setException(e.getMessage());
            this.errObject.addErrorDetails(er);
        } finally {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        jarsList = iterateJars(exportLocation, jarElementToExport);
        return jarsList;
    }

    /**
     * Walks the map in HashMap key order, so the result order does not follow the query order. It
     * picks the download routine by the element's type and passes the element path along as the
     * output folder of the MigrationDO. Any exception from one element is logged and recorded, and
     * the loop moves on to the next key. A null returned by downloadJars, when no row matches, is
     * added to the list as is.
     */
    private List<MigrationDO> iterateJars(String outputFolder, HashMap<String, JarElement> jarElementToExport) {
        __.LOGGER.entering(this.getClass().getName(), "iterateJars", new Object[] { outputFolder, jarElementToExport });
        List<MigrationDO> jarsList = new ArrayList<MigrationDO>();
        MigrationDO jar = null;
        for (String jarName : jarElementToExport.keySet()) {
            JarElement jarElem = jarElementToExport.get(jarName);
            try {

                if (jarElem.getType().equals(Plugins)) {
                    jar = downloadPlugin(jarElementToExport.get(jarName).getPath(), jarName);
                } else {
                    jar = downloadJars(jarElementToExport.get(jarName).getPath(), jarName);
                }
                jarsList.add(jar);
            } catch (Exception e) {
                __.LOGGER.log(Level.SEVERE, "IAM-9070004", e);
                e.printStackTrace();
                EntityErrorDetails er = new EntityErrorDetails();
                er.setEntity("Searching Data");
                er.setException(e.getMessage());
                this.errObject.addErrorDetails(er);
            }
        }
        return jarsList;
    }

    /**
     * Fetches one jar BLOB from OIMHOME_JARS by name and type and wraps it in a MigrationDO with
     * the Jars file type. It uses its own connection, closed in finally. SQL errors are recorded
     * and swallowed, and null is returned both then and when no row matches.
     */
    private MigrationDO downloadJars(String outputFolder, String jarName) {
        __.LOGGER.entering(this.getClass().getName(), "downloadJars", new Object[] { outputFolder, jarName });
        String sqlText = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        Blob image = null;
        int totbytesWritten = 0;
        Connection conn = null;
        conn = this.getConnection();

        MigrationDO file = null;

        // The key from exportJars, e.g. "a.jar,type:T", splits into ["a.jar", "T"]; the second
        // part is the OJ_TYPE value, even though it is held in a variable named for a version.
        String[] jarNameAndVersion = jarName.split(",type:");
        jarName = jarNameAndVersion[0];

        String jarVersion = jarNameAndVersion[1];
        try {
            // FOR UPDATE locks the selected row on this connection until its transaction ends or
            // the connection is closed.
            sqlText = "SELECT OJ_JAR FROM   OIMHOME_JARS  WHERE  OJ_NAME= ? AND OJ_TYPE= ? FOR UPDATE";
            pstmt = conn.prepareStatement(sqlText);
            pstmt.setString(1, jarName);
            pstmt.setString(2, jarVersion);
            rset = pstmt.executeQuery();
            if (rset.next()) {
                image = rset.getBlob("OJ_JAR");
                long blobLength = image.length();

                // The whole BLOB is read into memory with a 1-based start position, and the length
                // is cast to int, so the content has to fit in one byte array.
                file =
                        new MigrationDO(outputFolder, OIMMigrationConstants.Jars, blobLength,
                                        image.getBytes(1, (int)image.length()));

                System.out.println("==========================================================\n" + "  GET METHOD\n" +
                                   "==========================================================\n" +
                                   "Wrote BLOB column data to file .\n" + image.length() + " bytes read.\n" +
                                   image.length() + " bytes written.\n");

                __.LOGGER.log(Level.INFO, "IAM-9070003", new Object[] { totbytesWritten });
            }
            rset.close();
            pstmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
            __.LOGGER.log(Level.SEVERE, "IAM-9070005", e);
            EntityErrorDetails er = new EntityErrorDetails();
            er.setEntity(Jars);
            er.setException(e.getMessage());
            this.errObject.addErrorDetails(er);
        } finally {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Fetches a plugin zip by joining PLUGINS to PLUGIN_ZIP on ZIPID, filtered by plugin ID and
     * version. Unlike downloadJars, it records a SQL failure and then rethrows it. iterateJars
     * then catches it and records a second "Searching Data" entry for the same failure.
     */
    private MigrationDO downloadPlugin(String outputFolder, String jarName) throws IOException, SQLException {
        __.LOGGER.entering(this.getClass().getName(), "downloadPlugin", new Object[] { outputFolder, jarName });
        String sqlText = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        Blob image = null;
        int totbytesWritten = 0;
        Connection conn = null;
        conn = this.getConnection();

        MigrationDO file = null;

        // Example: "P1,version:2" splits into ID "P1" and version "2", bound as the two
        // placeholders of the join query.
        String[] jarNameAndVersion = jarName.split(",version:");
        jarName = jarNameAndVersion[0];

        String jarVersion = jarNameAndVersion[1];
        try {
            sqlText =
                    "select PLUGIN_ZIP.ZIP  AS ZIP from PLUGIN_ZIP , PLUGINS where plugins.ID = ? and plugins.VERSION = ? and PLUGINS.ZIPID = PLUGIN_ZIP.ZIPID";
            stmt = conn.prepareStatement(sqlText);
            stmt.setString(1, jarName);
            stmt.setString(2, jarVersion);
            rset = stmt.executeQuery();
            if (rset.next()) {
                image = rset.getBlob("ZIP");
                long blobLength = image.length();
                // The file type is set to the Plugins constant. On import,
                // loadAllIncomingArtifacts routes by this file type.
                file =
                        new MigrationDO(outputFolder, OIMMigrationConstants.Plugins, image.length(),
                                        image.getBytes(1, (int)image.length()));
                System.out.println("==========================================================\n" + "  GET METHOD\n" +
                                   "==========================================================\n" +
                                   "Wrote BLOB column data to file .\n" + image.length() + " bytes read.\n" +
                                   image.length() + " bytes written.\n");

                __.LOGGER.log(Level.INFO, "IAM-9070003", new Object[] { totbytesWritten });
            }
            rset.close();
            stmt.close();
        } catch (SQLException e) {
            __.LOGGER.log(Level.SEVERE, "IAM-9070005", e);
            e.printStackTrace();
            EntityErrorDetails er = new EntityErrorDetails();
            er.setEntity(Plugins);
            er.setException(e.getMessage());
            this.errObject.addErrorDetails(er);
            throw e;
        } finally {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    @Override
    public void importPlugins(HashMap<String, List<MigrationDO>> dataMap) {

        importPackage(dataMap);
    }

    /**
     * Reads the logged-in user from the context, splits the artifacts into jars, plugins and
     * bundles by case-insensitive file type, and loads the groups in that order. Jars and bundles
     * get the user for the database writes; plugins do not. An artifact whose type matches none of
     * JarsType, Plugins or CRBType is dropped without an error entry.
     */
    private void loadAllIncomingArtifacts(List<MigrationDO> allArtifacts) {
        String loggedInUser =
            (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.HASHKEY.getKey());
        List<MigrationDO> plugins = new ArrayList<MigrationDO>();
        List<MigrationDO> jars = new ArrayList<MigrationDO>();
        List<MigrationDO> resBundles = new ArrayList<MigrationDO>();

        for (MigrationDO obj : allArtifacts) {
            if (obj.getFileType().equalsIgnoreCase(OIMMigrationConstants.JarsType))
                jars.add(obj);
            else if (obj.getFileType().equalsIgnoreCase(OIMMigrationConstants.Plugins)) {
                plugins.add(obj);
            } else if (obj.getFileType().equalsIgnoreCase(OIMMigrationConstants.CRBType)) {
                resBundles.add(obj);
            }

        }
        // Each group is loaded only when non-empty, so an import without jars or bundles never
        // opens a transaction for them.
        if (!jars.isEmpty()) {
            loadJars(jars, loggedInUser);
        }
        if (!plugins.isEmpty()) {
            loadPlugins(plugins);
        }
        if (!resBundles.isEmpty()) {
            loadBundles(resBundles, loggedInUser);
        }
    }

    /**
     * Registers each plugin's bytes through PlatformService, one at a time and outside any
     * transaction here. I/O errors, access-denied errors and any other exception each get a
     * Plugins error entry naming the file, and the loop continues, so one bad plugin does not
     * block the rest.
     */
    private void loadPlugins(List<MigrationDO> plugins) {
        PlatformService service = Platform.getService(PlatformService.class);
        Iterator<MigrationDO> it = plugins.iterator();
        while (it.hasNext()) {
            MigrationDO elem = it.next();
            try {
                service.registerPlugin(elem.getFileContent());
            } catch (IOException e) {
                __.LOGGER.log(Level.SEVERE, "IAM-9070007", elem);
                EntityErrorDetails er = new EntityErrorDetails();
                er.setEntity(Plugins);
                er.setException("Failed to process element " + elem.getFileName() + ". \n Exception details are \n " +
                                e.getMessage());
                this.errObject.addErrorDetails(er);
                e.printStackTrace();
            } catch (PlatformServiceAccessDeniedException e) {
                __.LOGGER.log(Level.SEVERE, "IAM-9070008");
                EntityErrorDetails er = new EntityErrorDetails();
                er.setEntity(Plugins);
                er.setException("Failed to process element " + elem.getFileName() + ". \n Exception details are \n " +
                                e.getMessage());
                this.errObject.addErrorDetails(er);
                e.printStackTrace();
            } catch (Exception e) {
                __.LOGGER.log(Level.SEVERE, "IAM-9070009");
                EntityErrorDetails er = new EntityErrorDetails();
                er.setEntity(Plugins);
                er.setException("Failed to process element " + elem.getFileName() + ". \n Exception details are \n " +
                                e.getMessage());
                this.errObject.addErrorDetails(er);
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes each jar through OIMMigrationUtil.LoadJarToDB inside a transaction, with one
     * connection from the operational data source for the whole batch. The first exception ends
     * the loop, marks the transaction rollback-only and is only logged, not added to errObject.
     */
    private void loadJars(final List<MigrationDO> stList, final String loggedInUser) {
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        // Spring's PROPAGATION_REQUIRED joins a transaction that is already active or starts a new
        // one, so this batch can become part of a caller's transaction.
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {
            public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
                Connection con = null;
                try {
                    con = Platform.getOperationalDS().getConnection();
                    for (MigrationDO jar : stList) {
                        OIMMigrationUtil oimUtil = new OIMMigrationUtil();

                        oimUtil.LoadJarToDB(con, jar.getFileName(), jar.getSubType(), jar.getFileContent(),
                                            loggedInUser);
                    }
                } catch (SQLException sqle) {
                    // Rollback-only tells the manager not to commit when the callback returns; the
                    // exception itself is not rethrown.
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", sqle.getMessage());

                } catch (FileNotFoundException e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", e.getMessage());
                    txStatus.setRollbackOnly();

                } catch (Exception e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070002", e.getMessage());
                    txStatus.setRollbackOnly();
                } finally {
                    try {
                        // A failure while closing is swallowed so it cannot replace the outcome of
                        // the load.
                        if (con != null)
                            con.close();
                    } catch (SQLException sqle) {
                    }
                }
            }
        });
    }

    @Override
    public void importResourceBundles(HashMap<String, List<MigrationDO>> dataMap) {
        importPackage(dataMap);
    }

    /**
     * Same transactional pattern as loadJars, but writes each bundle through
     * LoadResourceBundletoDB with its file name, sub-type, bytes and the user. The first failure
     * stops the loop and marks the whole transaction rollback-only.
     */
    private void loadBundles(final List<MigrationDO> resBundles, final String loggedInUser) {
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {
            public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
                Connection con = null;
                try {
                    con = Platform.getOperationalDS().getConnection();
                    for (MigrationDO resBundle : resBundles) {
                        OIMMigrationUtil oimUtil = new OIMMigrationUtil();

                        oimUtil.LoadResourceBundletoDB(con, resBundle.getFileName(), resBundle.getSubType(),
                                                       resBundle.getFileContent(), loggedInUser);
                    }
                } catch (SQLException sqle) {
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", sqle.getMessage());

                } catch (FileNotFoundException e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", e.getMessage());
                    txStatus.setRollbackOnly();

                } catch (Exception e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070002", e.getMessage());
                    txStatus.setRollbackOnly();
                } finally {
                    try {
                        if (con != null)
                            con.close();
                    } catch (SQLException sqle) {
                    }
                }
            }
        });
    }

    /**
     * Adds one JarElement per directory entry under tempLocation + "/" + jarType, with jarType as
     * its type. Example: entry "a.jar" in "tmp/lib" gives path "tmp/lib/a.jar". The caller's set
     * is filled and returned. When the directory is missing or is not a directory, a Jars error
     * entry is recorded and the set comes back unchanged.
     */
    private Set<JarElement> getJarElements(String tempLocation, String jarType, Set<JarElement> jarElement) {
        __.LOGGER.entering(this.getClass().getName(), "getJarElements",
                            new Object[] { tempLocation, jarType, jarElement });
        File jarDirectory = new File(tempLocation + "/" + jarType);

        if (jarDirectory.exists() && jarDirectory.isDirectory()) {
            String[] elements = jarDirectory.list();

            for (int i = 0; i < elements.length; i++) {
                JarElement elem = new JarElement();
                elem.type = jarType;

                elem.path = tempLocation + "/" + jarType + "/" + elements[i];

                jarElement.add(elem);
            }

        } else {
            EntityErrorDetails er = new EntityErrorDetails();
            er.setEntity(Jars);
            er.setException("Directory " + jarType + " is  not presernt ");
            this.errObject.addErrorDetails(er);
        }
        return jarElement;
    }

    @Override
    public ArrayList<String> listData(String packageLocation) {
        __.LOGGER.entering(this.getClass().getName(), "listData", new Object[] { packageLocation });
        OIMMigrationUtil hmUtil = new OIMMigrationUtil();
        ArrayList<String> alListOfFiles = hmUtil.extractZIP(packageLocation, "", 0);

        return alListOfFiles;
    }

    @Override
    public List<MigrationDO> exportResourceBundles(SearchCriteria searchCriteria, String exportLocation) {
        __.LOGGER.entering(this.getClass().getName(), "exportResourceBundles",
                            new Object[] { searchCriteria, exportLocation });
        List<MigrationDO> crbsList = new ArrayList<MigrationDO>();
        String strSearchCriteria = null;

        List<String> preparedTokenList = new ArrayList<String>();
        try {
            strSearchCriteria = searchcriteria(searchCriteria, preparedTokenList);
        } catch (InvalidSearchOptionException e) {
            this.errObject.setGenericError(LRB.DEFAULT.getString("IAM-9070000"));
            e.printStackTrace();
        }
        String strDBQuery = "SELECT RES_ID, RES_TYPE,RES_NAME,RES_RESOURCE FROM RESOURCES WHERE " + strSearchCriteria;

        Connection conn = null;
        Set<ResourceElement> resElements = new HashSet<ResourceElement>();
        HashMap<String, ResourceElement> resElementToExport = new HashMap<String, ResourceElement>();


        try {
            conn = this.getConnection();
            PreparedStatement pstmt = conn.prepareStatement(strDBQuery);
            replacTokenInPS(pstmt, preparedTokenList);
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                ResourceElement elem = new ResourceElement();

                elem.type = rs.getString("RES_TYPE");

                // Example: RES_TYPE "T" and RES_NAME "b.properties" give exportLocation +
                // importPackage + CRBs + "/T/b.properties".
                elem.path =
                        exportLocation + OIMMigrationConstants.importPackage + OIMMigrationConstants.CRBs + "/" +
                        rs.getString("RES_TYPE") + "/" + rs.getString("RES_NAME");
                resElements.add(elem);
                resElementToExport.put(rs.getString("RES_NAME") + ",type:" + rs.getString("RES_TYPE"), elem);
            }
            rs.close();
        } catch (SQLException e) {
            EntityErrorDetails er = new EntityErrorDetails();
            er.setEntity(Jars);
            er.setException("Failed to export the Jars " + e.getMessage());
            this.errObject.addErrorDetails(er);
            e.printStackTrace();
        } finally {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        crbsList = iterateResourceBundles(exportLocation, resElementToExport);
        return crbsList;
    }

    /**
     * Unlike iterateJars, there is no per-element catch here, because downloadCRB handles its own
     * SQL errors and returns null. That null is added to the list as is, and entries follow
     * HashMap key order.
     */
    private List<MigrationDO> iterateResourceBundles(String outputFolder,
                                                     HashMap<String, ResourceElement> resElementToExport) {
        __.LOGGER.entering(this.getClass().getName(), "iterateResourceBundles",
                            new Object[] { outputFolder, resElementToExport });
        List<MigrationDO> crbsList = new ArrayList<MigrationDO>();
        MigrationDO crb = null;
        for (String resBundleName : resElementToExport.keySet()) {
            crb = downloadCRB(resElementToExport.get(resBundleName).getPath(), resBundleName);
            crbsList.add(crb);
        }
        return crbsList;
    }

    /**
     * Fetches RES_RESOURCE by name and type, split from a key like "b.properties,type:T", and
     * wraps it with the CRBs file type. Unlike downloadJars there is no FOR UPDATE. SQL errors are
     * recorded under CRBs, and null is returned when no row matches.
     */
    private MigrationDO downloadCRB(String outputFolder, String jarName) {
        __.LOGGER.entering(this.getClass().getName(), "downloadCRB", new Object[] { outputFolder, jarName });
        String sqlText = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        Blob image = null;
        int totbytesRead = 0;
        int totbytesWritten = 0;

        Connection conn = null;
        conn = this.getConnection();


        MigrationDO file = null;

        String[] crbNameAndVersion = jarName.split(",type:");
        jarName = crbNameAndVersion[0];

        String crbVersion = crbNameAndVersion[1];
        try {
            sqlText =
                    "SELECT RES_RESOURCE  FROM   RESOURCES  WHERE  RES_NAME= ? AND RES_TYPE= ?";

            stmt = conn.prepareStatement(sqlText);
            stmt.setString(1, jarName);
            stmt.setString(2, crbVersion);
            rset = stmt.executeQuery();
            if (rset.next()) {
                image = rset.getBlob("RES_RESOURCE");
                long blobLength = image.length();
                file =
                        new MigrationDO(outputFolder, OIMMigrationConstants.CRBs, blobLength,
                                        image.getBytes(1, (int)image.length()));
                System.out.println("==========================================================\n" + "  GET METHOD\n" +
                                   "==========================================================\n" +
                                   "Wrote BLOB column data to file .\n" + totbytesRead + " bytes read.\n" +
                                   totbytesWritten + " bytes written.\n");


            }
            rset.close();
            stmt.close();
        } catch (SQLException e) {
            EntityErrorDetails er = new EntityErrorDetails();
            er.setEntity(CRBs);
            er.setException(e.getMessage());
            this.errObject.addErrorDetails(er);
            e.printStackTrace();
        } finally {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Looks up each element in RESOURCES by the file name after the last "/" of its path. Example:
     * ".../T/b.properties" gives "b.properties". Only the first matching row is used, whatever its
     * type. Key-value maps are built from the package copy at tempLocation + CRBs + "/" + type +
     * "/" + name and from the file at tempLocation + "/" + name. Both maps and both paths are
     * passed to createResourceBundle, and the second file is deleted afterwards. One connection is
     * opened and closed per element.
     */
    private void getMergedBundles(String tempLocation, Set<ResourceElement> resourceElements) {
        String resLoc = "";
        String resType = "";
        for (Iterator<ResourceElement> it = resourceElements.iterator(); it.hasNext(); ) {
            ResourceElement elem = it.next();

            resType = elem.getType();
            resLoc = elem.getPath();
            String fileToFind = resLoc.substring(resLoc.lastIndexOf("/") + 1);

            String getResBubdles =
                "SELECT RES_NAME,RES_RESOURCE, RES_TYPE FROM RESOURCES WHERE  RES_NAME= ? ";
            Connection conn = this.getConnection();
            try {
                PreparedStatement stmt = conn.prepareStatement(getResBubdles);
                stmt.setString(1, fileToFind);
                ResultSet rset = stmt.executeQuery();
                if (rset.next()) {
                    downloadCRB(tempLocation + "/" + rset.getString("RES_NAME"), rset.getString("RES_NAME"));

                    OIMMigrationUtil hmUtil = new OIMMigrationUtil();
                    String resourceBundleFileFromDB = tempLocation + "/" + rset.getString("RES_NAME");
                    String resourceBundleFileFromImportPackage =
                        tempLocation + OIMMigrationConstants.CRBs + "/" + rset.getString("RES_TYPE") + "/" +
                        rset.getString("RES_NAME");
                    HashMap resourceNew =
                        hmUtil.createResorceBundleKeyValueMap(resourceBundleFileFromImportPackage);
                    HashMap resourceFromDB = hmUtil.createResorceBundleKeyValueMap(resourceBundleFileFromDB);
                    hmUtil.createResourceBundle(resourceFromDB, resourceNew, resourceBundleFileFromDB,
                                                resourceBundleFileFromImportPackage);
                    File fileToDelete = new File(resourceBundleFileFromDB);
                    fileToDelete.delete();
                }
                rset.close();
                stmt.close();
            } catch (SQLException e) {
                EntityErrorDetails er = new EntityErrorDetails();
                er.setEntity(CRBs);
                er.setException(e.getMessage());
                this.errObject.addErrorDetails(er);
                e.printStackTrace();
            } finally {
                try {
                    conn.close();
                } catch (SQLException e) {
                    // A failure to close is recorded in errObject as well, not only printed,
                    // unlike the close handling in the other methods.
                    EntityErrorDetails er = new EntityErrorDetails();
                    er.setEntity(CRBs);
                    er.setException(e.getMessage());
                    this.errObject.addErrorDetails(er);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirrors getJarElements with ResourceElement: it adds one element per entry under
     * tempLocation + "/" + jarType. A missing directory is printed and recorded under CRBs.
     */
    private Set<ResourceElement> getResElements(String tempLocation, String jarType,
                                                Set<ResourceElement> resourceElements) {
        __.LOGGER.entering(this.getClass().getName(), "getResElements",
                            new Object[] { tempLocation, jarType, resourceElements });
        File jarDirectory = new File(tempLocation + "/" + jarType);

        if (jarDirectory.exists() && jarDirectory.isDirectory()) {
            String[] elements = jarDirectory.list();
            for (int i = 0; i < elements.length; i++) {
                ResourceElement elem = new ResourceElement();
                elem.type = jarType;

                elem.path = tempLocation + "/" + jarType + "/" + elements[i];

                resourceElements.add(elem);
            }

        } else {
            System.out.println("Directory " + jarType + " is  not presernt ");
            EntityErrorDetails er = new EntityErrorDetails();
            er.setEntity(CRBs);
            er.setException("Directory " + jarType + " is  not presernt ");
            this.errObject.addErrorDetails(er);
        }
        return resourceElements;
    }

    /**
     * Borrows a new connection from the operational data source on every call, and each caller
     * closes it. When the data source throws, the error is printed and null is returned.
     */
    private Connection getConnection() {
        __.LOGGER.entering(this.getClass().getName(), "getConnection");
        DataSource ds = Platform.getOperationalDS();
        Connection con = null;
        try {
            con = ds.getConnection();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return con;
    }

    @Override
    public void importPackage(HashMap<String, List<MigrationDO>> dataMap) {
        __.LOGGER.entering(this.getClass().getName(), "importPackage", new Object[] { dataMap });

        List<MigrationDO> allArtifacts = new ArrayList<MigrationDO>();

        Set<String> types = dataMap.keySet();
        for (String type : types) {
            allArtifacts.addAll(dataMap.get(type));
        }

        loadAllIncomingArtifacts(allArtifacts);

    }

    @Override
    public HashMap<String, List<String>> getExportList(HashMap searchCriteriaMap) {
        HashMap<String, List<String>> elementsToExport = new HashMap<String, List<String>>();
        List<String> jarsList = new ArrayList<String>();
        String strSearchCriteria = null;
        SearchCriteria searchCriteria = (SearchCriteria)searchCriteriaMap.get("Jars");
        __.LOGGER.entering(this.getClass().getName(), "getExportList", new Object[] { searchCriteria });

        List<String> preparedTokenList = new ArrayList<String>();
        try {
            strSearchCriteria = searchcriteria(searchCriteria, preparedTokenList);
            __.LOGGER.log(Level.INFO, "Search Criteria " + strSearchCriteria);
        } catch (InvalidSearchOptionException e) {
            __.LOGGER.log(Level.SEVERE, "IAM-9070000", e);
            EntityErrorDetails er = new EntityErrorDetails();
            er.setEntity("Searching Data");
            er.setException(e.getMessage());
            this.errObject.addErrorDetails(er);
        }
        String strDBQuery = "SELECT OJ_ID  , OJ_TYPE , OJ_NAME FROM OIMHOME_JARS WHERE " + strSearchCriteria;
        Connection conn = null;

        try {
            conn = this.getConnection();
            PreparedStatement pstmt = conn.prepareStatement(strDBQuery);
            replacTokenInPS(pstmt, preparedTokenList);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {

                jarsList.add(rs.getString("OJ_NAME"));
            }
            // The key is put only after the loop completes, so when this query fails "Jars" is
            // absent from the result instead of mapped to an empty list.
            elementsToExport.put("Jars", jarsList);
            rs.close();
            rs = null;
        } catch (SQLException e) {
            __.LOGGER.log(Level.SEVERE, "IAM-9070002", e);
            e.printStackTrace();
            EntityErrorDetails er = new EntityErrorDetails();
            er.setEntity(Jars);
            er.setException(e.getMessage());
            this.errObject.addErrorDetails(er);
        }

        searchCriteria = (SearchCriteria)searchCriteriaMap.get("Plugins");
        __.LOGGER.entering(this.getClass().getName(), "getExportList", new Object[] { searchCriteria });

        // A fresh token list keeps the previous criteria's values from being bound into this
        // query's placeholders.
        preparedTokenList = new ArrayList<String>();
        try {
            strSearchCriteria = searchcriteria(searchCriteria, preparedTokenList);
            __.LOGGER.log(Level.INFO, "Search Criteria " + strSearchCriteria);
        } catch (InvalidSearchOptionException e) {
            this.errObject.setGenericError(LRB.DEFAULT.getString("IAM-9070000"));
            __.LOGGER.log(Level.SEVERE, "IAM-9070000", e);
        }

        List<String> pluginsList = new ArrayList<String>();
        // Unlike exportPlugins, VERSION is not selected, so a plugin ID appears once per matching
        // row with no version attached.
        strDBQuery = "SELECT ID , NAME, ZIPID  FROM PLUGINS  WHERE   " + strSearchCriteria;

        try {
            PreparedStatement pstmt = conn.prepareStatement(strDBQuery);
            replacTokenInPS(pstmt, preparedTokenList);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                pluginsList.add(rs.getString("ID"));
            }
            elementsToExport.put("Plugins", pluginsList);
            rs.close();
            rs = null;
        } catch (SQLException e) {
            __.LOGGER.log(Level.SEVERE, "IAM-9070001", e);
            EntityErrorDetails er = new EntityErrorDetails();
            er.setEntity(Plugins);
            er.setException(e.getMessage());
            this.errObject.addErrorDetails(er);
        }

        // The bundle names gathered here go under the "CustomResourceBundles" key, and a failed
        // query leaves that key out.
        searchCriteria = (SearchCriteria)searchCriteriaMap.get("CustomResourceBundles");
        __.LOGGER.entering(this.getClass().getName(), "getExportList", new Object[] { searchCriteria });

        preparedTokenList = new ArrayList<String>();
        try {
            strSearchCriteria = searchcriteria(searchCriteria, preparedTokenList);
        } catch (InvalidSearchOptionException e) {
            this.errObject.setGenericError(LRB.DEFAULT.getString("IAM-9070000"));
            e.printStackTrace();
        }
        strDBQuery = "SELECT RES_ID, RES_TYPE,RES_NAME,RES_RESOURCE FROM RESOURCES WHERE " + strSearchCriteria;

        List<String> crbList = new ArrayList<String>();


        try {
            PreparedStatement pstmt = conn.prepareStatement(strDBQuery);
            replacTokenInPS(pstmt, preparedTokenList);
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                crbList.add(rs.getString("RES_NAME"));
            }
            elementsToExport.put("CustomResourceBundles", crbList);
            rs.close();
        } catch (SQLException e) {
            EntityErrorDetails er = new EntityErrorDetails();
            er.setEntity(Jars);
            er.setException("Failed to export the Jars " + e.getMessage());
            this.errObject.addErrorDetails(er);
            e.printStackTrace();
        } finally {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return elementsToExport;
    }

    @Override
    public void printErrorReport() {
        if (this.errObject != null && this.errObject.getErrorList() != null) {
            System.out.println(this.errObject.getErrorList().toString());
        }
        this.errObject = new ErrorObject();
    }

    /**
     * Binds each token as a string at parameter index i + 1, in list order; example: tokens ["x",
     * "y"] fill placeholders 1 and 2. The list order must match the placeholder order in the text
     * produced by searchcriteria. A SQL error while binding is printed and not rethrown.
     */
    private void replacTokenInPS(PreparedStatement query, List<String> tokenList) {
        try {
            for (int i = 0; i < tokenList.size(); i++) {
                query.setString((i + 1), tokenList.get(i));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
