/*
 * Upgrades the reconciliation profiles of the resource objects listed in the obj table as one step
 * of a standalone upgrade run. doUpgrade checks and prefixes the JDBC and MDS connection strings
 * from the property map, writes and imports the profile schema into MDS, then calls upgrade.
 * upgrade registers connection details, drops existing RDX indexes, and for each resource object
 * asks ReconConfigService to configure and then read back its profile. Each outcome goes into a
 * ReconReportVO, and the rows are compiled into one report at the end. examine always returns
 * true, and the two report hooks do nothing.
 */
package oracle.iam.oimupgrade.standalone.feature.recon;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.iam.oimupgrade.exceptions.OIMUpgradeException;
import oracle.iam.oimupgrade.mdstransferlisteners.util.CommonUtil;
import oracle.iam.oimupgrade.standalone.OIMUpgradable;
import oracle.iam.oimupgrade.standalone.utils.UpgradeUtil;
import oracle.iam.oimupgrade.standalone.utils.WriteLog;
import oracle.iam.platform.Platform;
import oracle.iam.reconciliation.api.ReconConfigService;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.exception.ConfigNotFoundException;

/**
 * Upgrades the reconciliation profiles of all resource objects.
 *
 */
public class ReconUpgrade implements OIMUpgradable {
    private static final String JDBC_THIN = "jdbc:oracle:thin:@";

    @Override
    public void doUpgrade(
            java.sql.Connection connection,
            Map<String, String> map, Logger logger)
                    throws OIMUpgradeException {
        try {
            // A map that is not a HashMap makes this cast throw; that is caught below and rethrown
            // as OIMUpgradeException. The stored map is later handed to the report handler.
            this.upgradePropertiesMap = (HashMap<String, String>) map;
            String jdbcConn =map.get("jdbcURL");
            String mdsConn = map.get("MDSConnectionString");
            // Both strings are required; a missing one aborts before any schema or database work.
            if( jdbcConn == null || mdsConn == null){
                throw new OIMUpgradeException("Incorrect connection string.");
            }
            if(!jdbcConn.startsWith(JDBC_THIN))
            {
                jdbcConn= JDBC_THIN+jdbcConn;
            }
            if(!mdsConn.startsWith(JDBC_THIN))
            {
                mdsConn = JDBC_THIN+mdsConn;
            }
            // Errors while writing or importing the schema are only printed, so the profile
            // upgrade still runs without it.
            try{
                CommonUtil cu = new CommonUtil();
                // Copies schema/profile.xsd from the classpath into importDir under
                // md2/file/recon; the path given to importMDS below mirrors that directory.
                cu.writeToFileSystemFromClassPath( "schema/profile.xsd", map.get("importDir"), "md2/file/recon");
                UpgradeUtil upgradeUtil = new UpgradeUtil((HashMap<String, String>)map, logger);
                upgradeUtil.importMDS("/file/recon/profile.xsd");

            }
            catch(Exception e){
                e.printStackTrace();
            }
            this.upgrade(connection, map.get("OIMSchemaOwner"), map.get("OIMSchemaPassword"),
                    jdbcConn,map.get("MDSSchemaOwner"),
                    map.get("MDSSchemaPassword"), mdsConn , logger);
        }
        catch (Throwable e)
        {
            // Any Throwable, including the connection-string error above, is logged and wrapped so
            // the caller sees one exception type.
            WriteLog.write(logger, e);
            throw new OIMUpgradeException(e);
        }
    }

    /**
     * Filled by getAllResourceObjects with name-to-key pairs and recreated on each upgrade call;
     * nothing else in this class reads it.
     */
    private HashMap<String, String> objectNameKeyMap = null;
    private HashMap<String, String> upgradePropertiesMap = null;


    private void upgrade(Connection connection,
                         String oimUserName, String oimPassword,
                         String oimConnectionUrl, String mdsUserName,
                         String mdsPassword, String mdsConnectionURL,
                         Logger logger) throws Exception {
        List<ReconReportVO> reconObjects = new ArrayList<ReconReportVO>();

        objectNameKeyMap = new HashMap<String, String>();
        // Connection details are registered before the service lookup and before any profile is
        // configured.
        DBConnectInfo.opDBConnetInfo(oimUserName, oimPassword, oimConnectionUrl);
        DBConnectInfo.mdsConnetInfo(mdsUserName, mdsPassword, mdsConnectionURL);
        ToplinkSessionProvider.setConnectInfo(oimUserName, oimPassword, oimConnectionUrl);
        ReconConfigService config = Platform.getService(ReconConfigService.class);
        List<String> resourceObjectList = getAllResourceObjects(connection);

        // Runs before any profile is configured; its own failures are logged, not thrown, so the
        // loop always runs.
        dropAllReconIndexes(logger);
        for (String resourceObj : resourceObjectList){
            ReconReportVO reportVO = new ReconReportVO();
            Profile profile = null;
            reportVO.setObjectName(resourceObj);
            reconObjects.add(reportVO);

            // Configure and read-back use separate try blocks, so an object whose configureProfile
            // failed still gets its profile details read for the report.
            try {
                config.configureProfile(resourceObj);
                reportVO.setSuccessful(true);
            } catch(Exception e) {
                reportVO.setFailure(e);
            }

            try {
                profile = config.getProfile(resourceObj);
                populateReportVO(reportVO, profile);
            }
            catch (ConfigNotFoundException e) {
                // The exception carries the invalid profile, which still fills the name, type and
                // staging table before the failure is recorded.
                populateReportVO(reportVO, e.getInvalidProfile());
                reportVO.setFailure(e);
            }

            catch (Exception e) {
                reportVO.setFailure(e);
            }
        }
        // The report is compiled once, after every object has been processed in the order the obj
        // query returned them.
        ReconUpgradeReport recoReportHandler = new ReconUpgradeReport(logger,this.upgradePropertiesMap);
        recoReportHandler.compileReport(reconObjects);
    }

    private void dropAllReconIndexes(Logger logger) {

        Connection con = null;
        Statement stmt = null;
        Statement stmt1 = null;
        ResultSet rs = null;
        try {
            con = Platform.getNonXADataSource().getConnection();
            stmt = con.createStatement();
            stmt1 = con.createStatement();
            // Matches RDX-prefixed indexes on USR, ACT, or tables starting RA_ or UD_. ESCAPE '/'
            // makes the underscore literal, so RA_USERS matches but RAXUSERS does not.
            rs = stmt.executeQuery("select INDEX_NAME from USER_INDEXES where " +
                                   "INDEX_NAME like 'RDX%' and (TABLE_NAME = 'USR' " +
                                   "or TABLE_NAME like 'RA/_%' ESCAPE '/' " +
                                   "or TABLE_NAME like 'UD/_%' ESCAPE '/' " +
                                   "or TABLE_NAME='ACT')");

            while (rs.next()) {
                StringBuilder sql = new StringBuilder(0);
                String indexName = rs.getString("INDEX_NAME");
                sql.append("Drop Index ").append(indexName);
                // Each drop has its own try, so a failing index is logged at INFO and the rest are
                // still dropped.
                try {
                    stmt1.execute(sql.toString());
                } catch (Exception e) {
                    WriteLog.writeMessage(logger, ODLLevel.INFO, "Failed to drop index : "
                                          + indexName + " using query: " + sql.toString());
                }
            }
        } catch (Exception e) {
            WriteLog.write(logger, e);
        } finally {
            // Each resource is closed in its own try, so a failing close does not skip the ones
            // after it.
            if (null != rs)
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            if (null != stmt)
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
            if (null != stmt1)
                try {
                    stmt1.close();
                } catch (SQLException e) {
                }
            if (null != con)
                try {
                    con.close();
                } catch (SQLException e) {
                }
        }
    }


    private void populateReportVO(ReconReportVO reportVO, Profile profile) {
        // A null profile leaves the report row with only its object name and status.
        if (null == profile)
            return;

        reportVO.setProfileName(profile.getName());
        // A null resource type or form throws NullPointerException here; from the first call in
        // upgrade, the generic catch records it as the object's failure.
        reportVO.setResourceType(profile.getResourceType().toString());
        String stagingTableName = profile.getForm().getStagingTableName();
        String stagingEntityDefName = "";
        if(null != stagingTableName){
            // A staging table RA_FOO gives the entity definition name RA_FOO.xml; without a table,
            // that name is left blank.
            stagingEntityDefName = stagingTableName + ".xml";
        }
        reportVO.setStagingTableName(stagingTableName);
        reportVO.setStagingEntityDefName(stagingEntityDefName);
    }

    /**
     * Load all resource objects which confirm these statements
     * 1. obj_name is not equal to "Xellerate Organization"
     * 2. obj_name is not equal to "Installation"
     * @return list of resource objects
     * @throws SQLException
     */
    private List<String> getAllResourceObjects(Connection connection)
    throws SQLException {

        List<String> resourceObjectList = new ArrayList<String>();
        Statement stmt = null;
        ResultSet objectSet = null;

        try {
            stmt = connection.createStatement();
            // Excludes the two objects named in the query; with no ORDER BY, rows come back in
            // whatever order the database returns.
            String query="select obj_name"
                        + " ,obj_key" +
                         " from obj where obj_name not in ('Xellerate Organization','Installation')";
            objectSet = stmt.executeQuery(query);
            String resObjName="";
            String objectKey="";
            while(objectSet.next()){
                // Names and keys are trimmed before use. A duplicate name would be added to the
                // list twice but keep only the last key in the map.
                resObjName = objectSet.getString("obj_name").trim();
                objectKey = objectSet.getString("obj_key").trim();
                if(null != objectKey && null != resObjName){
                    resourceObjectList.add(resObjName.toString());
                    objectNameKeyMap.put(resObjName, objectKey);
                }
            }
        } finally {
            // Only the result set and statement are closed here; the connection stays with the
            // caller.
            if(null != objectSet) try{objectSet.close();}catch(Exception ex){}
            if(null!= stmt) try{stmt.close();}catch(Exception ex){}
        }
        return resourceObjectList;
    }

    /**
     * @see oracle.iam.oimupgrade.standalone.OIMUpgradable#examine(java.sql.Connection, java.util.Map, java.util.logging.Logger)
     */
    @Override
    public boolean examine(Connection connection, Map<String, String> map,
                           Logger logger) {
        // Always reports readiness, so this step is never blocked by a precondition check.
        return true;
    }

    /**
     * @see oracle.iam.oimupgrade.standalone.OIMUpgradable#postUpgradeReport(java.sql.Connection, java.util.Map, java.util.logging.Logger)
     */
    @Override
    public void postUpgradeReport(Connection connection, Map<String, String> map,
                                  Logger logger) {
    }

    /**
     * @see oracle.iam.oimupgrade.standalone.OIMUpgradable#preUpgradeReport(java.sql.Connection, java.util.Map, java.util.logging.Logger)
     */
    @Override
    public void preUpgradeReport(Connection connection, Map<String, String> map,
                                 Logger logger) {
    }
}
