/*
 * Records a configuration-change audit row for an orchestration. The bulk and single overloads
 * both route into the generic audit method. That method reads the entity XML and entity type from
 * the orchestration parameters, stamps the current time and the acting user, and registers a
 * ConfigAudit object with the EclipseLink session. It joins the caller's active unit of work when
 * there is one, and commits only when it had to acquire its own. Any failure is rethrown as
 * SuperRuntimeException.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import oracle.iam.configservice.vo.ConfigAudit;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.SuperRuntimeException;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class ConfigManagementAuditHandler implements AuditHandler {

	@Override
	public void audit(long pid, long eventid, AbstractGenericOrchestration orchestration) {
		OrchestrationTarget target = orchestration.getTarget();
		String targetType = target.getType();
		String operation = orchestration.getOperation();
		String targetId = target.getEntityId();
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		String cfgXml = (String) contextParams.get("entity_xml");
		String configEntityType = (String) contextParams.get("entity_type");
		try {
			Session session = Platform.getToplinkSession();
			UnitOfWork unitOfWork = session.getActiveUnitOfWork();

			// Tracks ownership of the unit of work: only one acquired here is committed here,
			// while an already active one is left for its owner to commit.
			boolean acquiredUnitOfWork = false;
			if(unitOfWork == null) {
				unitOfWork = session.acquireUnitOfWork();
				acquiredUnitOfWork = true;
			}

			ConfigAudit configAudit = new ConfigAudit();
			configAudit.setUpdatedOn(new Date());
			// With an LDAP data provider the updater key is fixed at 1. Otherwise the user key
			// from the context preferences goes through String.valueOf and then Long.valueOf, so a
			// missing or non-numeric key throws NumberFormatException, which the catch wraps.
			if(OIMEnv.isLDAPDataProvider()) {
				configAudit.setUpdatedBy(1L);
			} else {
				Long key = Long.valueOf(String.valueOf(ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey())));
				configAudit.setUpdatedBy(key);
			}
			configAudit.setCfgXml(cfgXml);
			// The orchestration's operation name is stored as the audit reason.
			configAudit.setReason(operation);
			configAudit.setEntityType(configEntityType);

			unitOfWork.registerObject(configAudit);
			if(acquiredUnitOfWork) {
				unitOfWork.commit();
			}
		} catch(Exception e) {
			throw new SuperRuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public void audit(long pid, long eventid, BulkOrchestration blkorch) {
		// Bulk and single orchestrations are both AbstractGenericOrchestration, so this cast
		// selects the shared implementation above.
		audit(pid, eventid, (AbstractGenericOrchestration) blkorch);
	}

	@Override
	public void audit(long pid, long eventid, Orchestration orchestration) {
		audit(pid, eventid, (AbstractGenericOrchestration) orchestration);
	}

	@Override
	public void initialize(HashMap<String, String> args) {}

}
