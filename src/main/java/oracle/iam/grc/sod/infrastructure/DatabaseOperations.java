/*
 * Work goes through an untyped context that getDatabaseContext opens from a parameter map and
 * closeDatabaseContext releases; lookups return a LookupResultSet and saves return a long.
 */
package oracle.iam.grc.sod.infrastructure;

import java.util.Map;

import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.vo.LookupResultSet;

/**
 * Reads and saves the objects of the SoD integration layer in a database.
 */
public interface DatabaseOperations {

    Object getDatabaseContext(Map params) throws SILInfrastructureException;

    void closeDatabaseContext(Object silDBCtx) throws SILInfrastructureException;

    /**
     * Takes a reference named dbRef instead of the context that findObjectsFromDB takes.
     */
    LookupResultSet findSystemTypeFromDB(Object dbRef) throws SILInfrastructureException;

    LookupResultSet findObjectsFromDB(Object silDBCtx, String objectName, Map filter)
        throws SILInfrastructureException;

    long saveObjectToDB(Object silDBCtx, Map objectInputData, String objectName, Map filter,
        boolean update) throws SILInfrastructureException;
}
