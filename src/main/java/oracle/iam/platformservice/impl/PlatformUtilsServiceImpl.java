/*
 * Moves jar files and .properties resource bundles between the local file system and two database
 * tables, OIMHOME_JARS and RESOURCES, and flushes or probes a shared cache. Each public bulk
 * method runs a callback through the platform transaction manager with REQUIRED propagation. The
 * callback opens one connection, hands each element of the set to a per-item helper, marks the
 * transaction rollback-only and wraps the failure in PlatformServiceException when a helper
 * throws, and closes the connection in finally. Rows are keyed by type plus bare file name, and an
 * upload whose insert hits an integrity constraint falls back to an update. Jar uploads, deletes
 * and updates finish by destroying and re-fetching tcADPClassLoader.
 */
package oracle.iam.platformservice.impl;

import com.thortech.xl.dataobj.tcADPClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platformservice.api.PlatformUtilsService;
import oracle.iam.platformservice.exception.InvalidCacheCategoryException;
import oracle.iam.platformservice.exception.PlatformServiceException;
import oracle.iam.platformservice.resources.LRB;
import oracle.iam.platformservice.vo.JarElement;
import oracle.iam.platformservice.vo.ResourceElement;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * Holds no instance fields, only static SQL constants, so every call works on its own connection
 * and shares no state with other calls on the same object.
 */
public class PlatformUtilsServiceImpl implements PlatformUtilsService {

    /**
     * Platform Operations: 
     * [1] Reload the java cache
     * [2] Reload jars into application classloader 
     * [3] Upload and download properties files
     */

    /** String constants */
    private static final String FILE_SEPARATOR = File.separator;

    /** Query Constants */
    private static final String UPDATE_JAR = 
        "update OIMHOME_JARS set oj_jar=?,updated_on=?,updated_by=? where oj_name=? and oj_type=?";

    /**
     * The row id comes from OIMHOME_JARS_SEQ, so callers bind only name, type, blob, creation date
     * and creator, in that order; the updated_* columns are left for UPDATE_JAR.
     */
    private static final String INSERT_JAR =
        "insert into OIMHOME_JARS(oj_id,oj_name,oj_type,oj_jar,created_on,created_by) values(OIMHOME_JARS_SEQ.NEXTVAL,?,?,?,?,?)";

    /**
     * Binds type first and name second, the reverse of UPDATE_JAR's where clause, so
     * downloadJarFromDB sets parameter 1 to the type.
     */
    private static final String DOWNLOAD_JAR =
        "select oj_jar from OIMHOME_JARS where oj_type=? and oj_name=?";

    /**
     * Removes every row matching type and name; deleteJarFromDB reads the affected-row count to
     * detect a missing jar.
     */
    private static final String DELETE_JAR =
        "delete from OIMHOME_JARS where oj_type=? and oj_name=?";
    
    /**
     * Same shape as INSERT_JAR but for RESOURCES, with the id drawn from RESOURCES_SEQ.
     */
    private static final String INSERT_RESOURCE = 
        "insert into RESOURCES(res_id,res_name,res_type,res_resource,created_on,created_by) values(RESOURCES_SEQ.NEXTVAL,?,?,?,?,?)";
    
    /**
     * Parameters are blob, date and user, then name and type in the where clause, matching the
     * order UpdateResourceBundles binds them.
     */
    private static final String UPDATE_RESOURCE = 
        "update RESOURCES set res_resource=?,updated_on=?,updated_by=? where res_name=? and res_type=?";

    /**
     * Type is parameter 1 and name parameter 2, as downloadResourceFromDB binds them.
     */
    private static final String DOWNLOAD_RESOURCE =
        "select res_resource from RESOURCES where res_type=? and res_name=?";

    /**
     * Deletes by type and name; the affected-row count decides whether the bundle counts as found.
     */
    private static final String DELETE_RESOURCE =
        "delete from RESOURCES where res_type=? and res_name=?";

    /**
     * Takes type then name, the order checkObjectExistsInDB binds for any query passed to it; a
     * result above zero means the jar is already stored.
     */
    private static final String COUNT_JARS =
        "select count(oj_id) from OIMHOME_JARS where oj_type=? and oj_name=?";
    
    /**
     * Same parameter order as COUNT_JARS, so checkObjectExistsInDB can run either query unchanged.
     */
    private static final String COUNT_RESOURCES =
        "select count(res_id) from RESOURCES where res_type=? and res_name=?";

    /**
     * {@inheritDoc}
     */
    @Override
    public void uploadJars(final Set<JarElement> jarElements) throws PlatformServiceException {

        // Propagation is set on the manager before each execution; REQUIRED joins an active
        // transaction or starts a new one.
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {

            // Runs inside the transaction; any exception thrown here leaves the callback after the
            // rollback flag is set.
            public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
                Connection con = null;
                // Initialized outside the loop and reassigned per element.
                String jarLoc = "";
                String jarType = "";
                try {
                    // One connection serves the whole batch and is closed in the finally block
                    // whatever the outcome.
                    con = Platform.getOperationalDS().getConnection();
                    for (Iterator<JarElement> it = jarElements.iterator(); it.hasNext(); ) {
                        JarElement elem = it.next();
                        jarType = elem.getType();
                        jarLoc = elem.getPath();
                        // checkObjectExistsInDB throws FileNotFoundException for a missing path,
                        // which aborts the whole batch; a jar already stored under the same type
                        // and file name is skipped here, so replacing its bytes needs updateJars.
                        if (checkObjectExistsInDB(con, jarType, jarLoc, COUNT_JARS) == false) {
                            LoadJarToDB(con, jarType, jarLoc);
                        }
                    }
                    // Reached only when every element was handled without an exception; any
                    // failure jumps to a catch block and the class loader is left untouched.
                    tcADPClassLoader.destroyClassLoader();
                    tcADPClassLoader.getClassLoader();
                } catch (SQLException sqle) {
                    // Rolls back on SQL errors before logging; the exception is then wrapped so
                    // callers see only PlatformServiceException.
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", new Object[] { sqle.getMessage() });
                    __.LOGGER.log(Level.SEVERE, "IAM-1070046", sqle);
                    throw new PlatformServiceException(sqle);
                } catch (FileNotFoundException e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", new Object[] { e.getMessage() });
                    __.LOGGER.log(Level.SEVERE, "IAM-1070046", e);
                    txStatus.setRollbackOnly();
                    throw new PlatformServiceException(e);
                } catch (Exception e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070002", new Object[] { e.getMessage() });
                    __.LOGGER.log(Level.SEVERE, "IAM-1070046", e);
                    txStatus.setRollbackOnly();
                    throw new PlatformServiceException(e);
                } finally {
                    // Errors while closing the connection are swallowed so they cannot hide the
                    // exception already being thrown.
                    try {
                        if (con != null)
                            con.close();
                    } catch (SQLException e) {
                    }
                }
            }
        });
    }

    /**
     * Overwrites the stored bytes of an existing jar row with the current contents of the file at
     * jarLoc, matching the row by file name and type. Returns true once executeUpdate has run,
     * whatever the number of rows it touched, and false when con is null or a SQL or I/O error
     * occurs; those errors are logged and not rethrown.
     */
    private boolean UpdateJars(Connection con, String jarType, String jarLoc) {

        PreparedStatement pstmt = null;
        boolean updateJar = false;
        File f = null;
        FileInputStream fileinputstream = null;

        try {

            // A null connection skips all work and the method returns false without opening the
            // file.
            if (con != null) {
                f = new File(jarLoc);
                String jarName = f.getName();
                fileinputstream = new FileInputStream(f);
                // The buffer size comes from available() and a single read call fills it; for an
                // empty file byteCount is 0, which is logged and a zero-length blob is still
                // written.
                int byteCount = fileinputstream.available();

                if (byteCount == 0) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070004", byteCount);
                }

                byte[] jarBytes = null;
                jarBytes = new byte[byteCount];
                fileinputstream.read(jarBytes);

                // The updater id is taken from the KEY user preference and parsed as an int; a
                // non-numeric value raises NumberFormatException, which none of the catches here
                // handle, so it reaches the caller.
                String loggedinUserKey = (String) ContextManager
                    .getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

                int updatedBy = Integer.parseInt(loggedinUserKey);
                // Current time in milliseconds becomes a java.sql.Date for the updated_on column.
                java.lang.Long start = new java.util.Date().getTime();
                java.sql.Date updatedOn = new java.sql.Date(start);

                pstmt = con.prepareStatement(UPDATE_JAR);

                // Binding order follows UPDATE_JAR: bytes, date, user, then name and type for the
                // where clause.
                pstmt.setBytes(1, jarBytes);
                pstmt.setDate(2, updatedOn);
                pstmt.setInt(3, updatedBy);
                pstmt.setString(4, jarName);
                pstmt.setString(5, jarType);
                pstmt.executeUpdate();
                // Set whether or not a row matched, so a jar with no stored row still reports
                // success.
                updateJar = true;
            }
        }

        catch (SQLException e) {
            __.LOGGER.log(Level.SEVERE, "IAM-1070002", new Object[] { e.getMessage() });
            __.LOGGER.log(Level.SEVERE, "IAM-1070047", e);
        } catch (FileNotFoundException e) {
            __.LOGGER.log(Level.SEVERE, "IAM-1070002", new Object[] { e.getMessage() });
            __.LOGGER.log(Level.SEVERE, "IAM-1070047", e);
        } catch (IOException e) {
            __.LOGGER.log(Level.SEVERE, "IAM-1070002", new Object[] { e.getMessage() });
            __.LOGGER.log(Level.SEVERE, "IAM-1070047", e);
        } finally {
            // Closes only the input stream; close failures are logged and do not change the return
            // value.
            if (fileinputstream != null)
                try {
                    fileinputstream.close();
                } catch (IOException e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070002", new Object[] { e.getMessage() });
                    __.LOGGER.log(Level.SEVERE, "IAM-1070047", e);
                }

        }

        return updateJar;
    }

    /**
     * Inserts the jar at jarLoc into OIMHOME_JARS under its bare file name, for example
     * /tmp/lib/a.jar with type X is stored as a.jar with type X. When the insert violates an
     * integrity constraint it retries as an update through UpdateJars on the same connection and
     * only logs the outcome; other SQL and I/O errors are rethrown to the transaction callback.
     */
    public void LoadJarToDB(Connection con, String jarType, String jarLoc) throws Exception {

        PreparedStatement pstmt = null;
        File f = null;
        FileInputStream fileinputstream = null;

        try {
            f = new File(jarLoc);
            // Checks existence before opening so a missing file produces a logged entry and a
            // FileNotFoundException naming the path.
            if (!f.exists()) {
                __.LOGGER.log(Level.SEVERE, "IAM-1070005", new Object[] { jarLoc });
                throw new FileNotFoundException(jarLoc + " is not found");
            }
            String jarName = f.getName();
            fileinputstream = new FileInputStream(f);

            // Same sizing as UpdateJars: the file length is taken from available() and one read
            // fills the buffer.
            int byteCount = fileinputstream.available();
            if (byteCount == 0) {
                __.LOGGER.log(Level.SEVERE, "IAM-1070004", new Object[] { byteCount });
            }

            byte[] jarBytes = null;
            jarBytes = new byte[byteCount];
            fileinputstream.read(jarBytes);
           
            // The creator id comes from the HASHKEY preference, while UpdateJars reads the KEY
            // preference for the updater.
            String loggedinUserKey = (String) ContextManager
                    .getUserPreference(ContextManager.USERDETAILS.HASHKEY.getKey());

            int createdBy = Integer.parseInt(loggedinUserKey);
            java.lang.Long start = new java.util.Date().getTime();
            java.sql.Date createdOn = new java.sql.Date(start);

            pstmt = con.prepareStatement(INSERT_JAR);

            pstmt.setString(1, jarName);
            pstmt.setString(2, jarType);
            pstmt.setBytes(3, jarBytes);
            pstmt.setDate(4, createdOn);
            pstmt.setInt(5, createdBy);
            // A duplicate name and type surfaces here as SQLIntegrityConstraintViolationException,
            // caught below before the general SQLException handler.
            pstmt.executeUpdate();
            __.LOGGER.log(Level.INFO, "IAM-1070012", new Object[] { jarName });
        }

        catch (SQLIntegrityConstraintViolationException e) {

            // From here the duplicate is treated as a replace: the insert failure is logged as a
            // warning and never rethrown, so the batch continues.
            __.LOGGER.log(Level.WARNING, "IAM-1070006", new Object[] { jarLoc });
            __.LOGGER.log(Level.WARNING, "IAM-1070043", new Object[] { jarLoc });
            // Reopens and rereads the file inside UpdateJars; a false result only changes which
            // entry is logged.
            boolean response = UpdateJars(con, jarType, jarLoc);
            if (response == true) {
               __.LOGGER.log(Level.INFO, "IAM-1070007", new Object[] { jarLoc });
            } else
               __.LOGGER.log(Level.WARNING, "IAM-1070008", new Object[] { jarLoc });
        } catch (SQLException e) {
            // Rethrown unchanged so the callback's own catch blocks decide on rollback and
            // wrapping.
            throw e;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            // Closes the file stream on every path, including the update fallback, and logs close
            // failures instead of throwing.
            if (fileinputstream != null)
                try {
                    fileinputstream.close();
                } catch (IOException e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070002", new Object[] { e.getMessage() });
                    __.LOGGER.log(Level.SEVERE, "IAM-1070048", e);
                }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void downloadJars(final Set<JarElement> jarElements) throws PlatformServiceException {

        // Same transaction setup as uploadJars; the download itself writes files, which a rollback
        // does not undo.
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {

            public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
                Connection con = null;
                String jarName = "";
                String jarLoc = "";
                String jarType = "";

                try {
                    con = Platform.getOperationalDS().getConnection();
                    // Each element supplies a target directory in path and the stored file name in
                    // name.
                    for (Iterator<JarElement> it = jarElements.iterator(); it.hasNext(); ) {
                        JarElement elem = it.next();
                        jarType = elem.getType();
                        jarLoc = elem.getPath();
                        jarName = elem.getName();
                        // Any exception from one element stops the loop, so files already written
                        // for earlier elements stay on disk.
                        downloadJarFromDB(con, jarType, jarLoc, jarName);
                    }
                } catch (SQLException sqle) {
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", new Object[] { sqle.getMessage() });
                    __.LOGGER.log(Level.SEVERE, "IAM-1070049", sqle);
                    throw new PlatformServiceException(sqle);
                } catch (FileNotFoundException e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", new Object[] { e.getMessage() });
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070049", e);
                    throw new PlatformServiceException(e);
                } catch (Exception e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070002", new Object[] { e.getMessage() });
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070049", e);
                    throw new PlatformServiceException(e);
                } finally {
                    try {
                        if (con != null)
                            con.close();
                    } catch (SQLException e) {
                    }
                }
            }
        });
    }

    /**
     * Reads the jar stored under jarType and jarName and writes it as a file named jarName inside
     * the existing directory jarLoc. For jarLoc /opt/out and jarName a.jar it writes
     * /opt/out/a.jar; a missing directory or a missing row raises FileNotFoundException, and a
     * name that escapes the directory raises IOException from resolveInDirectory.
     */
    public void downloadJarFromDB(Connection con, String jarType, String jarLoc, String jarName) throws Exception {

        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        File f = null;
        FileOutputStream fileoutputstream = null;

        try {
            // The directory must already exist; nothing here creates it.
            if (!(new File(jarLoc)).exists()) {
                __.LOGGER.log(Level.SEVERE, "IAM-1070034", new Object[] { jarLoc });
                throw new FileNotFoundException(jarLoc + " is not found");
            }

            // Resolved before the query, so an invalid name fails without touching the database.
            f = resolveInDirectory(jarLoc, jarName);
            Blob jar = null;
            pstmt = con.prepareStatement(DOWNLOAD_JAR);
            pstmt.setString(1, jarType);
            pstmt.setString(2, jarName);
            resultSet = pstmt.executeQuery();

            // No row for this type and name is reported as FileNotFoundException, which the caller
            // turns into a rollback.
            if (resultSet.next() == false) {
                __.LOGGER.log(Level.INFO, "IAM-1070044", new Object[] { jarName });
                throw new FileNotFoundException(jarName + " is not found in the database");
            }
            jar = resultSet.getBlob("oj_jar");

            byte[] jarBytes = null;
            // The blob length is cast to int and getBytes starts at position 1, as JDBC blob
            // positions are 1-based.
            jarBytes = new byte[(int) jar.length()];
            jarBytes = jar.getBytes(1, (int) jar.length());

            // FileOutputStream replaces any existing file of the same name.
            fileoutputstream = new FileOutputStream(f);
            fileoutputstream.write(jarBytes);
            __.LOGGER.log(Level.INFO, "IAM-1070035", new Object[] { jarName });
        }

        catch (SQLIntegrityConstraintViolationException e) {
            // An integrity violation during the query is logged as a warning and swallowed,
            // leaving no file written.
            __.LOGGER.log(Level.WARNING, "IAM-1070006", new Object[] { jarName });
        } catch (SQLException e) {
            throw e;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            // Closes the output stream on every path; close failures are logged rather than
            // thrown.
            if (fileoutputstream != null)
                try {
                    fileoutputstream.close();
                } catch (IOException e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070002", new Object[] { e.getMessage() });
                    __.LOGGER.log(Level.SEVERE, "IAM-1070050", e);
                }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteJars(final Set<JarElement> jarElements) throws PlatformServiceException {
        // Same transaction pattern as uploadJars; only database rows are removed, files on disk
        // are untouched.
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {

            public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
                Connection con = null;
                String jarType = "";
                String jarName = "";

                try {
                    con = Platform.getOperationalDS().getConnection();
                    // Only type and name are read from each element; path is ignored for deletion.
                    for (Iterator<JarElement> it = jarElements.iterator(); it.hasNext(); ) {
                        JarElement elem = it.next();
                        jarType = elem.getType();
                        jarName = elem.getName();
                        // A jar with no stored row throws FileNotFoundException, aborting the
                        // batch and rolling back.
                        deleteJarFromDB(con, jarType, jarName);
                    }
                    // Rebuilt only after all deletions succeeded.
                    tcADPClassLoader.destroyClassLoader();
                    tcADPClassLoader.getClassLoader();
                } catch (SQLException sqle) {
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", new Object[] { sqle.getMessage() });
                    __.LOGGER.log(Level.SEVERE, "IAM-1070051", sqle);
                    throw new PlatformServiceException(sqle);
                } catch (FileNotFoundException e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", new Object[] { e.getMessage() });
                    __.LOGGER.log(Level.SEVERE, "IAM-1070051", e);
                    txStatus.setRollbackOnly();
                    throw new PlatformServiceException(e);
                } catch (Exception e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070002", new Object[] { e.getMessage() });
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070051", e);
                    throw new PlatformServiceException(e);
                } finally {
                    try {
                        if (con != null)
                            con.close();
                    } catch (SQLException e) {
                    }
                }
            }
        });
    }

    /**
     * Deletes the rows for jarType and jarName and treats an affected count of zero as an error,
     * throwing FileNotFoundException so the caller rolls back. Integrity violations are logged as
     * warnings and swallowed; other SQL errors are rethrown.
     */
    public void deleteJarFromDB(Connection con, String jarType, String jarName) throws Exception {
        PreparedStatement pstmt = null;

        try {
            pstmt = con.prepareStatement(DELETE_JAR);
            pstmt.setString(1, jarType);
            pstmt.setString(2, jarName);
            int result = pstmt.executeUpdate();

            // executeUpdate returns the number of deleted rows, so 0 means nothing matched this
            // type and name.
            if (result <= 0) {
                __.LOGGER.log(Level.INFO, "IAM-1070044", new Object[] { jarName });
                throw new FileNotFoundException(jarName + " is not found in the database");
            } else
                __.LOGGER.log(Level.INFO, "IAM-1070032", new Object[] { jarName });
        } catch (SQLIntegrityConstraintViolationException e) {
            __.LOGGER.log(Level.WARNING, "IAM-1070006", new Object[] { jarName });
        } catch (SQLException e) {
            throw e;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void purgeCache(String category) throws InvalidCacheCategoryException {
        // The literal All, in any letter case, flushes every category; any other value must appear
        // in Cache.categoriesList or InvalidCacheCategoryException is thrown with a localized
        // message. A null category fails with NullPointerException at the equalsIgnoreCase call.
        Cache cache = Cache.getInstance();
        if (category.equalsIgnoreCase("All")) {
            cache.flushAll();
        } else {
            if (Cache.categoriesList.contains(category)) {
                cache.flushCategory(category);
            } else {
                throw new InvalidCacheCategoryException(LRB.DEFAULT.getString("IAM-1070025", new Object[] { category }));
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasCache(String cacheKey) {
        // Reports true only when the cache lookup returns a non-null value for the key.
        Cache cache = Cache.getInstance();
        return (null != cache.getFromCache(cacheKey));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void uploadResourceBundles(final Set<ResourceElement> resourceElements) throws PlatformServiceException {

        // Same transaction pattern as uploadJars, for properties files stored in RESOURCES; the
        // class loader is not reset afterwards.
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {

            public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
                Connection con = null;
                String resLoc = "";
                String resType = "";
                try {
                    con = Platform.getOperationalDS().getConnection();
                    for (Iterator<ResourceElement> it = resourceElements.iterator(); it.hasNext(); ) {
                        ResourceElement elem = it.next();
                        // isValidUploadResource never returns false; every failing check throws,
                        // so one bad element aborts the batch and rolls back.
                        if (isValidUploadResource(elem)) {
                            resType = elem.getType();
                            resLoc = elem.getPath();
                            // A bundle already stored under the same type and file name is
                            // skipped, as in uploadJars.
                            if (!checkObjectExistsInDB(con,resType,resLoc,COUNT_RESOURCES)) {
                                LoadResourceBundletoDB(con, resType, resLoc);
                            }
                        }
                    }
                } catch (SQLException sqle) {
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", new Object[] { sqle.getMessage() });
                    __.LOGGER.log(Level.SEVERE, "IAM-1070052", sqle);
                    throw new PlatformServiceException(sqle);
                } catch (FileNotFoundException e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", new Object[] { e.getMessage() });
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070052", e);
                    throw new PlatformServiceException(e);
                } catch (Exception e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070002", new Object[] { e.getMessage() });
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070052", e);
                    throw new PlatformServiceException(e);
                } finally {
                    try {
                        if (con != null)
                            con.close();
                    } catch (SQLException e) {
                    }
                }
            }
        });

    }
    

    /**
     * Inserts the properties file at resLoc into RESOURCES under its bare file name and type. An
     * integrity violation falls back to UpdateResourceBundles and only logs the result; other SQL
     * and I/O errors are rethrown.
     */
    private void LoadResourceBundletoDB(Connection con, String resType, String resLoc) throws Exception {

        PreparedStatement pstmt = null;
        File f = null;
        FileInputStream fileinputstream = null;
        try {

            f = new File(resLoc);

            if (!f.exists()) {
                __.LOGGER.log(Level.SEVERE, "IAM-1070021", new Object[] { resLoc });
                throw new FileNotFoundException(resLoc + " is not found");
            }

            String resName = f.getName();
            fileinputstream = new FileInputStream(f);
            // Sizing and reading follow LoadJarToDB: available() gives the length and one read
            // fills the buffer, with an empty file logged and stored as zero bytes.
            int byteCount = fileinputstream.available();

            if (byteCount == 0) {
                __.LOGGER.log(Level.SEVERE, "IAM-1070004", new Object[] { byteCount });

            }

            byte[] resBytes = null;
            resBytes = new byte[byteCount];
            fileinputstream.read(resBytes);

            // The creator id comes from the HASHKEY preference and must parse as an int.
            String loggedinUserKey = (String) ContextManager
                    .getUserPreference(ContextManager.USERDETAILS.HASHKEY.getKey());

            int createdBy = Integer.parseInt(loggedinUserKey);
            java.lang.Long start = new java.util.Date().getTime();
            java.sql.Date createdOn = new java.sql.Date(start);

            pstmt = con.prepareStatement(INSERT_RESOURCE);

            pstmt.setString(1, resName);
            pstmt.setString(2, resType);
            pstmt.setBytes(3, resBytes);
            pstmt.setDate(4, createdOn);
            pstmt.setInt(5, createdBy);
            pstmt.executeUpdate();
            __.LOGGER.log(Level.INFO, "IAM-1070019", new Object[] { resName });

        }

        catch (SQLIntegrityConstraintViolationException e) {
            // The duplicate path logs a warning and tries the update; its outcome is logged at
            // info level in both cases and never thrown.
            __.LOGGER.log(Level.WARNING, "IAM-1070006", new Object[] { resLoc });
            boolean response = UpdateResourceBundles(con, resType, resLoc);
            if (response == true) {
                __.LOGGER.log(Level.INFO, "IAM-1070022", new Object[] { resLoc });
            } else
                __.LOGGER.log(Level.INFO, "IAM-1070023", new Object[] { resLoc });
        }

        catch (SQLException e) {
            throw e;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            // Closes the input stream on every path, including the update fallback.
            if (fileinputstream != null)
                try {
                    fileinputstream.close();
                } catch (IOException e) {
                    __.LOGGER.log(Level.INFO, "IAM-1070002", e);
                }
        }
    }

    /**
     * Replaces the stored bytes of a resource row matched by file name and type with the current
     * file contents. Returns true once the update statement has run, even if no row matched, and
     * false for a null connection or a caught error; SQL errors are logged while file errors are
     * printed to standard error.
     */
    private boolean UpdateResourceBundles(Connection con, String resType, String resLoc) {
        PreparedStatement pstmt = null;
        boolean updateBundle = false;
        File f = null;
        FileInputStream fileinputstream = null;

        try {

            if (con != null) {
                f = new File(resLoc);
                String resName = f.getName();
                fileinputstream = new FileInputStream(f);
                // Buffer sized from available() and filled with one read, as in UpdateJars.
                int byteCount = fileinputstream.available();

                if (byteCount == 0) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070004", new Object[] { byteCount });
                }
                byte[] resBytes = null;
                resBytes = new byte[byteCount];
                fileinputstream.read(resBytes);

                // Updater id from the KEY preference; a non-numeric value throws
                // NumberFormatException past these catches.
                String loggedinUserKey = (String) ContextManager
                    .getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

                int updatedBy = Integer.parseInt(loggedinUserKey);
                java.lang.Long start = new java.util.Date().getTime();
                java.sql.Date updatedOn = new java.sql.Date(start);

                pstmt = con.prepareStatement(UPDATE_RESOURCE);
                // Binding order follows UPDATE_RESOURCE: bytes, date, user, then name and type.
                pstmt.setBytes(1, resBytes);
                pstmt.setDate(2, updatedOn);
                pstmt.setInt(3, updatedBy);
                pstmt.setString(4, resName);
                pstmt.setString(5, resType);
                pstmt.executeUpdate();
                updateBundle = true;
            }
        }

        catch (SQLException e) {
            __.LOGGER.log(Level.SEVERE, "IAM-1070002", e);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Only the input stream is closed here.
            if (fileinputstream != null)
                try {
                    fileinputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

        }
        return updateBundle;
    }
    

    /** 
     * {@inheritDoc}
     */
    @Override
    public void downloadResourceBundles(final Set<ResourceElement> resourceElements) throws PlatformServiceException {

        // Same transaction pattern as downloadJars, for properties files.
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {

            public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
                String resName = "";
                String resLoc = "";
                String resType = "";
                Connection con = null;

                try {
                    con = Platform.getOperationalDS().getConnection();
                    for (Iterator<ResourceElement> it = resourceElements.iterator(); it.hasNext();) { 
                        ResourceElement elem = it.next();
                        // isValidDownloadResource throws for a name not ending in .properties, so
                        // its false branch never skips an element; a bad name aborts the batch.
                        if (isValidDownloadResource(elem)) {
                            resType = elem.getType();
                            resLoc = elem.getPath();
                            resName = elem.getName();
                            // Writes resName inside the directory resLoc; files written for
                            // earlier elements stay even if a later one fails.
                            downloadResourceFromDB(con, resType, resLoc, resName);
                        }
                    }
                } catch (SQLException sqle) {
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", new Object[] { sqle.getMessage() });
                    __.LOGGER.log(Level.SEVERE, "IAM-1070053", new Object[] { sqle.getMessage() });
                    throw new PlatformServiceException(sqle);
                } catch (FileNotFoundException e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", new Object[] { e.getMessage() });
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070053", e);
                    throw new PlatformServiceException(e);
                } catch (Exception e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070002", new Object[] { e.getMessage() });
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070053", e);
                    throw new PlatformServiceException(e);
                } finally {
                    try {
                        if (con != null)
                            con.close();
                    } catch (SQLException e) {
                    }
                }
            }
        });

    }

    /**
     * Writes the resource stored under resType and resName into the existing directory resLoc,
     * following the same steps as downloadJarFromDB: the directory must exist, the name must
     * resolve inside it, and a missing row raises FileNotFoundException.
     */
    public void downloadResourceFromDB(Connection con, String resType, String resLoc, String resName)
        throws Exception {
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        File f = null;
        FileOutputStream fileoutputstream = null;

        try {

            // The log entry names the resource, while the exception message names the missing
            // directory.
            if (!(new File(resLoc)).exists()) {
                __.LOGGER.log(Level.SEVERE, "IAM-1070034", new Object[] { resName });
                throw new FileNotFoundException(resLoc + " is not found");

            }

            // Rejects names that resolve outside resLoc before any query runs.
            f = resolveInDirectory(resLoc, resName);
            Blob res = null;
            pstmt = con.prepareStatement(DOWNLOAD_RESOURCE);
            pstmt.setString(1, resType);
            pstmt.setString(2, resName);
            resultSet = pstmt.executeQuery();

            if (resultSet.next() == false) {
                __.LOGGER.log(Level.INFO, "IAM-1070045", new Object[] { resName });
                throw new FileNotFoundException(resName + " is not found in the database");
            }
            res = resultSet.getBlob("res_resource");

            byte[] resBytes = null;
            // Length cast to int and bytes read from position 1 as JDBC requires.
            resBytes = new byte[(int) res.length()];
            resBytes = res.getBytes(1, (int) res.length());

            // Overwrites an existing file with the same name.
            fileoutputstream = new FileOutputStream(f);
            fileoutputstream.write(resBytes);
            __.LOGGER.log(Level.INFO, "IAM-1070035", new Object[] { resName });
        }

        catch (SQLIntegrityConstraintViolationException e) {
            __.LOGGER.log(Level.WARNING, "IAM-1070006", new Object[] { resName });
        } catch (SQLException e) {
            throw e;
        }catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            // Closes the output stream; close failures are only logged.
            if (fileoutputstream != null)
                try {
                    fileoutputstream.close();
                } catch (IOException e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070054", e);
                }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteResourceBundles(final Set<ResourceElement> resourceElements) throws PlatformServiceException {
        // Same transaction pattern as deleteJars but without resetting the class loader; only type
        // and name of each element are used.
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {

            public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
                Connection con = null;
                String resType = "";
                String resName = "";

                try {
                    con = Platform.getOperationalDS().getConnection();
                    for (Iterator<ResourceElement> it = resourceElements.iterator(); it.hasNext(); ) {
                        ResourceElement elem = it.next();
                        resType = elem.getType();
                        resName = elem.getName();
                        // A bundle with no stored row throws FileNotFoundException, rolling back
                        // the deletions already made in this transaction.
                        deleteResourceFromDB(con, resType, resName);
                    }
                } catch (SQLException sqle) {
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", new Object[] { sqle.getMessage() });
                    __.LOGGER.log(Level.SEVERE, "IAM-1070055", sqle);
                    throw new PlatformServiceException(sqle);
                } catch (FileNotFoundException e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", new Object[] { e.getMessage() });
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070055", e);
                    throw new PlatformServiceException(e);
                } catch (Exception e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070002", new Object[] { e.getMessage() });
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070055", e);
                    throw new PlatformServiceException(e);
                } finally {
                    try {
                        if (con != null)
                            con.close();
                    } catch (SQLException e) {
                    }
                }
            }
        });

    }

    /**
     * Deletes the rows for resType and resName; zero affected rows throws FileNotFoundException,
     * an integrity violation is logged at info level and swallowed, and other SQL errors are
     * rethrown.
     */
    public void deleteResourceFromDB(Connection con, String resType, String resName) throws Exception {
        PreparedStatement pstmt = null;

        try {
            pstmt = con.prepareStatement(DELETE_RESOURCE);
            pstmt.setString(1, resType);
            pstmt.setString(2, resName);
            int result = pstmt.executeUpdate();

            if (result <= 0) {
                __.LOGGER.log(Level.INFO, "IAM-1070045", new Object[] { resName });
                throw new FileNotFoundException(resName + " is not found in the database");
            }

            else
                __.LOGGER.log(Level.INFO, "IAM-1070040", new Object[] { resName });
        } catch (SQLIntegrityConstraintViolationException e) {
            __.LOGGER.log(Level.INFO, "IAM-1070006", new Object[] { resName });
        }catch (SQLException e) {
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateJars(final Set<JarElement> jarElements) {
        // Replaces the stored bytes of each jar through UpdateJars and then rebuilds the class
        // loader. UpdateJars swallows its own SQL and I/O errors, and this callback catches every
        // Exception, marks rollback-only and returns, so callers of updateJars get no exception
        // and nothing is inserted for jars that have no row yet.
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {

            public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
                Connection connection = null;
                String jarLoc = "";
                String jarType = "";
                try {

                    connection = Platform.getOperationalDS().getConnection();
                    for (Iterator<JarElement> it = jarElements.iterator(); it.hasNext(); ) {
                        JarElement elem = it.next();
                        jarType = elem.getType();
                        jarLoc = elem.getPath();
                        // true only means the update statement ran; a jar with no matching row
                        // still logs the success entry.
                        boolean response = UpdateJars(connection, jarType, jarLoc);

                        if (response == true) {
                            __.LOGGER.log(Level.INFO, "IAM-1070007");
                        } else {
                            __.LOGGER.log(Level.INFO, "IAM-1070008");
                        }
                    }
                    // Runs after the loop even when some updates returned false.
                    tcADPClassLoader.destroyClassLoader();
                    tcADPClassLoader.getClassLoader();
                }catch (SQLException sqle) {
                    txStatus.setRollbackOnly();
                    __.LOGGER.log(Level.SEVERE, "IAM-1070011", sqle.getMessage());
                }catch (Exception e) {
                    __.LOGGER.log(Level.SEVERE, "IAM-1070002", e.getMessage());
                    txStatus.setRollbackOnly();
                } finally {
                    try {
                        if (connection != null)
                            connection.close();
                    } catch (SQLException e) {
                    }
                }
            }
        });
    }

    /**
     * Counts rows whose type and bare file name match, using whichever COUNT query is passed in;
     * the query must take type as parameter 1 and name as parameter 2. For loc /tmp/a.properties
     * the name bound is a.properties. A missing file throws FileNotFoundException, and the result
     * is true only for a count above zero.
     */
    private boolean checkObjectExistsInDB(Connection con, String type, String loc, String query)
        throws Exception {
        ResultSet resultSet = null;
        int rowCount = 0;
        File f = null;
        String name = null;

        try {
            f = new File(loc);
            // The file must exist on disk even though only its name is used in the query, so
            // upload callers fail early on a bad path.
            if (!f.exists()) {
            	throw new FileNotFoundException(loc + " is not found");
            }           	
            name = f.getName();
            PreparedStatement pstmt = null;
            pstmt = con.prepareStatement(query);
            pstmt.setString(1, type);
            pstmt.setString(2, name);
            resultSet = pstmt.executeQuery();
            // A count query returns one row; the guard leaves rowCount at 0 if none came back.
            if (resultSet != null && resultSet.next()) {
            	rowCount = resultSet.getInt(1);
            }
        } catch (SQLIntegrityConstraintViolationException e) {
            __.LOGGER.log(Level.WARNING, "IAM-1070006", new Object[] { loc });
        } catch (SQLException e) {
            throw e;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
                // Only the result set is closed here.
                if (resultSet != null) {
                    resultSet.close();
                }
        }     
        return  rowCount > 0 ? true : false;
    }

    /**
     * Accepts a resource only if the file exists, its name ends in .properties in any case
     * (Msg.PROPERTIES passes) and it is at most 10485760 bytes, which is 10 × 1024 × 1024. Each
     * failed check throws, FileNotFoundException for a missing file and IOException otherwise, so
     * the method returns only true.
     */
    private boolean isValidUploadResource(ResourceElement elem) throws Exception {
        String resLoc = elem.getPath();
        FileInputStream fis = null;
        File file = null;
        boolean isValid = true;

        try {
            file = new File(resLoc);

            if (!file.exists()) {
                isValid = false;
                throw new FileNotFoundException(resLoc + " is not found");
            } else {
                String resName = file.getName().toLowerCase();
                if(!resName.endsWith(".properties")) {
                    isValid = false;
                    throw new IOException(resName + " is not a valid properties file");
                } else {
                    long fileSize = file.length() ;
                    // upper limit of 10 MB
                    if (fileSize > 10485760L) {
                        isValid = false;
                        throw new IOException(resName + " file size is too big");
                    }
                }    
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            if(fis != null)
                fis.close();
        }
        return isValid;
    }

    /**
     * Builds dir plus separator plus name and normalizes both it and dir to absolute paths,
     * accepting the target only when it lies strictly below dir. With dir /opt/out, sub/../a.jar
     * resolves to /opt/out/a.jar and passes, ../etc/x resolves to /opt/etc/x and fails, and an
     * empty name normalizes to dir itself and fails.
     */
    private static File resolveInDirectory(String dir, String name) throws IOException {
        Path base = new File(dir).toPath().toAbsolutePath().normalize();
        Path target = new File(dir + FILE_SEPARATOR + name).toPath().toAbsolutePath().normalize();
        // Path.startsWith compares whole name elements, so /opt/outside does not count as lying
        // under /opt/out.
        if (target.equals(base) || !target.startsWith(base)) {
            throw new IOException(name + " is not a valid file name");
        }
        return target.toFile();
    }

    /**
     * Checks only that the requested name ends in .properties in any case and throws IOException
     * otherwise, so it returns only true; the path is not inspected here, and a null name fails
     * with NullPointerException.
     */
    private boolean isValidDownloadResource(ResourceElement elem) throws Exception {
        String resLoc = elem.getPath();
        String resName = elem.getName();
        boolean isValid = true;

        if(!resName.toLowerCase().endsWith(".properties")) {
            isValid = false;
            throw new IOException(resName + " is not a valid properties file");
        }
        return isValid;
    }
}
