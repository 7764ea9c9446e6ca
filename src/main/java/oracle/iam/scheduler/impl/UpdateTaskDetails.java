/*
 * Copies a job's parameter values into the tsa rows of its task. It selects every tsa_key and
 * tsa_name for the task key, then batches one update for each row whose name matches a job
 * parameter. It sets the value text and the current date on those rows and runs the batch once. A
 * SQLException is rethrown unchecked, while any other Throwable is logged at FINE and swallowed.
 */
package oracle.iam.scheduler.impl;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;

import javax.sql.DataSource;

import oracle.iam.platform.Platform;
import oracle.iam.scheduler.api.Update91Task;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;

public class UpdateTaskDetails
  implements Update91Task
{
  @Override
  public void updateTsaDetails(JobDetails taskDetail)
  {
    PreparedStatement ps = null;
    PreparedStatement psTsa = null;
    Connection connection = null;
    ResultSet rs = null;
    String tskKey = taskDetail.getTaskKey();
    // The task key is parsed before the try block, so a non-numeric key throws
    // NumberFormatException to the caller. A key of "0" or a negative key does nothing, while "12"
    // is processed.
    if (Long.parseLong(tskKey) > 0L)
    {
      HashMap<String, JobParameter> paramAttrs = taskDetail.getAttributes();
      // Removing these names from the map means a tsa row named jobScheduleType or
      // CRONSCHEDULETYPE finds no parameter and is left unchanged.
      paramAttrs.remove("jobScheduleType");
      paramAttrs.remove("CRONSCHEDULETYPE");
      DataSource ds = Platform.getOperationalDS();
      try
      {
        connection = ds.getConnection();
        ps = connection.prepareStatement("select tsa_key,tsa_name from tsa where tsk_key = ?");
        ps.setString(1, tskKey);
        rs = ps.executeQuery();
        String sql = "update tsa set tsa_name=?, tsa_value=?, tsa_update =? where tsa_key = ?";
        
        psTsa = connection.prepareStatement(sql);
        // One update is queued per matching row, so the batch size equals the number of tsa rows
        // whose name matches a remaining parameter.
        while (rs.next())
        {
          String tsa_key = rs.getString(1);
          String tsa_name = rs.getString(2);
          // A tsa row with no matching parameter has no value to copy and keeps its own.
          JobParameter jobParameterFromJob = paramAttrs.get(tsa_name);
          if (jobParameterFromJob == null) {
            continue;
          }
          
          psTsa.setString(1, tsa_name);
          // The parameter value is stored as its toString text, whatever its type.
          psTsa.setString(2, jobParameterFromJob.getValue().toString());
          // java.sql.Date is built from the current time in milliseconds, so the tsa_update column
          // gets the current date.
          psTsa.setDate(3, new Date(System.currentTimeMillis()));
          psTsa.setString(4, tsa_key);
          
          psTsa.addBatch();
        }
        psTsa.executeBatch();
      }
      catch (SQLException e)
      {
        // Failures are logged and rethrown unchecked, so callers can tell the update failed.
        LoggerHolder.LOGGER.log(Level.SEVERE, "Error: db error while inserting task parameter details", e);
        throw new RuntimeException("db error while inserting task parameter details", e);
      }
      catch (Throwable e)
      {
        LoggerHolder.LOGGER.log(Level.FINE, "Error: error while inserting task parameter details");
      }
      finally
      {
        // Each resource is closed only if it was opened. A SQLException raised while closing is
        // logged at FINE and does not reach the caller.
        try
        {
          if (null != psTsa) {
            psTsa.close();
          }
          if (null != rs) {
            rs.close();
          }
          if (null != ps) {
            ps.close();
          }
          if (null != connection) {
            connection.close();
          }
        }
        catch (SQLException e)
        {
          LoggerHolder.LOGGER.log(Level.FINE, "Error: error while inserting task parameter details");
        }
      }
    }
  }
}
