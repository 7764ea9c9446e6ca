/*
 * Provisions the resource named by a request's first target entity to the first beneficiary, then
 * fills the new process form from that entity's attributes. execute reads the request key from the
 * "requestData" context and loads the Request. It looks up the resource object key by name through
 * an OIMClient session, then provisions the resource and gets the process instance key. A SQL
 * query on the operational database gives the form's table name, and each entity attribute is
 * written under "<table>_<NAME>". Every failure is printed and replaced by an EventFailedException
 * with no message or cause.
 */
package oracle.iam.requestactions.eventhandlers;

import Thor.API.Operations.tcFormInstanceOperationsIntf;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.Operations.tcProvisioningOperationsIntf;
import Thor.API.Operations.tcUserOperationsIntf;
import Thor.API.tcResultSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.platform.OIMClient;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;

public class SampleProvisionResource implements ActionHandler {

	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
	}

	public ContextAware execute(long processId, long eventId,
			Orchestration orchestration) {
		__.LOGGER.logp(Level.INFO, getClass().getName(), "execute",
				"action handler SampleProvisionResource: " + processId + " "
						+ eventId);
		try {
			HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager
					.getValue("requestData");

			HashMap<String, String> params = null;

			if (requestContext != null) {
				params = new HashMap<String, String>();

				String name;
				// Loop to match parameter name to parameter value.

				for (Iterator i = requestContext.keySet().iterator(); i
						.hasNext();) {
					name = (String) i.next();

					params.put(name, (String) requestContext
							.get(name).getObjectValue());
				}
			}

			// Requires request data in context with a numeric "requestKey"; otherwise the outer
			// catch turns the failure into an EventFailedException.
			long reqKey = Long.parseLong(params.get("requestKey"));

			RequestRepository reqRepository = RequestRepository.getInstance();
			Request request = reqRepository.getRequest(reqKey);

			// Only the first beneficiary and its first target entity are used; an empty list
			// throws and is wrapped by the outer catch.
			RequestBeneficiaryEntity targetEntity = request
					.getBeneficiaries().get(0).getTargetEntities().get(0);
			// The entity subtype is used as the resource object's name in the lookup below.
			String entityType = targetEntity.getEntitySubType();

			OIMClient platform = new OIMClient();
			// The session must be logged in before the getService calls below.
			platform.login("xelsysadm", "<password>");

			tcUserOperationsIntf userOperationsIntf = platform
					.getService(tcUserOperationsIntf.class);
			long userKey = Long.parseLong(request
					.getBeneficiaries().get(0).getBeneficiaryKey());
			tcObjectOperationsIntf objectOperationsIntf = platform
					.getService(tcObjectOperationsIntf.class);
			Map objectMap = new HashMap();
			objectMap.put("Objects.Name", entityType);
			tcResultSet resultSet = objectOperationsIntf.findObjects(objectMap);
			// Reads the key from the result set's current row, and the key must parse as a long.
			String obj_key = resultSet.getStringValue("Objects.Key");
			long resourceKey = Long.parseLong(obj_key);

			__.LOGGER.logp(Level.INFO, getClass().getName(), "execute",
					"Provision Resource usrkey: " + userKey + "  resourcekey: "
							+ resourceKey);
			long obikey = userOperationsIntf
					.provisionObject(userKey, resourceKey);

			tcProvisioningOperationsIntf provisioningOperationsIntf = platform
					.getService(tcProvisioningOperationsIntf.class);
			try {
				tcResultSet tcresultSet = provisioningOperationsIntf
						.getUserProvisioningProcessInformation(obikey);
				// The process instance key is read from the first row of the provisioning
				// information.
				tcresultSet.goToRow(0);
				Long processInstKey = Long.parseLong(tcresultSet
						.getStringValue("Process Instance.Key"));

				Connection con = RequestRepository.getOPDbConnection();
				PreparedStatement stmnt = null;
				ResultSet rset = null;
				String sdkName = null;
				try {
					// get form name
					stmnt = con
							.prepareStatement("select sdk.sdk_name from orc orc, tos tos left outer join sdk sdk on tos.sdk_key=sdk.sdk_key where orc.tos_key=tos.tos_key and orc.orc_key=?");
					stmnt.setLong(1, processInstKey);
					rset = stmnt.executeQuery();
					if (rset.next()) {
						sdkName = rset.getString(1);
					}
				} finally {
					// The nested finally blocks close the result set, the statement and the
					// connection in that order. Each close is tried even if an earlier one throws.
					// A close failure replaces any exception from the query.
					try {
						if (rset != null)
							rset.close();
					} catch (SQLException e) {
						e.printStackTrace();
						throw new EventFailedException();
					} finally {
						try {
							if (stmnt != null)
								stmnt.close();
						} catch (SQLException e) {
							e.printStackTrace();
							throw new EventFailedException();
						} finally {
							try {
								if (con != null)
									con.close();
							} catch (SQLException e) {
								e.printStackTrace();
								throw new EventFailedException();
							}
						}
					}
				}
				tcFormInstanceOperationsIntf formOperationsIntf = platform
						.getService(tcFormInstanceOperationsIntf.class);

				RequestRepository reqRepositoryTask = RequestRepository
						.getInstance();

				targetEntity = request
						.getBeneficiaries().get(0).getTargetEntities().get(0);
				List<RequestBeneficiaryEntityAttribute> attributes = targetEntity
						.getEntityData();

				Map<String, Object> phAttributeList = new HashMap<String, Object>();
				__.LOGGER.logp(Level.FINE, getClass().getName(), "execute",
						"Process form attributes: ");
				for (RequestBeneficiaryEntityAttribute attribute : attributes) {
					String attrName = attribute.getName();

					// The key is the form table name, an underscore and the upper-cased attribute
					// name, e.g. table MYFORM and attribute "email" give "MYFORM_EMAIL".
					phAttributeList.put(sdkName + "_" + attrName.toUpperCase(),
							attribute.getValue());
					__.LOGGER.logp(
							Level.FINE,
							getClass().getName(),
							"execute",
							"AttrName:" + sdkName + "_"
									+ attrName.toUpperCase() + "  VALUE:"
									+ attribute.getValue());
				}
				formOperationsIntf.setProcessFormData(processInstKey,
						phAttributeList);
			} catch (Exception e) {
				// Both this catch and the outer one print the stack trace and throw a bare
				// EventFailedException, so the caller gets no message or cause.
				e.printStackTrace();
				throw new EventFailedException();
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new EventFailedException();
		}

		// On success the result is a fixed string rather than a key.
		return new ContextAwareString("Succeeded in provisioning");
	}

	public void initialize(HashMap<String, String> hmEvent) {
	}

	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		// Bulk orchestrations are not handled; the caller gets null.
		return null;
	}
}
