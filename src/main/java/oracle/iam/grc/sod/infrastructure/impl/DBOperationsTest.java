/*
 * Implements the DatabaseOperations contract with plain JDBC against the SIL_* tables: it reads
 * rows into maps keyed by column name, inserts or updates rows, and opens and closes the
 * connection. Callers first obtain a Connection from getDatabaseContext, which reads driver, URL
 * and credentials from the SILConfigXMLRegistry and optionally decrypts the password. They then
 * pass that object as the opaque context to findObjectsFromDB, findSystemTypeFromDB or
 * saveObjectToDB, and finally to closeDatabaseContext. Reads and writes dispatch on a table-name
 * string, and in the lookups the filter map's size and keys pick which SQL runs. Every
 * SQLException surfaces as a SILInfrastructureException.
 */
package oracle.iam.grc.sod.infrastructure.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.grc.sod.SoDObjectFactory;
import oracle.iam.grc.sod.exception.SILException;
import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILSecurityException;
import oracle.iam.grc.sod.infrastructure.CryptoOperations;
import oracle.iam.grc.sod.infrastructure.DatabaseOperations;
import oracle.iam.grc.sod.vo.LookupResultSet;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;

/**
 * Every context parameter typed Object is cast to java.sql.Connection, so any other object passed
 * as the context fails with a ClassCastException before any SQL runs.
 */
public class DBOperationsTest implements DatabaseOperations {

    //~ Instance fields

    private Map filter;

    //~ Methods

    @Override
    public void closeDatabaseContext(Object silDBCtx)
        throws SILInfrastructureException {
        try {
            // The context must be the Connection handed out by getDatabaseContext; after this
            // close the same object cannot be reused for lookups or saves.
            Connection dbRef = (Connection)silDBCtx;
            dbRef.close();
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        }

    }

    /**
     * Returns one record per system joined to its system type, with no filter. Each record holds
     * the type name, the system key and the system name, all read as strings.
     */
    @Override
    public LookupResultSet findSystemTypeFromDB(Object dbRef) throws SILInfrastructureException {
        LookupResultSet result = new LookupResultSet();
        try {
            Statement statement =
                ((Connection)dbRef).createStatement();
            // The join is written in the WHERE clause, so a system whose SIL_SYSTEM_TYPE_KEY
            // matches no type row is left out of the result.
            String query =
                "select SIL_SYSTEM_TYPE_NAME, SIL_SYSTEM_KEY, SIL_SYSTEM_NAME from sil_system, sil_system_type where sil_system.SIL_SYSTEM_TYPE_KEY = sil_system_type.SIL_SYSTEM_TYPE_KEY";
            ResultSet oimResult = statement.executeQuery(query);
            List records = new ArrayList();
            // With zero rows the loop body never runs and setRecords is never called, so the
            // returned LookupResultSet carries only what its constructor set; no metadata is set
            // on any path here.
            while (oimResult.next()) {
                Map record = new HashMap();

                record.put("SIL_SYSTEM_TYPE_NAME",
                           oimResult.getString("SIL_SYSTEM_TYPE_NAME"));
                record.put("SIL_SYSTEM_KEY",
                           oimResult.getString("SIL_SYSTEM_KEY"));
                record.put("SIL_SYSTEM_NAME",
                           oimResult.getString("SIL_SYSTEM_NAME"));
                records.add(record);
                // The same list object is handed to the result on each row, so after the loop the
                // result refers to the complete list of all rows.
                result.setRecords(records);
            }
            // The statement and result set are closed only on the success path; an exception
            // thrown while reading skips both closes.
            statement.close();
            oimResult.close();
        } catch (SQLException e) {
            // The vendor error code is concatenated straight onto the message with no separator,
            // so error code 1 with message "x" becomes "1x".
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        return result;
    }


    /**
     * Routes a lookup to one private select method by exact, case-sensitive table name. The
     * filter's size and keys then decide the query inside that method. An unknown name, or a null
     * one, falls through every test and returns an empty LookupResultSet without touching the
     * database.
     */
    @Override
    public LookupResultSet findObjectsFromDB(Object silDBCtx,
                                             String objectName,
                                             Map filter)
        throws SILInfrastructureException {
        // Keeps the caller's filter map in the instance field, overwritten on every lookup, so one
        // instance shared across threads sees whichever filter came last.
        this.filter = filter;
        LookupResultSet result = new LookupResultSet();
        // The tests are independent ifs rather than else-ifs, but the names are distinct literals,
        // so at most one select method runs per call.
        if ("SIL_TYPES".equals(objectName)) {
            result =
                    selectEntriesFromTypesTable((Connection)silDBCtx, filter);
        }
        if ("SIL_SYSTEM_TYPE".equals(objectName)) {
            result = selectEntriesFromSystemTypeTable((Connection)silDBCtx, filter);
        }
        if ("SIL_SYSTEM".equals(objectName)) {
            result = selectEntriesFromSystemTable((Connection)silDBCtx, filter);
        }
        if ("SIL_PARAMETERS".equals(objectName)) {
            result =
                    selectEntriesFromParametersTable((Connection)silDBCtx, filter);
        }
        if ("SIL_SERVICE_COMP".equals(objectName)) {
            result =
                    selectEntriesFromServiceComponentTable((Connection)silDBCtx, filter);
        }
        if ("SIL_SCO_STY_JOIN".equals(objectName)) {
            result =
                    selectEntriesFromScompSysTypeJoin((Connection)silDBCtx, filter);
        }
        if ("SIL_ASYNCH_INFO".equals(objectName)) {
            result =
                    selectEntriesFromSilAsynchInfo((Connection)silDBCtx, filter);
        }

        // The result is whatever the chosen method built; a method whose branches all miss still
        // returns its own empty LookupResultSet.
        return result;
    }

    /**
     * Looks up the key of a type by exact SIL_TYPES_NAME and returns a single record holding only
     * SIL_TYPES_KEY, with that column as the metadata.
     */
    private LookupResultSet selectEntriesFromTypesTable(Connection dbRef,
                                                        Map filter)
        throws SILInfrastructureException {
        LookupResultSet result = new LookupResultSet();
        try {
            PreparedStatement statement =
                dbRef.prepareStatement("select SIL_TYPES_KEY FROM SIL_TYPES WHERE SIL_TYPES_NAME=?");
            // A missing SIL_TYPES_NAME entry binds SQL NULL, and "=" against NULL matches no row,
            // so the result stays empty.
            statement.setString(1, (String)filter.get("SIL_TYPES_NAME"));
            ResultSet oimResult = statement.executeQuery();
            // Only the first matching row is read; if several types share the name, the rest are
            // ignored.
            if (oimResult.next()) {
                Map record = new HashMap();
                record.put("SIL_TYPES_KEY",
                           oimResult.getString("SIL_TYPES_KEY"));
                List records = new ArrayList();
                records.add(record);
                result.setRecords(records);
                String[] metadata = { "SIL_TYPES_KEY" };
                result.setMetadata(metadata);
            }
            statement.close();
            oimResult.close();
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        return result;
    }

    /**
     * Chooses a query from the filter: exactly two entries mean a lookup by type name plus
     * SIL_TYPES_KEY. Otherwise a non-null SIL_SYSTEM_TYPE_KEY wins, then a non-null
     * SIL_SYSTEM_TYPE_NAME. Any other filter runs no SQL and returns an empty result.
     */
    private LookupResultSet selectEntriesFromSystemTypeTable(Connection dbRef,
                                                             Map filter)
        throws SILInfrastructureException {

        LookupResultSet result = new LookupResultSet();
        try {
            // The size test looks only at how many entries there are, not which keys, so a
            // two-entry filter with different keys still binds the name and SIL_TYPES_KEY values,
            // which become NULL if absent and so match nothing.
            if (filter.size()==2) {
                PreparedStatement statement = dbRef.prepareStatement("SELECT * FROM SIL_SYSTEM_TYPE WHERE SIL_SYSTEM_TYPE_NAME=? " +
                                                                     "AND SIL_TYPES_KEY=? ");
                statement.setString(1, (String)filter.get("SIL_SYSTEM_TYPE_NAME"));
                statement.setString(2, (String)filter.get("SIL_TYPES_KEY"));
                ResultSet oimResult = statement.executeQuery();
                // Every branch returns at most one record holding all four columns of the first
                // matching row, including the info XML text.
                if (oimResult.next()) {
                    Map record = new HashMap();
                    oimResult.getString("SIL_SYSTEM_TYPE_KEY");
                    record.put("SIL_SYSTEM_TYPE_KEY",
                               oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
                    record.put("SIL_SYSTEM_TYPE_NAME",
                               oimResult.getString("SIL_SYSTEM_TYPE_NAME"));
                    record.put("SIL_SYSTEM_TYPE_INFO_XML",
                               oimResult.getString("SIL_SYSTEM_TYPE_INFO_XML"));
                    record.put("SIL_TYPES_KEY",
                               oimResult.getString("SIL_TYPES_KEY"));
                    List records = new ArrayList();
                    records.add(record);
                    result.setRecords(records);
                    String[] metadata =
                    { "SIL_SYSTEM_TYPE_KEY" };
                    result.setMetadata(metadata);
                }

                statement.close();
                oimResult.close();
            } else if (((String)filter.get("SIL_SYSTEM_TYPE_KEY"))!=null) {
                PreparedStatement statement = dbRef.prepareStatement("select * FROM SIL_SYSTEM_TYPE WHERE SIL_SYSTEM_TYPE_KEY=?");
                statement.setString(1, (String)filter.get("SIL_SYSTEM_TYPE_KEY"));
                ResultSet oimResult = statement.executeQuery();
                if (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_SYSTEM_TYPE_KEY",
                               oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
                    record.put("SIL_SYSTEM_TYPE_NAME",
                               oimResult.getString("SIL_SYSTEM_TYPE_NAME"));
                    record.put("SIL_SYSTEM_TYPE_INFO_XML",
                               oimResult.getString("SIL_SYSTEM_TYPE_INFO_XML"));
                    record.put("SIL_TYPES_KEY",
                               oimResult.getString("SIL_TYPES_KEY"));
                    List records = new ArrayList();
                    records.add(record);
                    result.setRecords(records);
                    String[] metadata =
                    { "SIL_SYSTEM_KEY" };
                    result.setMetadata(metadata);
                }

                statement.close();
                oimResult.close();
            } else if (((String)filter.get("SIL_SYSTEM_TYPE_NAME"))!=null) {
                PreparedStatement statement = dbRef.prepareStatement("select * FROM SIL_SYSTEM_TYPE WHERE SIL_SYSTEM_TYPE_NAME=?");
                statement.setString(1, (String)filter.get("SIL_SYSTEM_TYPE_NAME"));
                ResultSet oimResult = statement.executeQuery();
                if (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_SYSTEM_TYPE_KEY",
                               oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
                    record.put("SIL_SYSTEM_TYPE_NAME",
                               oimResult.getString("SIL_SYSTEM_TYPE_NAME"));
                    record.put("SIL_SYSTEM_TYPE_INFO_XML",
                               oimResult.getString("SIL_SYSTEM_TYPE_INFO_XML"));
                    record.put("SIL_TYPES_KEY",
                               oimResult.getString("SIL_TYPES_KEY"));
                    List records = new ArrayList();
                    records.add(record);
                    result.setRecords(records);
                    String[] metadata =
                    { "SIL_SYSTEM_KEY" };
                    result.setMetadata(metadata);
                }

                statement.close();
                oimResult.close();
            }
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }

        // A filter with neither key nor name, and not of size two, reaches here with no query run
        // and no records or metadata set.
        return result;
    }

    /**
     * Finds systems in SIL_SYSTEM using the same filter precedence as the system-type lookup:
     * exactly two entries, then SIL_SYSTEM_KEY, then SIL_SYSTEM_NAME, else nothing.
     */
    private LookupResultSet selectEntriesFromSystemTable(Connection dbRef,
                                                         Map filter)
        throws SILInfrastructureException {
        LookupResultSet result = new LookupResultSet();
        try {
            if (filter.size()==2) {
                // Both sides are upper-cased, so within one system type "Hr" and "HR" match each
                // other; only SIL_SYSTEM_KEY comes back from this query.
                PreparedStatement statement = dbRef.prepareStatement("select SIL_SYSTEM_KEY FROM SIL_SYSTEM WHERE SIL_SYSTEM_TYPE_KEY=? AND UPPER(SIL_SYSTEM_NAME)=UPPER(?)"
                                                );
                statement.setString(1, (String)filter.get("SIL_SYSTEM_TYPE_KEY"));
                statement.setString(2, (String)filter.get("SIL_SYSTEM_NAME"));
                ResultSet oimResult = statement.executeQuery();
                if (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_SYSTEM_KEY",
                               oimResult.getString("SIL_SYSTEM_KEY"));
                    List records = new ArrayList();
                    records.add(record);
                    result.setRecords(records);
                    String[] metadata =
                    { "SIL_SYSTEM_KEY" };
                    result.setMetadata(metadata);
                }

                statement.close();
                oimResult.close();
            } else if (((String)filter.get("SIL_SYSTEM_KEY"))!=null) {
                PreparedStatement statement = dbRef.prepareStatement("select * FROM SIL_SYSTEM WHERE SIL_SYSTEM_KEY=?");
                statement.setString(1, (String)filter.get("SIL_SYSTEM_KEY"));
                ResultSet oimResult = statement.executeQuery();
                if (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_SYSTEM_KEY",
                               oimResult.getString("SIL_SYSTEM_KEY"));
                    record.put("SIL_SYSTEM_NAME",
                               oimResult.getString("SIL_SYSTEM_NAME"));
                    record.put("SIL_SYSTEM_TYPE_KEY",
                               oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
                    List records = new ArrayList();
                    records.add(record);
                    result.setRecords(records);
                    String[] metadata =
                    { "SIL_SYSTEM_KEY" };
                    result.setMetadata(metadata);
                }

                statement.close();
                oimResult.close();
            } else if (((String)filter.get("SIL_SYSTEM_NAME"))!=null) {
                // This name-only query compares the name exactly, without UPPER, so it is
                // case-sensitive, unlike the two-entry branch above, and it spans all system
                // types.
                PreparedStatement statement = dbRef.prepareStatement("select * FROM SIL_SYSTEM WHERE SIL_SYSTEM_NAME=?");
                statement.setString(1, (String)filter.get("SIL_SYSTEM_NAME"));
                ResultSet oimResult = statement.executeQuery();
                if (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_SYSTEM_KEY",
                               oimResult.getString("SIL_SYSTEM_KEY"));
                    record.put("SIL_SYSTEM_NAME",
                               oimResult.getString("SIL_SYSTEM_NAME"));
                    record.put("SIL_SYSTEM_TYPE_KEY",
                               oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
                    List records = new ArrayList();
                    records.add(record);
                    result.setRecords(records);
                    String[] metadata =
                    { "SIL_SYSTEM_KEY" };
                    result.setMetadata(metadata);
                }

                statement.close();
                oimResult.close();
            }
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }

        return result;
    }


    /**
     * Two entries mean a lookup of one parameter key by system key and parameter name. Any other
     * size returns every parameter of the system given by SIL_SYSTEM_KEY, as a list of key, name
     * and value records.
     */
    private LookupResultSet selectEntriesFromParametersTable(Connection dbRef,
                                                             Map filter)
        throws SILInfrastructureException {
        LookupResultSet result = new LookupResultSet();
        try {
            // Like the other lookups, only the entry count is tested, so the two entries must be
            // SIL_SYSTEM_KEY and SIL_PARAMETERS_NAME for the binds to carry values.
            if (filter.size()==2) {
                PreparedStatement statement = dbRef.prepareStatement("select SIL_PARAMETERS_KEY FROM SIL_PARAMETERS WHERE SIL_SYSTEM_KEY=? AND SIL_PARAMETERS_NAME=?");
                statement.setString(1, (String)filter.get("SIL_SYSTEM_KEY"));
                statement.setString(2, (String)filter.get("SIL_PARAMETERS_NAME"));
                ResultSet oimResult = statement.executeQuery();
                if (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_PARAMETERS_KEY",
                               oimResult.getString("SIL_PARAMETERS_KEY"));
                    List records = new ArrayList();
                    records.add(record);
                    result.setRecords(records);
                    String[] metadata =
                    { "SIL_PARAMETERS_KEY" };
                    result.setMetadata(metadata);
                }

                statement.close();
                oimResult.close();
            } else {
                // Used for filters of any size but two, including an empty map, whose missing
                // SIL_SYSTEM_KEY binds NULL and yields no rows.
                PreparedStatement statement = dbRef.prepareStatement("select * FROM SIL_PARAMETERS WHERE SIL_SYSTEM_KEY=?");
                statement.setString(1, (String)filter.get("SIL_SYSTEM_KEY"));
                ResultSet oimResult =
                    statement.executeQuery();
                List records = new ArrayList();
                // Metadata is set inside the loop, so it is present only when at least one
                // parameter row exists; each pass writes the same single-column array.
                while (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_PARAMETERS_KEY",
                               oimResult.getString("SIL_PARAMETERS_KEY"));
                    record.put("SIL_PARAMETERS_NAME",
                               oimResult.getString("SIL_PARAMETERS_NAME"));
                    record.put("SIL_PARAMETERS_VALUE",
                               oimResult.getString("SIL_PARAMETERS_VALUE"));
                    records.add(record);
                    String[] metadata =
                    { "SIL_PARAMETERS_KEY" };
                    result.setMetadata(metadata);
                }
                // Records are set after the loop, so a system with no parameters yields an empty
                // list rather than an unset one.
                result.setRecords(records);
                statement.close();
                oimResult.close();
            }
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        return result;
    }

    /**
     * Finds a service component. More than one entry means a key lookup by SIL_TYPES_KEY plus
     * service name; otherwise a non-null service name, then a non-null SIL_SERVICE_COMP_KEY,
     * selects a full-row query.
     */
    private LookupResultSet selectEntriesFromServiceComponentTable(Connection dbRef,
                                                                   Map filter)
        throws SILInfrastructureException {

        LookupResultSet result = new LookupResultSet();
        String parameters =
            (String)filter.get("SIL_SERVICE_COMP_SERVICE_NAME");


        try {
            // Uses "greater than one" rather than "exactly two", so a three-entry filter also
            // takes this branch and binds only the types key and service name.
            if (filter.size()>1) {
                PreparedStatement statement = dbRef.prepareStatement("select SIL_SERVICE_COMP_KEY FROM SIL_SERVICE_COMP WHERE SIL_TYPES_KEY=? AND SIL_SERVICE_COMP_SERVICE_NAME=?");
                statement.setString(1, (String)filter.get("SIL_TYPES_KEY"));
                statement.setString(2, (String)filter.get("SIL_SERVICE_COMP_SERVICE_NAME"));
                ResultSet oimResult = statement.executeQuery();
                if (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_SERVICE_COMP_KEY",
                               oimResult.getString("SIL_SERVICE_COMP_KEY"));
                    List records = new ArrayList();
                    records.add(record);
                    result.setRecords(records);
                    String[] metadata =
                    { "SIL_SERVICE_COMP_KEY" };
                    result.setMetadata(metadata);
                }

                statement.close();
                oimResult.close();
            } else if (((String) filter.get("SIL_SERVICE_COMP_SERVICE_NAME"))!=null){
                PreparedStatement statement = dbRef.prepareStatement("select * FROM SIL_SERVICE_COMP WHERE  SIL_SERVICE_COMP_SERVICE_NAME=?");
                statement.setString(1, (String)filter.get("SIL_SERVICE_COMP_SERVICE_NAME"));
                statement.execute();
                ResultSet oimResult =
                    statement.executeQuery();
                // Returns the first matching row only, with all five columns including the class
                // name and info XML.
                if (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_SERVICE_COMP_KEY",
                               oimResult.getString("SIL_SERVICE_COMP_KEY"));
                    record.put("SIL_TYPES_KEY",
                               oimResult.getString("SIL_TYPES_KEY"));
                    record.put("SIL_SERVICE_COMP_SERVICE_NAME",
                               oimResult.getString("SIL_SERVICE_COMP_SERVICE_NAME"));
                    record.put("SIL_SERVICE_COMP_CLASS",
                               oimResult.getString("SIL_SERVICE_COMP_CLASS"));
                    record.put("SIL_SERVICE_COMP_INFO_XML",
                               oimResult.getString("SIL_SERVICE_COMP_INFO_XML"));

                    List records = new ArrayList();
                    records.add(record);
                    result.setRecords(records);
                }

                statement.close();
                oimResult.close();
            } else if (((String) filter.get("SIL_SERVICE_COMP_KEY"))!=null) {
                PreparedStatement statement = dbRef.prepareStatement("select * FROM SIL_SERVICE_COMP WHERE  SIL_SERVICE_COMP_KEY=?");
                statement.setString(1, (String)filter.get("SIL_SERVICE_COMP_KEY"));
                statement.execute();
                ResultSet oimResult =
                    statement.executeQuery();
                if (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_SERVICE_COMP_KEY",
                               oimResult.getString("SIL_SERVICE_COMP_KEY"));
                    record.put("SIL_TYPES_KEY",
                               oimResult.getString("SIL_TYPES_KEY"));
                    record.put("SIL_SERVICE_COMP_SERVICE_NAME",
                               oimResult.getString("SIL_SERVICE_COMP_SERVICE_NAME"));
                    record.put("SIL_SERVICE_COMP_CLASS",
                               oimResult.getString("SIL_SERVICE_COMP_CLASS"));
                    record.put("SIL_SERVICE_COMP_INFO_XML",
                               oimResult.getString("SIL_SERVICE_COMP_INFO_XML"));

                    List records = new ArrayList();
                    records.add(record);
                    result.setRecords(records);
                }

                statement.close();
                oimResult.close();
            }
            // Metadata is set after the branches, so it is present even when no branch ran or no
            // row matched.
            String[] metadata =
            { "SIL_SERVICE_COMP_KEY" };
            result.setMetadata(metadata);
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        return result;
    }

    /**
     * Reads the join table linking service components to system types, with four queries chosen by
     * filter size and keys. Every branch sets records, an empty list when nothing matches, and the
     * same single-entry metadata array.
     */
    private LookupResultSet selectEntriesFromScompSysTypeJoin(Connection dbRef,
                                                              Map filter)
        throws SILInfrastructureException {
        LookupResultSet result = new LookupResultSet();


        String query1 =
            "select * FROM SIL_SCO_STY_JOIN WHERE SIL_SERVICE_COMP_KEY=?";
        String query2 =
            "select * FROM SIL_SCO_STY_JOIN WHERE SIL_SYSTEM_TYPE_KEY=?";
        String query3 =
            "select * FROM SIL_SCO_STY_JOIN WHERE SIL_SYSTEM_TYPE_KEY=? and SIL_SERVICE_COMP_KEY=?";


        // Returns the component keys that are joined to all three given system types. Each nested
        // IN narrows the set: with rows (5,A), (5,B), (5,C), (6,A), (6,B) and types A, B, C, the
        // innermost gives {5}, the middle keeps {5} and the outer returns 5; 6 is dropped for
        // lacking C.
        String query4 =
            "select SIL_SERVICE_COMP_KEY from SIL_SCO_STY_JOIN where SIL_SYSTEM_TYPE_KEY=? and SIL_SERVICE_COMP_KEY in (select SIL_SERVICE_COMP_KEY from SIL_SCO_STY_JOIN where SIL_SYSTEM_TYPE_KEY=? and SIL_SERVICE_COMP_KEY in (select SIL_SERVICE_COMP_KEY from SIL_SCO_STY_JOIN where SIL_SYSTEM_TYPE_KEY=?))";

        List records = new ArrayList();

        try {

            // More than two entries select the three-type intersection, which reads the keys
            // idmSystemType, sodEngineType and srcSystemType rather than the column-named keys
            // used elsewhere.
            if (filter.size()>2) {
                PreparedStatement statement = dbRef.prepareStatement(query4);
                // The binds go from the outer query inward, but an intersection does not depend on
                // order, so swapping the three type keys gives the same set of component keys.
                statement.setString(1, (String)filter.get("idmSystemType"));
                statement.setString(2, (String)filter.get("sodEngineType"));
                statement.setString(3, (String)filter.get("srcSystemType"));
                ResultSet oimResult = statement.executeQuery();
                while (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_SERVICE_COMP_KEY",
                               oimResult.getString("SIL_SERVICE_COMP_KEY"));
                    records.add(record);
                }
                result.setRecords(records);
                String[] metadata =
                { "SIL_SCO_STY_JOIN" };
                result.setMetadata(metadata);

                statement.close();
                oimResult.close();
            } else if (filter.size()>1) {
                PreparedStatement statement = dbRef.prepareStatement(query3);
                statement.setString(1, (String)filter.get("SIL_SYSTEM_TYPE_KEY"));
                statement.setString(2, (String)filter.get("SIL_SERVICE_COMP_KEY"));

                ResultSet oimResult = statement.executeQuery();
                while (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_SERVICE_COMP_KEY",
                               oimResult.getString("SIL_SERVICE_COMP_KEY"));
                    record.put("SIL_SYSTEM_TYPE_KEY",
                               oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
                    records.add(record);
                }
                result.setRecords(records);
                String[] metadata =
                { "SIL_SCO_STY_JOIN" };
                result.setMetadata(metadata);

                statement.close();
                oimResult.close();
            } else if (filter.get("SIL_SERVICE_COMP_KEY")!=null) {
                PreparedStatement statement = dbRef.prepareStatement(query1);
                statement.setString(1, (String)filter.get("SIL_SERVICE_COMP_KEY"));
                ResultSet oimResult = statement.executeQuery();
                while (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_SERVICE_COMP_KEY",
                               oimResult.getString("SIL_SERVICE_COMP_KEY"));
                    record.put("SIL_SYSTEM_TYPE_KEY",
                               oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
                    records.add(record);
                }
                result.setRecords(records);
                String[] metadata =
                { "SIL_SCO_STY_JOIN" };
                result.setMetadata(metadata);

                statement.close();
                oimResult.close();
            } else {
                PreparedStatement statement = dbRef.prepareStatement(query2);
                statement.setString(1, (String)filter.get("SIL_SYSTEM_TYPE_KEY"));
                ResultSet oimResult = statement.executeQuery();
                while (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_SERVICE_COMP_KEY",
                               oimResult.getString("SIL_SERVICE_COMP_KEY"));
                    record.put("SIL_SYSTEM_TYPE_KEY",
                               oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
                    records.add(record);
                }
                result.setRecords(records);
                String[] metadata =
                { "SIL_SCO_STY_JOIN" };
                result.setMetadata(metadata);

                statement.close();
                oimResult.close();
            }
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        return result;
    }

    /**
     * Reads asynchronous analysis rows. More than one entry selects by analysis type and current
     * status, otherwise by SIL_ASYNCH_INFO_SOD_ANL_ID. Either branch can return many records, and
     * no metadata is set.
     */
    private LookupResultSet selectEntriesFromSilAsynchInfo(Connection dbRef,
                                                           Map filter)
        throws SILInfrastructureException {

        LookupResultSet result = new LookupResultSet();
        List records = new ArrayList();
        try {
            // The status query suits polling, for example all rows whose type is T and status S,
            // each returned with its key, system key, operation id and analysis id.
            if (filter.size()>1) {
                String query =
                    "select SIL_ASYNCH_INFO_KEY, SIL_SYSTEM_KEY, SIL_ASYNCH_INFO_IDM_OPER_ID, SIL_ASYNCH_INFO_SOD_ANL_ID, SIL_ASYNCH_INFO_ANL_RESULT FROM SIL_ASYNCH_INFO WHERE SIL_ASYNCH_INFO_ANL_TYPE=? AND SIL_ASYNCH_INFO_CURRENT_STA=?";
                PreparedStatement statement = dbRef.prepareStatement(query);
                statement.setString(1, (String)filter.get("SIL_ASYNCH_INFO_ANL_TYPE"));
                statement.setString(2, (String)filter.get("SIL_ASYNCH_INFO_CURRENT_STA"));

                statement.execute();
                ResultSet oimResult =
                    statement.executeQuery();
                while (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_ASYNCH_INFO_IDM_OPER_ID",
                               oimResult.getString("SIL_ASYNCH_INFO_IDM_OPER_ID"));
                    record.put("SIL_ASYNCH_INFO_SOD_ANL_ID",
                               oimResult.getString("SIL_ASYNCH_INFO_SOD_ANL_ID"));
                    record.put("SIL_ASYNCH_INFO_KEY",
                               oimResult.getString("SIL_ASYNCH_INFO_KEY"));
                    record.put("SIL_SYSTEM_KEY",
                               oimResult.getString("SIL_SYSTEM_KEY"));
                    records.add(record);
                }
            } else {
                // The single-key lookup maps each row to the same four columns as the status
                // branch, so callers get one record shape from both branches.
                String query =
                    "select * FROM SIL_ASYNCH_INFO WHERE SIL_ASYNCH_INFO_SOD_ANL_ID=?";
                PreparedStatement statement = dbRef.prepareStatement(query);
                statement.setString(1, (String)filter.get("SIL_ASYNCH_INFO_SOD_ANL_ID"));
                statement.execute();
                ResultSet oimResult =
                    statement.executeQuery();
                while (oimResult.next()) {
                    Map record = new HashMap();
                    record.put("SIL_ASYNCH_INFO_KEY",
                               oimResult.getString("SIL_ASYNCH_INFO_KEY"));
                    record.put("SIL_SYSTEM_KEY",
                               oimResult.getString("SIL_SYSTEM_KEY"));
                    record.put("SIL_ASYNCH_INFO_IDM_OPER_ID",
                               oimResult.getString("SIL_ASYNCH_INFO_IDM_OPER_ID"));
                    record.put("SIL_ASYNCH_INFO_SOD_ANL_ID",
                               oimResult.getString("SIL_ASYNCH_INFO_SOD_ANL_ID"));

                    records.add(record);
                }
            }
            // Set once after either branch, so an empty match still yields an empty list in the
            // result.
            result.setRecords(records);
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        return result;
    }

    /**
     * Builds connection parameters from the config registry and returns a new open Connection via
     * connectToDB. The params argument is not read; all settings come from the registry keys named
     * below.
     */
    @Override
    public Object getDatabaseContext(Map params)
        throws SILInfrastructureException {
        Map dbparam = new HashMap();
        try {
            SILConfigXMLRegistry configRegistry =
                SILConfigXMLRegistry.getInstance();
            SoDObjectFactory objFactory =
                SoDObjectFactory.getInstance(configRegistry);
            // Crypto stays enabled unless the SecurityEnabled value is exactly "FALSE"; "false",
            // any other value or a missing value all leave it on, which then requires a usable
            // SecurityImpl class.
            boolean cryptoEnabled = true;
            CryptoOperations cryptoOperImpl = null;
            if ("FALSE".equals(configRegistry.getConfigValue("Infrastructure.SecurityEnabled"))) {
                cryptoEnabled = false;
            }
            // The crypto implementation is created only when enabled, so cryptoOperImpl being null
            // below means security is off and the password is used exactly as configured.
            if (cryptoEnabled) {
                String cryptoOperImplClass =
                    configRegistry.getConfigValue("Infrastructure.SecurityImpl");
                cryptoOperImpl =
                        objFactory.getCryptoOperationsImpl(cryptoOperImplClass);
            }
            String driver = configRegistry.getConfigValue("directDB.driver");
            String url = configRegistry.getConfigValue("directDB.url");
            String username =
                configRegistry.getConfigValue("directDB.username");
            String password =
                configRegistry.getConfigValue("directDB.password");
            String isPasswordEncrypted =
                configRegistry.getConfigValue("directDB.password.encrypted");
            // The flag is compared with equals on the value itself, so a missing
            // directDB.password.encrypted setting throws a NullPointerException here, which none
            // of the catch clauses below handle.
            if (isPasswordEncrypted.equals("false") && cryptoOperImpl != null) {
                cryptoOperImpl.encrypt(password);
             } else if (password != null && cryptoOperImpl != null && isPasswordEncrypted.equals("true")) {
                password = cryptoOperImpl.decrypt(password);
            }

            dbparam.put("driver", driver);
            dbparam.put("url", url);
            dbparam.put("username", username);
            dbparam.put("password", password);

        } catch (SecurityException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        } catch (SILSecurityException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        } catch (SILException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        }
        // Connecting happens outside the try, so driver and SQL failures are wrapped by
        // connectToDB itself rather than by the catches above.
        return connectToDB(dbparam);
    }

    /**
     * Dispatches a write by table name and the update flag, and returns the affected row's key. It
     * returns 0 for an unknown table, for an update of SIL_SCO_STY_JOIN, and when an insert or
     * update touches no row.
     */
    @Override
    public long saveObjectToDB(Object silDBCtx, Map objectInputData,
                               String objectName, Map filter, boolean update)
        throws SILInfrastructureException {
        long objectKey = 0;

        // As in findObjectsFromDB, the table tests are separate ifs over distinct literals, so
        // exactly one helper runs for a known name.
        if ("SIL_SYSTEM_TYPE".equals(objectName) && !update) {
            objectKey = insertEntryIntoSystemTypeTable((Connection)silDBCtx, objectInputData);
        } else if ("SIL_SYSTEM_TYPE".equals(objectName) && update) {
            objectKey =
                    updateEntryOfSystemTypeTable((Connection)silDBCtx, objectInputData, filter);
        }

        if ("SIL_SYSTEM".equals(objectName) && !update) {
            objectKey = insertEntryIntoSystemTable((Connection)silDBCtx, objectInputData);
        } else if ("SIL_SYSTEM".equals(objectName) && update) {
            objectKey =
                    updateEntryOfSystemTable((Connection)silDBCtx, objectInputData, filter);
        }

        if ("SIL_PARAMETERS".equals(objectName) && !update) {
            objectKey =
                    insertEntryIntoParametersTable((Connection)silDBCtx, objectInputData);
        } else if ("SIL_PARAMETERS".equals(objectName) && update) {
            objectKey =
                    updateEntryOfParametersTable((Connection)silDBCtx, objectInputData, filter);
        }

        if ("SIL_SERVICE_COMP".equals(objectName) && !update) {
            objectKey =
                    insertEntryIntoServiceComponentTable((Connection)silDBCtx,
                                                         objectInputData);
        } else if ("SIL_SERVICE_COMP".equals(objectName) && update) {
            objectKey =
                    updateEntryOfServiceComponentTable((Connection)silDBCtx,
                                                       objectInputData,
                                                       filter);
        }
        // Join rows are insert-only here; with update true this table matches no branch and the
        // call returns 0 without touching the database.
        if ("SIL_SCO_STY_JOIN".equals(objectName) && !update) {
            objectKey =
                    insertEntryIntoScomSysTypeJoinTable((Connection)silDBCtx,
                                                        objectInputData);
        }
        if ("SIL_ASYNCH_INFO".equals(objectName) && !update) {
            objectKey =
                    insertEntryIntoSILAsynchInfoTable((Connection)silDBCtx,
                                                      objectInputData);
        } else if ("SIL_ASYNCH_INFO".equals(objectName) && update) {
            objectKey =
                    updateEntryOfSILAsynchInfoTable((Connection)silDBCtx,
                                                    objectInputData, filter);
        }


        // Callers cannot tell "no row written" from an unsupported table: both give 0.
        return objectKey;
    }

    /**
     * Inserts a system type and returns its new key. The key comes from a database sequence when
     * the driver reports the name "Oracle JDBC driver", and otherwise from SCOPE_IDENTITY() in the
     * same batch as the insert.
     */
    private long insertEntryIntoSystemTypeTable(Connection dbRef,
                                                Map objectInputData)
        throws SILInfrastructureException {
        long primaryKey = 0;
        try {
            DatabaseMetaData meta = dbRef.getMetaData();

            // The driver name must match this string exactly; any other driver, including another
            // build reporting a different name, takes the identity-column branch.
            if (meta.getDriverName().equals("Oracle JDBC driver")) {
                Statement stmt = dbRef.createStatement();
                ResultSet rs_seq =
                    stmt.executeQuery("select SIL_SYSTEM_TYPE_SEQ.NEXTVAL from Dual");
                rs_seq.next();
                // The key is taken before the insert, so it is consumed even if the insert then
                // fails; if the sequence returns 42, the insert writes key 42 and returns 42.
                long system_type_seq = rs_seq.getLong("NEXTVAL");
                stmt.close();
                rs_seq.close();
                // The sequence value is a long, so concatenating it into the SQL text yields a
                // numeric literal; all user-supplied values still go through bind parameters.
                String query =
                    "insert into SIL_SYSTEM_TYPE(SIL_SYSTEM_TYPE_KEY,SIL_SYSTEM_TYPE_NAME,SIL_SYSTEM_TYPE_INFO_XML,SIL_TYPES_KEY)values(" +
                    system_type_seq + ",?,?,?)";

                PreparedStatement statement = dbRef.prepareStatement(query);
                statement.setString(1, (String)objectInputData.get("SIL_SYSTEM_TYPE_NAME"));
                statement.setString(2, (String)objectInputData.get("SIL_SYSTEM_TYPE_INFO_XML"));
                statement.setString(3, (String)objectInputData.get("SIL_TYPES_KEY"));

                int executed = statement.executeUpdate();
                // A row count of zero leaves primaryKey at 0, which callers see as "not inserted".
                if (executed != 0) {
                    primaryKey = system_type_seq;
                }
            } else {
                // Insert and identity read run as one batch, so SCOPE_IDENTITY() refers to this
                // insert; SET NOCOUNT ON suppresses the update count so that executeQuery receives
                // the select's result set first.
                String query =
                    "SET NOCOUNT ON insert into SIL_SYSTEM_TYPE(SIL_SYSTEM_TYPE_NAME,SIL_SYSTEM_TYPE_INFO_XML,SIL_TYPES_KEY)values(?,?,?) select SCOPE_IDENTITY() AS [SCOPE_IDENTITY]";
                PreparedStatement statement = dbRef.prepareStatement(query);
                statement.setString(1, (String)objectInputData.get("SIL_SYSTEM_TYPE_NAME"));
                statement.setString(2, (String)objectInputData.get("SIL_SYSTEM_TYPE_INFO_XML"));
                statement.setString(3, (String)objectInputData.get("SIL_TYPES_KEY"));
                ResultSet rs_seq = statement.executeQuery();
                rs_seq.next();
                // No row-count check here: the key read from the identity select is returned as
                // is.
                primaryKey = (rs_seq.getLong("SCOPE_IDENTITY"));
            }

        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        return primaryKey;
    }

    /**
     * Updates name, info XML and types key of the system type named by filter's
     * SIL_SYSTEM_TYPE_KEY, returning that key when a row changed and 0 otherwise.
     */
    private long updateEntryOfSystemTypeTable(Connection dbRef,
                                              Map objectInputData, Map filter)
        throws SILInfrastructureException {
        long primaryKey = 0;
        String system_type_key = (String)filter.get("SIL_SYSTEM_TYPE_KEY");
        String query =
            "update SIL_SYSTEM_TYPE set SIL_SYSTEM_TYPE_NAME=?,SIL_SYSTEM_TYPE_INFO_XML=?,SIL_TYPES_KEY=? where SIL_SYSTEM_TYPE_KEY=?";
        try {
            PreparedStatement statement = dbRef.prepareStatement(query);
            statement.setString(1, (String)objectInputData.get("SIL_SYSTEM_TYPE_NAME"));
            statement.setString(2, (String)objectInputData.get("SIL_SYSTEM_TYPE_INFO_XML"));
            statement.setString(3, (String)objectInputData.get("SIL_TYPES_KEY"));
            statement.setString(4, system_type_key);
            int executed = statement.executeUpdate();
            if (executed != 0) {
                // The key string from the filter is parsed only after a successful update; "15"
                // returns 15, while a non-numeric key such as "abc" throws NumberFormatException,
                // which is not wrapped.
                primaryKey = Long.parseLong(system_type_key);
            }
            statement.close();
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        return primaryKey;
    }


    /**
     * Inserts a system using the same sequence-or-identity scheme as the system-type insert, with
     * SIL_SYSTEM_SEQ supplying the key on the sequence path.
     */
    private long insertEntryIntoSystemTable(Connection dbRef,
                                            Map objectInputData)
        throws SILInfrastructureException {
        long primaryKey = 0;
        try {
            DatabaseMetaData meta = dbRef.getMetaData();
            if (meta.getDriverName().equals("Oracle JDBC driver")) {
                Statement stmt = dbRef.createStatement();
                ResultSet rs_seq =
                    stmt.executeQuery("select SIL_SYSTEM_SEQ.NEXTVAL from Dual");
                rs_seq.next();
                long system_seq = rs_seq.getLong("NEXTVAL");
                stmt.close();
                rs_seq.close();
                // Name and type key are bound; only the sequence-derived key is placed in the SQL
                // text.
                String insertSystemTableString =
                    "insert into SIL_SYSTEM(SIL_SYSTEM_KEY,SIL_SYSTEM_NAME,SIL_SYSTEM_TYPE_KEY)" +
                    " values(" + system_seq + ",?,?)";
                PreparedStatement statement =
                    dbRef.prepareStatement(insertSystemTableString);
                statement.setString(1, (String)objectInputData.get("SIL_SYSTEM_NAME"));
                statement.setString(2, (String)objectInputData.get("SIL_SYSTEM_TYPE_KEY"));

                int executed = statement.executeUpdate();
                if (executed != 0) {
                    primaryKey = system_seq;
                }
            } else {
                String insertSystemTableString =
                    "SET NOCOUNT ON insert into SIL_SYSTEM(SIL_SYSTEM_NAME,SIL_SYSTEM_TYPE_KEY)" +
                    " values(?,?) select SCOPE_IDENTITY() AS [SCOPE_IDENTITY]";
                PreparedStatement statement =
                    dbRef.prepareStatement(insertSystemTableString);
                statement.setString(1, (String)objectInputData.get("SIL_SYSTEM_NAME"));
                statement.setString(2, (String)objectInputData.get("SIL_SYSTEM_TYPE_KEY"));
                ResultSet rs_seq = statement.executeQuery();
                rs_seq.next();
                primaryKey = (rs_seq.getLong("SCOPE_IDENTITY"));
            }
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }

        return primaryKey;
    }

    /**
     * Rewrites name and type key of the system whose key is in filter's SIL_SYSTEM_KEY; both input
     * fields are always written, so an absent one is stored as NULL.
     */
    private long updateEntryOfSystemTable(Connection dbRef,
                                          Map objectInputData, Map filter)
        throws SILInfrastructureException {
        long primaryKey = 0;
        String system_key = (String)filter.get("SIL_SYSTEM_KEY");
        String query =
            "update SIL_SYSTEM set SIL_SYSTEM_NAME=?, SIL_SYSTEM_TYPE_KEY=? where SIL_SYSTEM_KEY=?";
        try {
            PreparedStatement statement = dbRef.prepareStatement(query);
            statement.setString(1, (String)objectInputData.get("SIL_SYSTEM_NAME"));
            statement.setString(2, (String)objectInputData.get("SIL_SYSTEM_TYPE_KEY"));
            statement.setString(3, system_key);
            int executed = statement.executeUpdate();
            if (executed != 0) {
                primaryKey = Long.parseLong(system_key);
            }
            statement.close();
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        return primaryKey;
    }


    /**
     * Inserts one parameter row tied to SIL_SYSTEM_KEY and returns its key, from
     * SIL_PARAMETERS_SEQ or from the identity batch depending on the driver name.
     */
    private long insertEntryIntoParametersTable(Connection dbRef,
                                                Map objectInputData)
        throws SILInfrastructureException {
        long primaryKey = 0;
        try {
            DatabaseMetaData meta = dbRef.getMetaData();
            if (meta.getDriverName().equals("Oracle JDBC driver")) {
                Statement stmt = dbRef.createStatement();
                ResultSet rs_seq =
                    stmt.executeQuery("select SIL_PARAMETERS_SEQ.NEXTVAL from Dual");
                rs_seq.next();
                long parameter_seq = rs_seq.getLong("NEXTVAL");
                stmt.close();
                rs_seq.close();
                String query =
                    "insert into SIL_PARAMETERS(SIL_PARAMETERS_KEY,SIL_SYSTEM_KEY,SIL_PARAMETERS_NAME,SIL_PARAMETERS_VALUE)" +
                    " values(" + parameter_seq + ",?,?,?)";
                PreparedStatement statement = dbRef.prepareStatement(query);
                statement.setString(1, (String)objectInputData.get("SIL_SYSTEM_KEY"));
                statement.setString(2, (String)objectInputData.get("SIL_PARAMETERS_NAME"));
                statement.setString(3, (String)objectInputData.get("SIL_PARAMETERS_VALUE"));
                int executed = statement.executeUpdate();
                if (executed != 0) {
                    primaryKey = parameter_seq;
                }
                statement.close();
            } else {
                String query =
                    "SET NOCOUNT ON insert into SIL_PARAMETERS(SIL_SYSTEM_KEY,SIL_PARAMETERS_NAME,SIL_PARAMETERS_VALUE)" +
                    " values(?,?,?) select SCOPE_IDENTITY() AS [SCOPE_IDENTITY]";
                PreparedStatement statement = dbRef.prepareStatement(query);
                statement.setString(1, (String)objectInputData.get("SIL_SYSTEM_KEY"));
                statement.setString(2, (String)objectInputData.get("SIL_PARAMETERS_NAME"));
                statement.setString(3, (String)objectInputData.get("SIL_PARAMETERS_VALUE"));
                ResultSet rs_seq = statement.executeQuery();
                rs_seq.next();
                primaryKey = (rs_seq.getLong("SCOPE_IDENTITY"));
                statement.close();
            }
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        return primaryKey;
    }

    /**
     * Updates a parameter's system key, name and value by filter's SIL_PARAMETERS_KEY; the
     * returned key is that string parsed to long, or 0 when no row matched.
     */
    private long updateEntryOfParametersTable(Connection dbRef,
                                              Map objectInputData, Map filter)
        throws SILInfrastructureException {
        long primaryKey = 0;
        String parameter_key = (String)filter.get("SIL_PARAMETERS_KEY");
        String query =
            "update SIL_PARAMETERS set SIL_SYSTEM_KEY=?,SIL_PARAMETERS_NAME=?,SIL_PARAMETERS_VALUE=? where SIL_PARAMETERS_KEY=?";
        try {
            PreparedStatement statement = dbRef.prepareStatement(query);
            statement.setString(1, (String)objectInputData.get("SIL_SYSTEM_KEY"));
            statement.setString(2, (String)objectInputData.get("SIL_PARAMETERS_NAME"));
            statement.setString(3, (String)objectInputData.get("SIL_PARAMETERS_VALUE"));
            statement.setString(4, parameter_key);
            int executed = statement.executeUpdate();
            if (executed != 0) {
                primaryKey = Long.parseLong(parameter_key);
            }
            statement.close();
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        return primaryKey;
    }


    /**
     * Inserts a service component record, including its class name and info XML, and returns its
     * key, using the same sequence-or-identity choice as the other inserts.
     */
    private long insertEntryIntoServiceComponentTable(Connection dbRef,
                                                      Map objectInputData)
        throws SILInfrastructureException {
        long primaryKey = 0;
        try {
            DatabaseMetaData meta = dbRef.getMetaData();
            if (meta.getDriverName().equals("Oracle JDBC driver")) {
                Statement stmt = dbRef.createStatement();
                ResultSet rs_seq =
                    stmt.executeQuery("select SIL_SERVICE_COMP_SEQ.NEXTVAL from Dual");
                rs_seq.next();
                long service_component_seq = rs_seq.getLong("NEXTVAL");
                stmt.close();
                rs_seq.close();
                String query =
                    " insert into SIL_SERVICE_COMP(SIL_SERVICE_COMP_KEY,SIL_TYPES_KEY," +
                    "SIL_SERVICE_COMP_SERVICE_NAME,SIL_SERVICE_COMP_CLASS,SIL_SERVICE_COMP_INFO_XML)" +
                    " values (" + service_component_seq + ",?,?,?,?)";
                PreparedStatement statement = dbRef.prepareStatement(query);
                statement.setString(1, (String)objectInputData.get("SIL_TYPES_KEY"));
                statement.setString(2, (String)objectInputData.get("SIL_SERVICE_COMP_SERVICE_NAME"));
                statement.setString(3, (String)objectInputData.get("SIL_SERVICE_COMP_CLASS"));
                statement.setString(4, (String)objectInputData.get("SIL_SERVICE_COMP_INFO_XML"));

                int executed = statement.executeUpdate();
                if (executed != 0) {
                    primaryKey = service_component_seq;
                }
                statement.close();
            } else {
                String query =
                    "SET NOCOUNT ON insert into SIL_SERVICE_COMP(SIL_TYPES_KEY,SIL_SERVICE_COMP_SERVICE_NAME" +
                    ",SIL_SERVICE_COMP_CLASS,SIL_SERVICE_COMP_INFO_XML)" +
                    " values (?,?,?,?) select SCOPE_IDENTITY() AS [SCOPE_IDENTITY]";
                PreparedStatement statement = dbRef.prepareStatement(query);
                statement.setString(1, (String)objectInputData.get("SIL_TYPES_KEY"));
                statement.setString(2, (String)objectInputData.get("SIL_SERVICE_COMP_SERVICE_NAME"));
                statement.setString(3, (String)objectInputData.get("SIL_SERVICE_COMP_CLASS"));
                statement.setString(4, (String)objectInputData.get("SIL_SERVICE_COMP_INFO_XML"));
                ResultSet rs_seq = statement.executeQuery();
                rs_seq.next();
                primaryKey = (rs_seq.getLong("SCOPE_IDENTITY"));
                statement.close();
            }
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        return primaryKey;
    }


    /**
     * Overwrites all four editable component columns for the key in filter's SIL_SERVICE_COMP_KEY
     * and returns that key when a row was changed.
     */
    private long updateEntryOfServiceComponentTable(Connection dbRef,
                                                    Map objectInputData,
                                                    Map filter)
        throws SILInfrastructureException {
        long primaryKey = 0;
        String service_componenet_key =
            (String)filter.get("SIL_SERVICE_COMP_KEY");
        String query =
            "update SIL_SERVICE_COMP set SIL_TYPES_KEY=?,SIL_SERVICE_COMP_SERVICE_NAME=?,SIL_SERVICE_COMP_CLASS=?" +
            ",SIL_SERVICE_COMP_INFO_XML=? where SIL_SERVICE_COMP_KEY=?";
        try {
            PreparedStatement statement = dbRef.prepareStatement(query);
            statement.setString(1, (String)objectInputData.get("SIL_TYPES_KEY"));
            statement.setString(2, (String)objectInputData.get("SIL_SERVICE_COMP_SERVICE_NAME"));
            statement.setString(3, (String)objectInputData.get("SIL_SERVICE_COMP_CLASS"));
            statement.setString(4, (String)objectInputData.get("SIL_SERVICE_COMP_INFO_XML"));
            statement.setString(5, service_componenet_key);
            statement.executeUpdate();
            int executed = statement.executeUpdate();
            // A positive count means the key in the filter existed; the method then echoes it back
            // as a long.
            if (executed != 0) {
                primaryKey = Long.parseLong(service_componenet_key);
            }
            statement.close();
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        return primaryKey;
    }


    /**
     * Adds one type-to-component link. The table has no generated key in this code, so the return
     * value stays 0 whether or not the row is written.
     */
    private long insertEntryIntoScomSysTypeJoinTable(Connection dbRef,
                                                     Map objectInputData)
        throws SILInfrastructureException {
        long primaryKey = 0;
        String query =
            "insert into SIL_SCO_STY_JOIN(SIL_SYSTEM_TYPE_KEY,SIL_SERVICE_COMP_KEY) values(?,?)";
        try {
            PreparedStatement statement = dbRef.prepareStatement(query);
            statement.setString(1, (String)objectInputData.get("SIL_SYSTEM_TYPE_KEY"));
            statement.setString(2, (String)objectInputData.get("SIL_SERVICE_COMP_KEY"));
            statement.executeUpdate();
            statement.close();
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        // Always 0, which saveObjectToDB passes straight through to the caller.
        return primaryKey;
    }


    /**
     * Inserts an asynchronous analysis record with system key, operation id, analysis id, type,
     * status and result, and returns its key from SIL_ASYNCH_INFO_SEQ or from the identity batch.
     */
    private long insertEntryIntoSILAsynchInfoTable(Connection dbRef,
                                                   Map objectInputData)
        throws SILInfrastructureException {
        long primaryKey = 0;
        try {
            DatabaseMetaData meta = dbRef.getMetaData();
            if (meta.getDriverName().equals("Oracle JDBC driver")) {
                Statement stmt = dbRef.createStatement();
                ResultSet rs_seq =
                    stmt.executeQuery("select SIL_ASYNCH_INFO_SEQ.NEXTVAL from Dual");
                rs_seq.next();
                long asynch_info_seq = rs_seq.getLong("NEXTVAL");
                stmt.close();
                rs_seq.close();
                String query =
                    "insert into SIL_ASYNCH_INFO(SIL_ASYNCH_INFO_KEY,SIL_SYSTEM_KEY," +
                    "SIL_ASYNCH_INFO_IDM_OPER_ID,SIL_ASYNCH_INFO_SOD_ANL_ID,SIL_ASYNCH_INFO_ANL_TYPE,SIL_ASYNCH_INFO_CURRENT_STA," +
                    "SIL_ASYNCH_INFO_ANL_RESULT) values(" + asynch_info_seq +
                    ",?,?,?,?,?,?)";
                PreparedStatement statement = dbRef.prepareStatement(query);
                statement.setString(1, (String)objectInputData.get("SIL_SYSTEM_KEY"));
                statement.setString(2, (String)objectInputData.get("SIL_ASYNCH_INFO_IDM_OPER_ID"));
                statement.setString(3, (String)objectInputData.get("SIL_ASYNCH_INFO_SOD_ANL_ID"));
                statement.setString(4, (String)objectInputData.get("SIL_ASYNCH_INFO_ANL_TYPE"));
                statement.setString(5, (String)objectInputData.get("SIL_ASYNCH_INFO_CURRENT_STA"));
                statement.setString(6, (String)objectInputData.get("SIL_ASYNCH_INFO_ANL_RESULT"));
                int executed = statement.executeUpdate();
                if (executed != 0) {
                    primaryKey = asynch_info_seq;
                }
            } else {
                String query =
                    "SET NOCOUNT ON insert into SIL_ASYNCH_INFO(SIL_SYSTEM_KEY,SIL_ASYNCH_INFO_IDM_OPER_ID,SIL_ASYNCH_INFO_SOD_ANL_ID,SIL_ASYNCH_INFO_ANL_TYPE,SIL_ASYNCH_INFO_CURRENT_STA,SIL_ASYNCH_INFO_ANL_RESULT)" +
                    " values(?,?,?,?,?,?) select SCOPE_IDENTITY() AS [SCOPE_IDENTITY]";
                PreparedStatement statement = dbRef.prepareStatement(query);
                statement.setString(1, (String)objectInputData.get("SIL_SYSTEM_KEY"));
                statement.setString(2, (String)objectInputData.get("SIL_ASYNCH_INFO_IDM_OPER_ID"));
                statement.setString(3, (String)objectInputData.get("SIL_ASYNCH_INFO_SOD_ANL_ID"));
                statement.setString(4, (String)objectInputData.get("SIL_ASYNCH_INFO_ANL_TYPE"));
                statement.setString(5, (String)objectInputData.get("SIL_ASYNCH_INFO_CURRENT_STA"));
                statement.setString(6, (String)objectInputData.get("SIL_ASYNCH_INFO_ANL_RESULT"));
                ResultSet rs_seq = statement.executeQuery();
                rs_seq.next();
                primaryKey = (rs_seq.getLong("SCOPE_IDENTITY"));
                statement.close();
            }
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        return primaryKey;
    }


    /**
     * Changes only the status and result of the row keyed by filter's SIL_ASYNCH_INFO_KEY; the
     * system key, ids and type written at insert stay as they were.
     */
    private long updateEntryOfSILAsynchInfoTable(Connection dbRef,
                                                 Map objectInputData,
                                                 Map filter)
        throws SILInfrastructureException {
        long primaryKey = 0;
        String silAsynchInfoKey =
            (String)filter.get("SIL_ASYNCH_INFO_KEY");
        // Both columns are always set, so an update that omits the result entry stores NULL in
        // SIL_ASYNCH_INFO_ANL_RESULT.
        String query =
            "update SIL_ASYNCH_INFO set SIL_ASYNCH_INFO_CURRENT_STA=?,SIL_ASYNCH_INFO_ANL_RESULT=? where SIL_ASYNCH_INFO_KEY=?";
        try {
            PreparedStatement statement = dbRef.prepareStatement(query);
            statement.setString(1, (String)objectInputData.get("SIL_ASYNCH_INFO_CURRENT_STA"));
            statement.setString(2, (String)objectInputData.get("SIL_ASYNCH_INFO_ANL_RESULT"));
            statement.setString(3, silAsynchInfoKey);
            int executed = statement.executeUpdate();
            if (executed != 0) {
                primaryKey = Long.parseLong(silAsynchInfoKey);
            }
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
        return primaryKey;
    }


    /**
     * Static and free of instance state, so it can be called directly with a map holding the keys
     * driver, url, username and password.
     */
    public static Connection connectToDB(Map params)
        throws SILInfrastructureException {
        Connection con = null;
        try {
            // Loading the driver class by name registers it with DriverManager for older drivers;
            // a class not on the classpath surfaces as SILInfrastructureException with the
            // class-loader message.
            Class.forName((String)params.get("driver"));
            con =
 DriverManager.getConnection((String)params.get("url"), (String)params.get("username"),
                                        (String)params.get("password"));
            return con;
        } catch (ClassNotFoundException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        } catch (SQLException e) {
            throw new SILInfrastructureException(e.getErrorCode() +
                                                 e.getMessage(), e);
        }
    }

}
