/*
 * Runs after an account event during reconciliation and sets the account's application instance
 * and account type. For each parameter map it reads the ORC_KEY value and looks up the matching
 * oiu_key with JDBC on the operational data source. It then passes that key to the internal
 * provisioning service. The single-event execute lets a failure propagate as EventFailedException,
 * while the bulk execute logs each failed map and goes on to the next. cancel, compensate and
 * initialize do no work.
 */
package oracle.iam.provisioning.impl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ProvisioningServiceInternal;

public class AccountTypeAndAppInstanceHandler implements PostProcessHandler,ConditionalEventHandler  {

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orch) {
		// Always returns false, so this handler never takes part in cancelling the event.
		return false;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orch) {
	}

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orch) {
		final HashMap<String, Serializable> param = orch.getParameters();
		// A new service instance is built for each single event and handed to the shared helper,
		// which only sees it through the ProvisioningServiceInternal interface.
		ProvisioningServiceInternalImpl provInternalSvc = new ProvisioningServiceInternalImpl();
		updateAppInstanceAndAccountType(processId, eventId, param, provInternalSvc);
		return new EventResult();
	}

	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orch) {
		final HashMap<String, Serializable>[] params = orch.getBulkParameters();
		// One service instance is reused for every parameter map in the batch.
		ProvisioningServiceInternalImpl provInternalSvc = new ProvisioningServiceInternalImpl();
		for (final HashMap<String, Serializable> param : params) {
			try{
				updateAppInstanceAndAccountType(processId, eventId, param, provInternalSvc);
			}
			catch (Throwable t) {
				// Catching Throwable, which includes the EventFailedException thrown by the
				// helper, logs one map's failure and lets the loop go on to the remaining maps;
				// the returned BulkEventResult carries no failure.
				ProvisioningLog.LOGGER.log(Level.SEVERE, "IAM-4060010", t);
			}
				
		}
 		return new BulkEventResult();
	}
	private void updateAppInstanceAndAccountType(long processId, long eventId,
			HashMap<String, Serializable> param, ProvisioningServiceInternal provInternalSvc) {
		// The cast runs outside the try, so a non-Long ORC_KEY raises ClassCastException directly
		// instead of being wrapped in EventFailedException.
		Long orcKey = (Long) param.get("ORC_KEY");
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			con = Platform.getOperationalDS().getConnection();
			stmt = con.prepareStatement("select oiu_key from oiu where orc_key=?");
			stmt.setObject(1, orcKey);
			rs = stmt.executeQuery();
			// Only the first row of the result is read.
			rs.next();
			Long oiuKey = rs.getLong(1);
			provInternalSvc.updateAccountWithAppInstanceAndType(oiuKey);
		} catch (Exception e) {
			ProvisioningLog.LOGGER.log(Level.SEVERE, "IAM-4060010", "AppInstance Generation Failed for OrcId="+processId+" eventId="+eventId + " failed ::"+e.getMessage());
			ProvisioningLog.LOGGER.log(Level.SEVERE, "IAM-4060010", e);
			// The failure is logged twice, once as a message with the process and event ids and
			// once with the stack trace, and is then rethrown as EventFailedException carrying
			// processId and eventId.
			throw new EventFailedException(processId, "IAM-4060010", e.getMessage(), "eventId=" + eventId, getClass().getName(), e);
		} finally {
			if (null != rs) {
				try {
					rs.close();
				} catch (SQLException ignored) {
				}
			}

			if (null != stmt) {
				try {
					stmt.close();
				} catch (SQLException ignored) {
				}
			}
			
			if (null != con) {
				try {
					con.close();
				} catch (SQLException ignored) {
				}
			}
		}		
	}
	
	@Override
	public void initialize(final HashMap<String, String> config) {
	}

	@Override
	public boolean isApplicable(AbstractGenericOrchestration orch) {
		// The handler applies only when the current context type is RECON; every other context
		// returns false.
		if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) return true;
		return false;
	}

}
