// Stand-in for oracle.mds.query.QueryFactory, from the metadata store API (no registry serves it).
package oracle.mds.query;

import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;

/** Makes metadata queries. */
public class QueryFactory {

    public static DocumentQuery createDocumentQuery(MDSInstance instance, Condition condition) {
        return new DocumentQuery(instance, condition);
    }

    public static CustQuery createCustQuery(MDSSession session, NameCondition condition) {
        return new CustQuery(session, condition);
    }
}
