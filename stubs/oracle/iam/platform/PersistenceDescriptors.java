// Stand-in for the host platform's persistence mappings (the object-relational project of its persistence session).
package oracle.iam.platform;

import oracle.iam.identity.usermgmt.vo.UserAttributeReservationRecord;
import oracle.iam.scheduler.vo.JobHistory;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sequencing.NativeSequence;
import org.eclipse.persistence.sessions.Project;

/**
 * The classes that the persistence session maps to the tables of db/schema.sql, with their
 * sequences and named queries.
 */
final class PersistenceDescriptors {

    private PersistenceDescriptors() {
    }

    static void addTo(Project project) {
        project.getLogin().addSequence(new NativeSequence("JOB_HISTORY_SEQ", 1, false));
        RelationalDescriptor history = new RelationalDescriptor();
        history.setJavaClass(JobHistory.class);
        history.setTableName("JOB_HISTORY");
        history.setPrimaryKeyFieldName("ID");
        history.setSequenceNumberFieldName("ID");
        history.setSequenceNumberName("JOB_HISTORY_SEQ");
        String[][] fields = { { "id", "ID" }, { "jobName", "JOB_NAME" }, { "status", "STATUS" },
            { "customStatus", "CUSTOM_STATUS" }, { "infotype", "INFOTYPE" }, { "jobStartTime", "JOB_START_TIME" },
            { "jobEndTime", "JOB_END_TIME" }, { "errorData", "ERROR_DATA" }, { "jobParams", "JOB_PARAMS" } };
        for (String[] f : fields) {
            history.addDirectMapping(f[0], f[1]);
        }
        ReadObjectQuery byId = new ReadObjectQuery(JobHistory.class);
        byId.setSelectionCriteria(byId.getExpressionBuilder().get("id").equal(byId.getExpressionBuilder().getParameter("id")));
        byId.addArgument("id", Long.class);
        history.getQueryManager().addQuery("findJobHistory", byId);
        project.addDescriptor(history);

        project.getLogin().addSequence(new NativeSequence("USR_ATTR_RESERVATION_SEQ", 1, false));
        RelationalDescriptor reservation = new RelationalDescriptor();
        reservation.setJavaClass(UserAttributeReservationRecord.class);
        reservation.setTableName("USR_ATTR_RESERVATION");
        reservation.setPrimaryKeyFieldName("ID");
        reservation.setSequenceNumberFieldName("ID");
        reservation.setSequenceNumberName("USR_ATTR_RESERVATION_SEQ");
        reservation.addDirectMapping("id", "ID");
        reservation.addDirectMapping("requestId", "REQUEST_ID");
        reservation.addDirectMapping("attributeName", "ATTRIBUTE_NAME");
        reservation.addDirectMapping("reservedValue", "RESERVED_VALUE");
        project.addDescriptor(reservation);
    }
}
