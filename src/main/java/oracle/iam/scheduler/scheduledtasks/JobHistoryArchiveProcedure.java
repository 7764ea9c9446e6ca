package oracle.iam.scheduler.scheduledtasks;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import oracle.iam.oimdataproviders.impl.StoredProcedureResult;

/**
 * The database procedure oim_sp_job_history_archive that {@link JobHistoryArchival} calls (db/schema.sql makes it
 * an alias of {@link #archive}): the job history rows of runs started before the archival date (ddMMyyyy) leave
 * JOB_HISTORY, in batches of the batch size; with the archive flag 1 they are first copied to JOB_HISTORY_ARCHIVE,
 * with 0 they are purged. The result's one row holds the call's parameters in order, the number of rows handled
 * third (the OUT parameter that the task reads).
 */
public class JobHistoryArchiveProcedure {

	private static final String[] PARAMETERS = { "p_archival_date", "p_archive_flag", "p_rows_out", "p_batch_size" };

	private static final int[] TYPES = { Types.VARCHAR, Types.VARCHAR, Types.BIGINT, Types.BIGINT };

	public static ResultSet archive(Connection conn, String archivalDate, String archiveFlag, Long rows,
			Long batchSize) throws SQLException {
		long count = 0;
		// When isColumnList holds, no rows are touched and the count stays 0.
		if (!StoredProcedureResult.isColumnList(conn)) {
			Timestamp before;
			try {
				// A date that does not parse in the form ddMMyyyy fails the call as an
				// SQLException.
				before = new Timestamp(new SimpleDateFormat("ddMMyyyy").parse(archivalDate).getTime());
			} catch (ParseException e) {
				throw new SQLException(e.getMessage(), e);
			}
			String ids = "SELECT ID FROM JOB_HISTORY WHERE JOB_START_TIME < ? ORDER BY ID FETCH FIRST ? ROWS ONLY";
			// The loop ends when a delete removes no rows; the first -1 is never added to count.
			// With a batch size of 100 and 250 old rows, the passes delete 100, 100, 50 and 0, so
			// count is 250.
			for (int done = -1; done != 0; count += done) {
				// The copy and the delete pick the same first batchSize ids in id order, so the
				// rows copied are the rows deleted.
				if ("1".equals(archiveFlag)) {
					update(conn, "INSERT INTO JOB_HISTORY_ARCHIVE SELECT * FROM JOB_HISTORY WHERE ID IN (" + ids + ")",
							before, batchSize);
				}
				// With a batch size of 0 nothing is deleted and the loop ends at once.
				done = update(conn, "DELETE FROM JOB_HISTORY WHERE ID IN (" + ids + ")", before, batchSize);
			}
		}
		// count is the third value, the OUT parameter the task reads.
		return StoredProcedureResult.of(conn, PARAMETERS, TYPES, archivalDate, archiveFlag, count, batchSize);
	}

	private static int update(Connection conn, String sql, Timestamp before, Long batchSize) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setTimestamp(1, before);
			ps.setLong(2, batchSize);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
