/*
 * Static helpers behind the segregation-of-duties check on access requests. The check's target is
 * chosen from the request model name. Role models read a system property. Other models map the
 * beneficiary's target entities to a connector IT resource key, through entitlements, accounts or
 * application instances, and read the topology from that IT resource. populateTransformLayerMap
 * assembles the check's input from user data, request data and current entitlements.
 * updateRequestWithSODResults writes a result onto the request, then either calls callback or
 * submits an SODAsyncTask for a later pass. The WS_SODCHECK helpers store callback rows and share
 * closeDBConnection, and no method writes any static state.
 */
package oracle.iam.sod.impl.util;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcFormNotFoundException;
import Thor.API.Exceptions.tcNotProvisionedException;
import Thor.API.Exceptions.tcProcessNotFoundException;
import Thor.API.Exceptions.tcSODTopologyNotFoundException;
import Thor.API.Operations.tcFormInstanceOperationsIntf;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.Operations.tcProvisioningOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.dataobj.util.SODUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.sql.DataSource;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.Policy;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.User;
import oracle.iam.grc.sod.vo.Violation;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.async.TaskExecutionException;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.OrchestrationStep;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.NoSuchServiceException;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.EntitlementService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.AccountNotFoundException;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.EntitlementNotFoundException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.GenericEntitlementServiceException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.exception.UserNotFoundException;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.sod.api.SODCheckService;
import oracle.iam.sod.exception.ConnectorITResourceNotFoundException;
import oracle.iam.sod.exception.SODRequestException;
import oracle.iam.sod.impl.SODAsyncTask;
import oracle.iam.sod.impl.SODLogger;
import oracle.iam.sod.resources.LRB;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.TransactionDefinition;

/**
 * Every member is static, so methods share nothing except constants and the services and table
 * they reach through Platform.
 */
public class sodUtil
{

	private static final String ORACLE_WSM_SECURITY = "oracle.wsm.security";
	private static final String RECIPIENT_ALIAS_KEY = "recipient-alias-key";
	private static final String SODCHECK_CREDENTIALS = "sodcheck.credentials";
	/**
	 * Written as the SoDCheckResult attribute by updateRequestWithSODResults when a completed
	 * check reports no conflict. SOD_CHECK_FAILED is written when it reports one, unless the
	 * result carries a message.
	 */
	private static final String SOD_CHECK_PASSED = "Passed";
	private static final String SOD_CHECK_FAILED = "Failed";
	/**
	 * getBPELCallbackStringFromDB only returns WS_SODCHECK rows whose message status equals this
	 * value, so a row with any other status does not select the BPEL branch of callback.
	 */
	private static final String MESSAGE_RECEIVED = "Message Received";
	private static final String CALLBACK_FINISHED = "Callback Finished";

	private static final String SAML_TOKEN_WITH_MESSAGE_PROTECTION_CLIENT_POLICY = "oracle/wss11_saml_token_with_message_protection_client_policy";

	/**
	 * Passed with each method's name as the parameters of the FINE log records written at the
	 * start and end of most methods.
	 */
	static String className = "sodUtil";

	/**
	 * Resolves the SoD topology name for a request. Models whose name contains "Role" read it from
	 * a system property. The test is case-sensitive, so "Assign Roles" matches but "assign roles"
	 * does not. All other models go through getConnectorITResKey and read the name from that
	 * connector IT resource. A null model, an empty or "None" role property and the four checked
	 * failures caught below all end in tcSODTopologyNotFoundException, which carries only the
	 * failure's message, not its cause.
	 */
	public static String getTopologyName(Request request) throws tcSODTopologyNotFoundException
	{

		String methodName = "getTopologyName";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		String topologyName = "";
		String requestId = request.getRequestID();
		String requestModel = request.getRequestModelName();

		if (requestModel != null)
		{

			if (requestModel.contains("Role"))
			{
				topologyName = getRoleTopologyName();
				// An empty value, or "None" in any case, counts as no role topology configured, so
				// this throws rather than returning a blank name.
				if ("".equalsIgnoreCase(topologyName) || "None".equalsIgnoreCase(topologyName))
				{
					throw new tcSODTopologyNotFoundException(
							"TopologyNameSystemProperty_NOT_FOUNDRole SoD Topology Name not found");
				}
			}
			else
			{
				try
				{
					// Throws ConnectorITResourceNotFoundException when no key can be derived for a
					// model it handles. For a model it does not handle, it returns -1 without
					// throwing, and -1 is then handed to SODUtils below.
					long connectorITResKey = getConnectorITResKey(request);
					params = new Object[] { requestId, String.valueOf(connectorITResKey) };
					SODLogger.LOGGER.log(Level.INFO, "IAM-4040010", params);
					// The interface is looked up through Class.forName, which is why
					// ClassNotFoundException is among the failures mapped below.
					tcITResourceInstanceOperationsIntf ITResInstanceIntf = (tcITResourceInstanceOperationsIntf) Platform
							.getService(Class.forName("Thor.API.Operations.tcITResourceInstanceOperationsIntf"));
					topologyName = SODUtils.getTopologyNameFromConnectorITResource(ITResInstanceIntf, connectorITResKey);
					SODLogger.LOGGER.log(Level.INFO, "SOD Topology Name : " + topologyName);
				}
				catch (ConnectorITResourceNotFoundException e)
				{
					// Each catch logs the message with its cause and rethrows only the message, so
					// callers see a topology failure whatever the underlying service error was.
					SODLogger.LOGGER.log(Level.SEVERE, e.getMessage() + " : " + e.getCause());
					throw new tcSODTopologyNotFoundException(e.getMessage());
				}
				catch (NoSuchServiceException e)
				{
					SODLogger.LOGGER.log(Level.SEVERE, e.getMessage() + " : " + e.getCause());
					throw new tcSODTopologyNotFoundException(e.getMessage());
				}
				catch (ClassNotFoundException e)
				{
					SODLogger.LOGGER.log(Level.SEVERE, e.getMessage() + " : " + e.getCause());
					throw new tcSODTopologyNotFoundException(e.getMessage());
				}
				catch (tcAPIException e)
				{
					SODLogger.LOGGER.log(Level.SEVERE, e.getMessage() + " : " + e.getCause());
					throw new tcSODTopologyNotFoundException(e.getMessage());
				}
			}

			params = new Object[] { className, methodName };
			SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
			return topologyName;

		}
		else
		{

			SODLogger.LOGGER.log(Level.SEVERE, "Request Model is null");
			throw new tcSODTopologyNotFoundException("Request Model is null");
		}

	}

	/**
	 * Returns the name of the request data set attribute whose widget is "itresource-lookup", or
	 * "" when no attribute uses that widget. The data set is chosen by the request model name and
	 * the entity subtype of the first target entity of the first beneficiary. The request
	 * therefore needs at least one of each, or get(0) throws IndexOutOfBoundsException.
	 */
	public static String getConnectorITResourceName(Request request)
	{

		String methodName = "getConnectorITResourceName";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		String connectorITResAttrName = "";
		RequestDataSet requestDataSet = null;

		RequestService requestService = Platform.getService(RequestService.class);
		RequestBeneficiaryEntity entity = request.getBeneficiaries().get(0).getTargetEntities().get(0);
		try
		{
			requestDataSet = requestService.getRequestDataSet(request.getRequestModelName(), entity.getEntitySubType());
		}
		catch (RequestServiceException e)
		{
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);
		}

		List<AttributeReference> attrRefList = requestDataSet.getAttributeReference();
		for (AttributeReference attrRef : attrRefList)
		{

			// The widget is compared ignoring case, and the loop does not stop at the first match,
			// so when several attributes use the widget the last one's name is returned.
			if ("itresource-lookup".equalsIgnoreCase(attrRef.getWidget()))
			{
				connectorITResAttrName = attrRef.getName();
			}
		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return connectorITResAttrName;
	}

	/**
	 * Same lookup as getConnectorITResourceName, but returns the IT resource type of the last
	 * "itresource-lookup" attribute instead of its name, and "" when none matches.
	 */
	public static String getConnectorITResourceType(Request request)
	{

		String methodName = "getConnectorITResourceType";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		String connectorITResType = "";
		RequestDataSet requestDataSet = null;

		RequestService requestService = Platform.getService(RequestService.class);
		RequestBeneficiaryEntity entity = request.getBeneficiaries().get(0).getTargetEntities().get(0);
		try
		{
			requestDataSet = requestService.getRequestDataSet(request.getRequestModelName(), entity.getEntitySubType());
		}
		catch (RequestServiceException e)
		{
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);
		}

		List<AttributeReference> attrRefList = requestDataSet.getAttributeReference();
		for (AttributeReference attrRef : attrRefList)
		{

			if ("itresource-lookup".equalsIgnoreCase(attrRef.getWidget()))
			{
				connectorITResType = attrRef.getItresourceType();
			}
		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return connectorITResType;
	}

	/**
	 * Chooses how to find the connector IT resource key from the request model name, compared
	 * ignoring case. Access policy requests read the key from a request attribute. Entitlement
	 * requests read it from the entitlement, application instance requests from the instance, and
	 * Modify Account from the account's instance. Any other model returns -1 without an exception,
	 * while each helper throws ConnectorITResourceNotFoundException when it ends with -1.
	 */
	public static long getConnectorITResKey(Request request) throws ConnectorITResourceNotFoundException
	{

		String methodName = "getConnectorITResKey";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		long connectorITResKey = -1;
		String requestId = request.getRequestID();
		String requestModel = request.getRequestModelName();

		if ("Access Policy Based Provisioning".equalsIgnoreCase(requestModel))
		{

			// The attribute name comes from the data set's "itresource-lookup" widget, and the
			// overload then finds that attribute's value in the entity data.
			String connectorITResAttrName = sodUtil.getConnectorITResourceName(request);
			SODLogger.LOGGER.log(Level.INFO, "IAM-4040009");
			connectorITResKey = sodUtil.getConnectorITResKey(request, connectorITResAttrName);

		}
		else if ("Provision Entitlement".equalsIgnoreCase(requestModel)
				|| "Revoke Entitlement".equalsIgnoreCase(requestModel))
		{

			connectorITResKey = sodUtil.getConnectorITResKeyForEntitlementRequest(request);

		}
		else if ("Provision ApplicationInstance".equalsIgnoreCase(requestModel)
				|| "Access Policy Based Application Instance Provisioning".equalsIgnoreCase(requestModel))
		{

			connectorITResKey = sodUtil.getConnectorITResKeyForApplicationInstanceRequest(request);

		}
		else if ("Modify Account".equalsIgnoreCase(requestModel))
		{

			connectorITResKey = sodUtil.getConnectorITResKeyForModifyAccount(request);

		}

		params = new Object[] { requestId, String.valueOf(connectorITResKey) };
		SODLogger.LOGGER.log(Level.INFO, "IAM-4040010", params);

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return connectorITResKey;
	}

	/**
	 * Scans every entity attribute of every target entity of every beneficiary. It looks for one
	 * whose name matches connectorITResAttrName, ignoring case, with a non-empty value, and parses
	 * that value as the key. Later matches overwrite earlier ones: an attribute named like the
	 * lookup field with value "42" yields 42. A non-numeric value throws NumberFormatException,
	 * which is unchecked and is not converted into the declared exception.
	 */
	public static long getConnectorITResKey(Request request, String connectorITResAttrName)
			throws ConnectorITResourceNotFoundException
	{

		String methodName = "getConnectorITResKey";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		long connectorITResKey = -1;
		List<Beneficiary> beneficiaryList = request.getBeneficiaries();

		if (beneficiaryList.size() > 0)
		{

			for (Beneficiary benef : beneficiaryList)
			{
				// An empty attribute name skips every beneficiary, leaving the key at -1 so the
				// check below throws.
				if (!"".equalsIgnoreCase(connectorITResAttrName))
				{

					List<RequestBeneficiaryEntity> targetEntityList = benef.getTargetEntities();

					if (targetEntityList.size() > 0)
					{

						for (RequestBeneficiaryEntity targetEntity : targetEntityList)
						{

							List<RequestBeneficiaryEntityAttribute> targetEntityDataList = targetEntity.getEntityData();
							for (RequestBeneficiaryEntityAttribute targetEntityData : targetEntityDataList)
							{

								String attributeName = targetEntityData.getName();
								Serializable s = targetEntityData.getValue();
								String attributeValue = "";

								// A null value becomes "", which the next test treats as no value
								// rather than as a key.
								if (s != null)
								{
									attributeValue = s.toString();
								}

								if (connectorITResAttrName.equalsIgnoreCase(attributeName) && !"".equalsIgnoreCase(attributeValue))
								{
									connectorITResKey = Long.parseLong(attributeValue);
								}

							}
						}
					}
				}
			}
		}

		// -1 is the not-found marker for all the key lookups in this class. Reaching here with it
		// means no attribute supplied a key.
		if (connectorITResKey == -1)
		{

			SODLogger.LOGGER.log(Level.INFO, "IAM-4040025");
			throw new ConnectorITResourceNotFoundException(LRB.DEFAULT.getString("IAM-4040025"));
		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return connectorITResKey;
	}

	/**
	 * Derives the key from the entitlement named by each target entity. For "Revoke Entitlement"
	 * the entity key is an entitlement instance key, matched against the beneficiary's current
	 * entitlement instances. For "Provision Entitlement" it is an entitlement key passed to
	 * findEntitlement. The last entity that resolves sets the result. The four service failures,
	 * like finding nothing, end in ConnectorITResourceNotFoundException with the same localized
	 * message.
	 */
	public static long getConnectorITResKeyForEntitlementRequest(Request request)
			throws ConnectorITResourceNotFoundException
	{

		String methodName = "getConnectorITResKeyForEntitlementRequest";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		long connectorITResKey = -1;
		long entityKey = -1;
		Entitlement ent = null;

		try
		{
			ProvisioningService provService = Platform.getService(ProvisioningService.class);
			EntitlementService entService = Platform.getService(EntitlementService.class);

			String requestModel = request.getRequestModelName();
			List<Beneficiary> beneficiaryList = request.getBeneficiaries();

			if (beneficiaryList.size() > 0)
			{

				for (Beneficiary benef : beneficiaryList)
				{
					String benefKey = benef.getBeneficiaryKey();
					List<RequestBeneficiaryEntity> targetEntityList = benef.getTargetEntities();
					if (targetEntityList.size() > 0)
					{

						for (RequestBeneficiaryEntity targetEntity : targetEntityList)
						{
							// parseLong throws NumberFormatException on a non-numeric entity key,
							// and that exception is not among the ones caught below.
							entityKey = Long.parseLong(targetEntity.getEntityKey());
							SODLogger.LOGGER.log(Level.INFO, "Entity Key : " + entityKey);

							if ("Revoke Entitlement".equalsIgnoreCase(requestModel))
							{

								// The beneficiary's entitlements are fetched again for each target
								// entity. An instance key with no match leaves unchanged the key
								// set by earlier entities, or -1.
								List<EntitlementInstance> entInstList = provService.getEntitlementsForUser(benefKey);
								for (EntitlementInstance entInst : entInstList)
								{

									long entInstKey = entInst.getEntitlementInstanceKey();
									if (entInstKey == entityKey)
									{
										ent = entInst.getEntitlement();
										if (ent != null)
										{
											connectorITResKey = ent.getItResourceKey();
										}
									}
								}

							}
							else if ("Provision Entitlement".equalsIgnoreCase(requestModel))
							{

								ent = entService.findEntitlement(entityKey);
								if (ent != null)
								{
									connectorITResKey = ent.getItResourceKey();
								}
							}
						}
					}
				}
			}
		}
		catch (GenericEntitlementServiceException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw new ConnectorITResourceNotFoundException(LRB.DEFAULT.getString("IAM-4040025"));
		}
		catch (EntitlementNotFoundException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw new ConnectorITResourceNotFoundException(LRB.DEFAULT.getString("IAM-4040025"));
		}
		catch (UserNotFoundException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw new ConnectorITResourceNotFoundException(LRB.DEFAULT.getString("IAM-4040025"));
		}
		catch (GenericProvisioningException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw new ConnectorITResourceNotFoundException(LRB.DEFAULT.getString("IAM-4040025"));
		}

		// Reached both when no entity resolved and when the beneficiary list or every target
		// entity list was empty.
		if (connectorITResKey == -1)
		{

			SODLogger.LOGGER.log(Level.INFO, "IAM-4040025");
			throw new ConnectorITResourceNotFoundException(LRB.DEFAULT.getString("IAM-4040025"));
		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return connectorITResKey;
	}

	/**
	 * Treats each target entity key as an account key, and with several entities only the last
	 * one's key is used. The account leads to its application instance, whose key is looked up
	 * again through ApplicationInstanceService to read the IT resource key. With no beneficiaries
	 * or entities, -1 is passed to getAccountDetails as the account key.
	 */
	public static long getConnectorITResKeyForModifyAccount(Request request)
			throws ConnectorITResourceNotFoundException
	{

		String methodName = "getConnectorITResKeyForApplicationInstanceRequest";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		long connectorITResKey = -1;
		long appInstKey = -1;
		long accountKey = -1;

		Account account = null;
		ApplicationInstance appInstance = null;

		ProvisioningService provService = Platform.getService(ProvisioningService.class);
		ApplicationInstanceService appInstService = Platform
				.getService(ApplicationInstanceService.class);

		List<Beneficiary> beneficiaryList = request.getBeneficiaries();
		if (beneficiaryList.size() > 0)
		{
			for (Beneficiary benef : beneficiaryList)
			{

				List<RequestBeneficiaryEntity> targetEntityList = benef.getTargetEntities();
				if (targetEntityList.size() > 0)
				{
					for (RequestBeneficiaryEntity targetEntity : targetEntityList)
					{

						accountKey = Long.parseLong(targetEntity.getEntityKey());
						SODLogger.LOGGER.log(Level.INFO, "Account Instance Key : " + accountKey);
					}
				}
			}

		}
		try
		{
			account = provService.getAccountDetails(accountKey);

		}
		catch (AccessDeniedException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw new ConnectorITResourceNotFoundException(LRB.DEFAULT.getString("IAM-4040025"));
		}
		catch (AccountNotFoundException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw new ConnectorITResourceNotFoundException(LRB.DEFAULT.getString("IAM-4040025"));
		}
		catch (GenericProvisioningException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw new ConnectorITResourceNotFoundException(LRB.DEFAULT.getString("IAM-4040025"));
		}

		// A null account or a null application instance leaves appInstKey at -1, and that value
		// still goes to findApplicationInstanceByKey.
		if (account != null)
		{
			appInstance = account.getAppInstance();
		}
		if (appInstance != null)
		{
			appInstKey = appInstance.getApplicationInstanceKey();
		}

		try
		{
			ApplicationInstance appInst = appInstService.findApplicationInstanceByKey(appInstKey);
			if (appInst != null)
			{
				connectorITResKey = appInst.getItResourceKey();
			}

		}
		catch (GenericAppInstanceServiceException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw new ConnectorITResourceNotFoundException(LRB.DEFAULT.getString("IAM-4040025"));
		}
		catch (ApplicationInstanceNotFoundException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw new ConnectorITResourceNotFoundException(LRB.DEFAULT.getString("IAM-4040025"));
		}

		// Also reached when the instance lookup returns null, because the key then keeps its -1
		// start value.
		if (connectorITResKey == -1)
		{
			SODLogger.LOGGER.log(Level.INFO, "IAM-4040025");
			throw new ConnectorITResourceNotFoundException(LRB.DEFAULT.getString("IAM-4040025"));
		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return connectorITResKey;
	}

	/**
	 * Here the target entity key is itself the application instance key, so one service lookup
	 * gives the IT resource key. As in the Modify Account case, only the last target entity
	 * counts, and -1 is looked up when there are none.
	 */
	public static long getConnectorITResKeyForApplicationInstanceRequest(Request request)
			throws ConnectorITResourceNotFoundException
	{

		String methodName = "getConnectorITResKeyForApplicationInstanceRequest";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		long connectorITResKey = -1;
		long appInstKey = -1;
		List<Beneficiary> beneficiaryList = request.getBeneficiaries();

		if (beneficiaryList.size() > 0)
		{
			for (Beneficiary benef : beneficiaryList)
			{

				List<RequestBeneficiaryEntity> targetEntityList = benef.getTargetEntities();
				if (targetEntityList.size() > 0)
				{
					for (RequestBeneficiaryEntity targetEntity : targetEntityList)
					{

						appInstKey = Long.parseLong(targetEntity.getEntityKey());
						SODLogger.LOGGER.log(Level.INFO, "Application Instance Key : " + appInstKey);

					}
				}
			}
		}

		ApplicationInstanceService appInstService = Platform
				.getService(ApplicationInstanceService.class);
		try
		{

			ApplicationInstance appInst = appInstService.findApplicationInstanceByKey(appInstKey);
			if (appInst != null)
			{

				connectorITResKey = appInst.getItResourceKey();
			}

		}
		catch (GenericAppInstanceServiceException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw new ConnectorITResourceNotFoundException(LRB.DEFAULT.getString("IAM-4040025"));
		}
		catch (ApplicationInstanceNotFoundException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			throw new ConnectorITResourceNotFoundException(LRB.DEFAULT.getString("IAM-4040025"));
		}

		if (connectorITResKey == -1)
		{

			SODLogger.LOGGER.log(Level.INFO, "IAM-4040025");
			throw new ConnectorITResourceNotFoundException(LRB.DEFAULT.getString("IAM-4040025"));
		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return connectorITResKey;
	}

	/**
	 * Builds the input map for the transform layer. It always holds the request type, the request
	 * ID and the IT resource key as a string. It also holds a one-element list with a User built
	 * from userMap and a one-element list holding userMap itself. Create User stops there.
	 * Entitlement models add BENEFICIARY_KEY, Object.Name and ENTITLEMENT_MAP, and other models
	 * add ChildFormsList, plus Object.Name for application instance models. Failures fetching
	 * request data are logged and the map built so far is returned.
	 */
	public static Map populateTransformLayerMap(String requestId, long connectorITResKey, Map userMap)
	{

		String methodName = "populateTransformLayerMap";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		Map<String, Object> transformLayerInputMap = new HashMap<String, Object>();
		transformLayerInputMap.put("Process Definition.Type", "Request");
		transformLayerInputMap.put("Request.ID", requestId);
		transformLayerInputMap.put("Connector IT Resource.Key", String.valueOf(connectorITResKey));

		List<User> targetSystemUsers = new ArrayList<User>();
		User targetSystemUser = new User();

		int userAttrIndex = 0;
		// The array is sized from userMap and filled in the map's iteration order, one Attribute
		// per entry, and keys must be Strings. The value under a key equal to "dbref" in any case
		// is converted with toString. Every other value is cast to String, so a non-String value
		// there throws ClassCastException.
		Attribute[] userAttrs = new Attribute[userMap.size()];

		for (Iterator it = userMap.keySet().iterator(); it.hasNext();)
		{

			String attrName = (String) it.next();
			String attrValue = null;
			if (attrName.equalsIgnoreCase("dbref"))
			{
				Object obj = userMap.get(attrName);
				attrValue = obj.toString();
			}
			else
			{
				attrValue = (String) userMap.get(attrName);
			}
			Attribute usrattr = new Attribute();
			usrattr.setName(attrName);
			usrattr.setValue(attrValue);
			userAttrs[userAttrIndex] = usrattr;
			userAttrIndex++;
		}

		targetSystemUser.setAttributes(userAttrs);
		targetSystemUsers.add(targetSystemUser);
		transformLayerInputMap.put("Target System User", targetSystemUsers);

		// The untyped userMap travels alongside the Attribute form, wrapped in a list, so readers
		// of the map get both shapes.
		List userDataMaps = new ArrayList();
		userDataMaps.add(userMap);
		transformLayerInputMap.put("User Data Map", userDataMaps);

		Request request = null;
		RequestDataSet requestDataSet = null;
		String requestModel = "";

		RequestService requestService = Platform.getService(RequestService.class);
		try
		{
			request = requestService.getBasicRequestData(requestId);
			requestModel = request.getRequestModelName();

			// This early return skips the Process Instance.Key and Parent Form.Key entries that
			// every other path adds.
			if ("Create User".equalsIgnoreCase(requestModel))
			{
				return transformLayerInputMap;
			}

			// Only the first target entity of the first beneficiary drives the rest of this
			// method.
			RequestBeneficiaryEntity entity = request.getBeneficiaries().get(0).getTargetEntities().get(0);

			if (!"Provision Entitlement".equalsIgnoreCase(requestModel)
					&& !"Revoke Entitlement".equalsIgnoreCase(requestModel))
			{

				String entityName = entity.getEntitySubType();

				// Object.Name is added only for these three models, so a model such as "Modify
				// Provisioned Resource" gets ChildFormsList alone. If the application instance
				// lookup throws, the outer catch-all logs it and ChildFormsList is not added
				// either.
				if ("Provision ApplicationInstance".equalsIgnoreCase(requestModel)
						|| "Modify Account".equalsIgnoreCase(requestModel)
						|| "Access Policy Based Application Instance Provisioning".equalsIgnoreCase(requestModel))
				{

					SODLogger.LOGGER.log(Level.INFO, "ApplicationInstance Name: " + entityName);
					String objectName = findObjectNameFromApplicationInstanceName(entityName);
					SODLogger.LOGGER.log(Level.INFO, "Object Name: " + objectName);
					transformLayerInputMap.put("Object.Name", objectName);

				}

				requestDataSet = requestService.getRequestDataSet(requestModel, entityName);
				List childFormsList = getChildFormsList(request, requestDataSet);
				transformLayerInputMap.put("ChildFormsList", childFormsList);
			}
			else
			{

				// Any failure in the entitlement branch is logged by the catch below and leaves
				// ENTITLEMENT_MAP unset. This includes a null Entitlement when a revoke request's
				// instance key matches none of the user's instances. The process instance step
				// after the outer try still runs.
				try
				{
					Map<String, Entitlement> entitlementMap = new HashMap<String, Entitlement>();
					Map<String, Entitlement> revokeEntitlementMap = new HashMap<String, Entitlement>();
					String entObjKey = null;
					String benefKey = null;

					List<Beneficiary> beneficiaryList = request.getBeneficiaries();
					if (beneficiaryList.size() > 0)
					{
						request.getBeneficiaryType();
						Beneficiary benef = beneficiaryList.get(0);
						benefKey = benef.getBeneficiaryKey();
						// Only the first beneficiary's key is recorded. With no beneficiaries,
						// benefKey stays null and is passed as is to the lookups below.
						transformLayerInputMap.put("BENEFICIARY_KEY", benefKey);

					}

					long entityKey = Long.valueOf(entity.getEntityKey());
					EntitlementService entService = Platform.getService(EntitlementService.class);

					Entitlement ent = null;

					if ("Revoke Entitlement".equalsIgnoreCase(requestModel))
					{
						ProvisioningService provService = Platform
								.getService(ProvisioningService.class);
						List<EntitlementInstance> entInstList = provService.getEntitlementsForUser(benefKey);
						for (EntitlementInstance entInst : entInstList)
						{
							long entInstKey = entInst.getEntitlementInstanceKey();
							if (entInstKey == entityKey)
							{
								ent = entInst.getEntitlement();
								if (ent != null)
								{
									String entKey = String.valueOf(ent.getEntitlementKey());
									revokeEntitlementMap.put(entKey, ent);
								}
							}
						}

					}
					else if ("Provision Entitlement".equalsIgnoreCase(requestModel))
					{

						ent = entService.findEntitlement(entityKey);
						// Both maps are keyed by the entitlement key as a string. Here the entity
						// key already is the entitlement key, while the revoke branch reads it
						// from the matched instance's entitlement.
						entitlementMap.put(String.valueOf(entityKey), ent);
					}

					// The object key of the entitlement chosen above selects the resource object.
					// When findObjects returns rows, the name read from the result set becomes
					// Object.Name.
					entObjKey = String.valueOf(ent.getObjectKey());
					Map<String, String> phAttributeList = new HashMap<String, String>();
					phAttributeList.put("Objects.Key", entObjKey);

					tcObjectOperationsIntf objIntf = Platform
							.getService(tcObjectOperationsIntf.class);
					tcResultSet objRS = objIntf.findObjects(phAttributeList);
					if (objRS != null && objRS.getRowCount() != 0)
					{
						String objectName = objRS.getStringValue("Objects.Name");
						transformLayerInputMap.put("Object.Name", objectName);
					}

					// ENTITLEMENT_MAP starts as the user's current entitlements on the same object
					// and IT resource. A provision request adds its own entitlement and those of
					// sibling provision requests, and a revoke request removes its own and its
					// siblings'. With current keys 5 and 7, revoking 7 while a sibling revokes 5
					// gives an empty map. Provisioning 9 while a sibling provisions 11 gives 5, 7,
					// 9 and 11.
					entitlementMap.putAll(getOldEntitlementData(benefKey, Long.valueOf(entObjKey), connectorITResKey));
					if ("Revoke Entitlement".equalsIgnoreCase(requestModel))
					{
						revokeEntitlementMap.putAll(getEntitlementDatafromOtherChildRequests(request, benefKey));
						for (String entitlementKey : revokeEntitlementMap.keySet())
						{
							entitlementMap.remove(entitlementKey);
						}
					}
					else if ("Provision Entitlement".equalsIgnoreCase(requestModel))
					{
						entitlementMap.putAll(getEntitlementDatafromOtherChildRequests(request, benefKey));
					}
					transformLayerInputMap.put("ENTITLEMENT_MAP", entitlementMap);

				}
				catch (Exception e)
				{
					SODLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
				}

			}

		}
		catch (RequestServiceException e)
		{
			// If getBasicRequestData itself fails, requestModel stays "", so the modify test below
			// fails and both key entries are stored as "".
			params = new Object[] { e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002", params);
		}
		catch (NoRequestPermissionException e)
		{
			params = new Object[] { requestId };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040002" + e, params);
		}
		catch (Exception e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, "Error getting data from request: " + e);
		}

		String processInstanceKey = "";
		String sdkKey = "";
		// Only modify-type models fill the process instance and parent form keys; all others get
		// "". If the process instance lookup failed, the parent form key is left as "".
		if ("Modify Provisioned Resource".equalsIgnoreCase(requestModel)
				|| "Modify Account".equalsIgnoreCase(requestModel)
				|| "Self Modify Provisioned Resource".equalsIgnoreCase(requestModel))
		{
			processInstanceKey = getProcessInstanceKey(request);
			if (!"".equals(processInstanceKey))
			{
				sdkKey = getSDKKey(Long.valueOf(processInstanceKey));
			}

		}
		// These two entries are added on every path past the Create User return, holding "" unless
		// a modify model resolved them.
		transformLayerInputMap.put("Process Instance.Key", processInstanceKey);
		transformLayerInputMap.put("Parent Form.Key", sdkKey);

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return transformLayerInputMap;
	}

	/**
	 * Collects the user's current entitlements whose object key and IT resource key both equal the
	 * given ones, keyed by entitlement key as a string, so a repeated key keeps the last
	 * entitlement. If the user's entitlements cannot be fetched, the failure is logged and an
	 * empty map is returned.
	 */
	private static Map<String, Entitlement> getOldEntitlementData(String usrKey, long newEntObjKey, long newEntITresKey)
	{

		String methodName = "getOldEntitlementData";
		Map<String, Entitlement> oldEntitlements = new HashMap<String, Entitlement>();

		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		long oldEntObjKey = -1;
		long oldEntITResKey = -1;
		String oldEntKey = "";

		ProvisioningService provService = Platform.getService(ProvisioningService.class);
		try
		{
			List<EntitlementInstance> entInstList = provService.getEntitlementsForUser(usrKey);
			for (EntitlementInstance entInst : entInstList)
			{
				Entitlement ent = entInst.getEntitlement();
				if (ent != null)
				{
					oldEntKey = String.valueOf(ent.getEntitlementKey());
					oldEntObjKey = ent.getObjectKey();
					oldEntITResKey = ent.getItResourceKey();
					if (oldEntObjKey == newEntObjKey && oldEntITResKey == newEntITresKey)
					{
						SODLogger.LOGGER.log(Level.FINE, "Entitlement Key : " + oldEntKey);
						oldEntitlements.put(oldEntKey, ent);
					}

				}
			}

		}
		catch (GenericProvisioningException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, "Error getting data for old entitlements: " + e);
		}
		catch (UserNotFoundException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, "Error getting data for old entitlements: " + e);
		}
		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
		return oldEntitlements;

	}

	/**
	 * Gathers entitlements named by sibling child requests of the same parent, for the same
	 * beneficiary key. A sibling counts only if its ID differs from this request's, its model
	 * matches this request's model or this model is null, and SODCheckService reports that the
	 * check applies to it. Without a parent the map is empty. A service failure part way through
	 * is logged, and the entries collected until then are returned.
	 */
	private static Map<String, Entitlement> getEntitlementDatafromOtherChildRequests(Request request, String benefKey)
	{

		String methodName = "getEntitlementDatafromOtherChildRequests";
		Map<String, Entitlement> otherRequestsEntitlements = new HashMap<String, Entitlement>();

		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		try
		{

			SODCheckService sodCheckService = Platform.getService(SODCheckService.class);
			Request parentRequest = request.getParentRequest();

			// A request without a parent has no siblings to contribute.
			if (parentRequest == null)
			{
				return otherRequestsEntitlements;
			}

			String requestModel = request.getRequestModelName();

			List<Request> childRequests = parentRequest.getChildRequests();
			for (Request childRequest : childRequests)
			{
				String otherChildRequestModel = childRequest.getRequestModelName();
				String otherChildRequestID = childRequest.getRequestID();

				// The conditions are evaluated left to right, so isSODCheckApplicableForRequest is
				// called only for siblings that pass the ID and model tests.
				if (!otherChildRequestID.equalsIgnoreCase(request.getRequestID())
						&& (requestModel == null || requestModel.equalsIgnoreCase(otherChildRequestModel))
						&& sodCheckService.isSODCheckApplicableForRequest(otherChildRequestID))
				{

					SODLogger.LOGGER.log(Level.FINE, "Child Request ID : " + childRequest.getRequestID());

					List<Beneficiary> beneficiaryList = childRequest.getBeneficiaries();
					if (beneficiaryList.size() > 0)
					{

						for (Beneficiary benef : beneficiaryList)
						{
							List<RequestBeneficiaryEntity> targetEntityList = benef.getTargetEntities();

							// Beneficiary keys are compared ignoring case, so entities belonging
							// to other beneficiaries in the sibling are skipped.
							if (benefKey.equalsIgnoreCase(benef.getBeneficiaryKey()) && targetEntityList.size() > 0)
							{

								for (RequestBeneficiaryEntity targetEntity : targetEntityList)
								{
									long entityKey = Long.parseLong(targetEntity.getEntityKey());
									EntitlementService entService = Platform
											.getService(EntitlementService.class);

									Entitlement ent = null;
									// As in populateTransformLayerMap, a revoke entity key is an
									// entitlement instance key resolved through the user's current
									// instances, while a provision entity key is the entitlement
									// key itself.
									if ("Revoke Entitlement".equalsIgnoreCase(otherChildRequestModel))
									{
										ProvisioningService provService = Platform
												.getService(ProvisioningService.class);
										List<EntitlementInstance> entInstList = provService.getEntitlementsForUser(benefKey);
										for (EntitlementInstance entInst : entInstList)
										{
											long entInstKey = entInst.getEntitlementInstanceKey();
											if (entInstKey == entityKey)
											{
												ent = entInst.getEntitlement();
												if (ent != null)
												{
													String entKey = String.valueOf(ent.getEntitlementKey());
													otherRequestsEntitlements.put(entKey, ent);
												}
											}
										}

									}
									else if ("Provision Entitlement".equalsIgnoreCase(otherChildRequestModel))
									{

										ent = entService.findEntitlement(entityKey);
										otherRequestsEntitlements.put(String.valueOf(entityKey), ent);
									}

								}
							}

						}

					}
				}
			}

		}
		catch (GenericEntitlementServiceException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, "Error getting data for other child requests: " + e);

		}
		catch (EntitlementNotFoundException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, "Error getting data for other child requests: " + e);

		}
		catch (GenericProvisioningException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, "Error getting data for old entitlements: " + e);
		}
		catch (UserNotFoundException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, "Error getting data for old entitlements: " + e);
		}
		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return otherRequestsEntitlements;

	}

	/**
	 * Parses the first target entity key of the first beneficiary, passes it to
	 * getUserProvisioningProcessInformation and reads Process Instance.Key from the result. Any of
	 * the three provisioning failures is logged and "" is returned, which makes
	 * populateTransformLayerMap skip the form key lookup.
	 */
	private static String getProcessInstanceKey(Request request)
	{

		String methodName = "getProcessInstanceKey";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		String requestId = request.getRequestID();
		RequestBeneficiaryEntity entity = request.getBeneficiaries().get(0).getTargetEntities().get(0);

		long oiuKey = Long.valueOf(entity.getEntityKey());
		tcProvisioningOperationsIntf provisioningOperationsIntf = Platform
				.getService(tcProvisioningOperationsIntf.class);
		String processInstanceKey = "";
		tcResultSet tcresultSet;
		try
		{
			tcresultSet = provisioningOperationsIntf.getUserProvisioningProcessInformation(oiuKey);
			// Only row 0 is read, so any further rows in the result are ignored.
			tcresultSet.goToRow(0);

			processInstanceKey = tcresultSet.getStringValue("Process Instance.Key");
		}
		catch (tcAPIException e)
		{
			params = new Object[] { requestId, e, e.getMessage() };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040045", params);
		}
		catch (tcNotProvisionedException e)
		{
			params = new Object[] { requestId, e, e.getMessage() };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040045", params);
		}
		catch (tcColumnNotFoundException e)
		{
			params = new Object[] { requestId, e, e.getMessage() };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040045", params);
		}

		SODLogger.LOGGER.log(Level.INFO, "Process Instance Key : " + processInstanceKey);

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return processInstanceKey;
	}

	/**
	 * Returns the process form definition key for a process instance as a decimal string, so a key
	 * of 12 returns "12". Returns "" when the API, process or form lookup fails.
	 */
	private static String getSDKKey(long processInstanceKey)
	{

		String methodName = "getSDKKey";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		String sdkKeyString = "";
		tcFormInstanceOperationsIntf formInstanceOperationsIntf = Platform
				.getService(tcFormInstanceOperationsIntf.class);

		try
		{
			long sdkKey = formInstanceOperationsIntf.getProcessFormDefinitionKey(processInstanceKey);
			sdkKeyString = String.valueOf(sdkKey);
		}
		catch (tcAPIException e)
		{
			params = new Object[] { processInstanceKey, e, e.getMessage() };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040046", params);
		}
		catch (tcProcessNotFoundException e)
		{
			params = new Object[] { processInstanceKey, e, e.getMessage() };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040046", params);
		}
		catch (tcFormNotFoundException e)
		{
			params = new Object[] { processInstanceKey, e, e.getMessage() };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040046", params);
		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return sdkKeyString;
	}

	/**
	 * Returns the names of the data set's top-level attribute references whose attrRef begins with
	 * "UD_", compared case-sensitively. populateTransformLayerMap stores these as ChildFormsList.
	 */
	private static List getChildFormsList(Request request, RequestDataSet requestDataSet)
	{

		String methodName = "getChildFormsList";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		List childFormsList = new ArrayList();
		List<AttributeReference> attributeReferences = requestDataSet.getAttributeReference();
		for (AttributeReference attributeReference : attributeReferences)
		{

			String attrRef = attributeReference.getAttrRef();
			if (attrRef.startsWith("UD_"))
			{

				childFormsList.add(attributeReference.getName());

			}
		}

		return childFormsList;
	}

	/**
	 * For each top-level reference whose attrRef begins with "UD_", collects the names of its
	 * child references marked as entitlements, skipping null children. The list holds only names,
	 * in data set order.
	 */
	private static List getEntitlementsFormRequestDataset(Request request, RequestDataSet requestDataSet)
	{

		String methodName = "getEntitlementsFormRequestDataset";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		List entitlementFieldsList = new ArrayList();

		List<AttributeReference> attrRefList = requestDataSet.getAttributeReference();
		for (AttributeReference attributeReference : attrRefList)
		{

			String attrRef = attributeReference.getAttrRef();
			if (attrRef.startsWith("UD_"))
			{

				List<AttributeReference> childAttributeReferences = attributeReference.getAttributeReference();

				for (AttributeReference childAttributeReference : childAttributeReferences)
				{

					if (childAttributeReference != null && (childAttributeReference.isEntitlement()))
					{

						entitlementFieldsList.add(childAttributeReference.getName());
					}

				}

			}
		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return entitlementFieldsList;
	}

	/**
	 * For a beneficiary of type user, in any case, searches by usr_key and returns a map with ID
	 * and name both set to the user login, plus firstname and lastname. Any other type, or a null
	 * type, returns an empty map. Search failures become SODRequestException with the original as
	 * cause. The first search result is taken, so the key must match at least one user.
	 */
	public static HashMap<String, String> getBeneficiaryInfo(String benefKey, String benefType) throws SODRequestException
	{

		String methodName = "getBeneficiaryInfo";

		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		HashMap<String, String> userMap = new HashMap<String, String>();

		if ((benefType != null) && (benefType.equalsIgnoreCase("user")))
		{

			UserManager userMgr = Platform.getService(UserManager.class);
			SearchCriteria criteria = new SearchCriteria("usr_key", benefKey, SearchCriteria.Operator.EQUAL);

			Set<String> searchAttrs = new HashSet<String>();
			searchAttrs.add("User Login");
			searchAttrs.add("First Name");
			searchAttrs.add("Last Name");
			searchAttrs.add("Email");

			List<oracle.iam.identity.usermgmt.vo.User> users = null;
			try
			{
				users = userMgr.search(criteria, searchAttrs, null);
			}
			catch (AccessDeniedException e1)
			{
				SODLogger.LOGGER.log(Level.SEVERE, e1.getMessage() + e1.getCause());
				throw new SODRequestException(e1.getMessage(), e1);
			}
			catch (UserSearchException e1)
			{
				SODLogger.LOGGER.log(Level.SEVERE, e1.getMessage() + e1.getCause());
				throw new SODRequestException(e1.getMessage(), e1);
			}

			oracle.iam.identity.usermgmt.vo.User user = users.get(0);
			userMap.put("ID", (String) user.getAttribute("User Login"));
			userMap.put("name", (String) user.getAttribute("User Login"));
			userMap.put("firstname", (String) user.getAttribute("First Name"));
			userMap.put("lastname", (String) user.getAttribute("Last Name"));

		}
		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return userMap;
	}

	/**
	 * Writes the outcome of an SoD analysis onto the request, reading only the first element of
	 * sodResults. A complete result stores the result, violation text, status and timestamp,
	 * updates the request stage and status, then calls callback. An incomplete result stores an
	 * in-progress result with the retry interval, marks the request pending and submits an
	 * SODAsyncTask for the request ID. If either request update fails, SODRequestException is
	 * thrown before the callback or task submission runs.
	 */
	public static void updateRequestWithSODResults(Request request, SoDAnalysisResult[] sodResults)
			throws SODRequestException
	{

		String methodName = "updateReqeustDatsetWithSODResults";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		boolean isComplete = false;
		boolean isConflict = false;
		float percentComplete = 0;
		StringBuffer violatingDuties = new StringBuffer();
		SoDAnalysisResult sodResult = null;
		String msg = "";

		if (sodResults != null)
		{

			// An empty array throws ArrayIndexOutOfBoundsException here, because the test above
			// only covers a null array.
			sodResult = sodResults[0];
			isComplete = sodResult.isComplete();
			isConflict = sodResult.isConflict();
			percentComplete = sodResult.getPercentageComplete();
			msg = sodResult.getMessage();

			if (isComplete && isConflict)
			{

				// Violation text is built only for a complete result with a conflict, and policy
				// attributes other than Name and Expression are ignored. Take a policy with Name
				// P1 and Expression E and one duty whose first attribute is D1. The buffer then
				// reads " [Policy Name] : P1 [Policy Expression] : E : [Conflicting Duties]  :
				// D1".
				Violation[] sodViolations = sodResult.getViolationList();

				for (int sodViolationsIndex = 0; sodViolationsIndex < sodViolations.length; sodViolationsIndex++)
				{
					Policy violatedPolicy = sodViolations[sodViolationsIndex].getPolicy();
					Attribute[] policyAttrs = violatedPolicy.getAttributes();

					for (int policyAttrIndex = 0; policyAttrIndex < policyAttrs.length; policyAttrIndex++)
					{
						Attribute policyAttr = policyAttrs[policyAttrIndex];
						if ("Name".equalsIgnoreCase(policyAttr.getName()))
						{

							violatingDuties.append(" [Policy Name] : " + policyAttr.getValue());

						}
						else if ("Expression".equalsIgnoreCase(policyAttr.getName()))
						{

							violatingDuties.append(" [Policy Expression] : " + policyAttr.getValue());
						}

					}

					Duty[] conflictingDuties = sodViolations[sodViolationsIndex].getDutyList();
					violatingDuties.append(" : [Conflicting Duties] ");
					readDuties(conflictingDuties, violatingDuties);

				}

			}
		}

		// When sodResults is null, isComplete stays false, so control falls to the else-if below,
		// which is skipped because sodResult is still null.
		if (isComplete)
		{

			String sodCheckResult = "";
			String sodCheckStatus = "";
			sodCheckStatus = "SoD check completed";

			if (isConflict)
			{
				sodCheckResult = SOD_CHECK_FAILED;
			}
			else
			{
				sodCheckResult = SOD_CHECK_PASSED;
			}

			// A non-empty message from the analysis overrides Passed or Failed: the message itself
			// becomes the result, and the status changes to completed with error.
			if (msg != null && !"".equalsIgnoreCase(msg))
			{

				sodCheckResult = msg;
				sodCheckStatus = "SoD check completed with error";
			}

			SODLogger.LOGGER.log(Level.INFO, "Final Result: " + sodCheckResult);
			SODLogger.LOGGER.log(Level.INFO, "violatingDuties : " + violatingDuties);
			String violatingDutiesString = violatingDuties.toString();
			// The violation text is cut to its first 4000 characters before being stored, so a
			// 4500-character text loses its last 500.
			if (violatingDutiesString.length() > 4000)
			{
				violatingDutiesString = violatingDutiesString.substring(0, 4000);
			}

			RequestBeneficiaryEntityAttribute attr1 = new RequestBeneficiaryEntityAttribute("SoDCheckResult", sodCheckResult,
					RequestBeneficiaryEntityAttribute.TYPE.String);
			RequestBeneficiaryEntityAttribute attr2 = new RequestBeneficiaryEntityAttribute("SoDCheckEntitlementViolation", violatingDutiesString,
					RequestBeneficiaryEntityAttribute.TYPE.String);
			RequestBeneficiaryEntityAttribute attr3 = new RequestBeneficiaryEntityAttribute("SoDCheckStatus", sodCheckStatus,
					RequestBeneficiaryEntityAttribute.TYPE.String);
			RequestBeneficiaryEntityAttribute attr4 = new RequestBeneficiaryEntityAttribute("SoDCheckTimestamp", new Date(),
					RequestBeneficiaryEntityAttribute.TYPE.Date);

			List<RequestBeneficiaryEntityAttribute> attrList = new ArrayList<RequestBeneficiaryEntityAttribute>();
			attrList.add(attr1);
			attrList.add(attr2);
			attrList.add(attr3);
			attrList.add(attr4);

			// Beneficiary data is updated before the stage and status, and callback runs only
			// after both calls succeed.
			RequestEngine reqEngine = RequestEngine.getfeatureEngine();
			try
			{
				reqEngine.updateRequestBeneficiaryData(request.getRequestKey(), attrList);
			}
			catch (RequestServiceException e)
			{
				params = new Object[] { e.getMessage(), e };
				SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040022", params);
				throw new SODRequestException(e.getMessage(), e);
			}

			try
			{
				RequestEngine.updateRequestStageAndStatus(request.getRequestKey().longValue(), sodCheckStatus);
			}
			catch (RequestServiceException e)
			{
				params = new Object[] { e.getMessage(), e };
				SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040023", params);
				throw new SODRequestException(e.getMessage(), e);
			}

			callback(request, sodCheckResult);

		}
		else if (sodResult != null && !sodResult.isComplete())
		{

			// The pending branch parses the retry interval from the text after "Retry Interval: "
			// in the result message. If that marker is missing, indexOf returns -1 and the
			// substring starts at offset 15, so Long.valueOf almost surely throws
			// NumberFormatException. This branch is not entered when sodResults is null.
			long retry = Long.valueOf(msg.substring(msg.indexOf("Retry Interval: ") + "Retry Interval: ".length()));
			SODLogger.LOGGER.log(Level.INFO, "Retry returned from GRC: " + retry);

			// The parsed value goes through SODUtils.getFinalRetryInterval, and the result is what
			// gets stored, for example "In Progress(Retry Interval: 300)" for 300.
			long retryInterval = SODUtils.getFinalRetryInterval(retry);
			SODLogger.LOGGER.log(Level.INFO, "Final retry: " + retryInterval);

			String sodResultValue = "In Progress(Retry Interval: " + retryInterval + ")";
			SODLogger.LOGGER.log(Level.INFO, "sodResultValue: " + sodResultValue);

			RequestBeneficiaryEntityAttribute attr1 = new RequestBeneficiaryEntityAttribute("SoDCheckResult", sodResultValue,
					RequestBeneficiaryEntityAttribute.TYPE.String);
			RequestBeneficiaryEntityAttribute attr2 = new RequestBeneficiaryEntityAttribute("SoDCheckStatus", "SoD check result pending",
					RequestBeneficiaryEntityAttribute.TYPE.String);
			RequestBeneficiaryEntityAttribute attr3 = new RequestBeneficiaryEntityAttribute("SoDCheckTimestamp", new Date(),
					RequestBeneficiaryEntityAttribute.TYPE.Date);

			List<RequestBeneficiaryEntityAttribute> attrList = new ArrayList<RequestBeneficiaryEntityAttribute>();
			attrList.add(attr1);
			attrList.add(attr2);
			attrList.add(attr3);

			RequestEngine reqEngine = RequestEngine.getfeatureEngine();
			try
			{
				reqEngine.updateRequestBeneficiaryData(request.getRequestKey(), attrList);
			}
			catch (RequestServiceException e)
			{
				params = new Object[] { e.getMessage(), e };
				SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040022", params);
				throw new SODRequestException(e.getMessage(), e);
			}

			try
			{
				RequestEngine.updateRequestStageAndStatus(request.getRequestKey().longValue(), "SoD check result pending");
			}
			catch (RequestServiceException e)
			{
				params = new Object[] { e.getMessage(), e };
				SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040023", params);
				throw new SODRequestException(e.getMessage(), e);
			}

			// The task is created with the request ID and submitted to AsyncService. This pending
			// branch writes no SoDCheckEntitlementViolation attribute.
			SODAsyncTask asyncTask = new SODAsyncTask(request.getRequestID());
			AsyncService asyncService = Platform.getService(AsyncService.class);
			asyncService.submit(asyncTask);

		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);
	}

	/**
	 * Appends " : " and the value of the first attribute for each duty whose duty objects are
	 * null, while duties with duty objects add nothing. Returns the same buffer. A duty that
	 * reaches the append needs at least one attribute.
	 */
	private static StringBuffer readDuties(Duty[] duties, StringBuffer violatingDuties)
	{

		for (int dutyIndex = 0; dutyIndex < duties.length; dutyIndex++)
		{

			if (duties[dutyIndex].getDutyObjects() == null)
			{
				duties[dutyIndex].getDutyType();
				Attribute[] dutyAttrs = duties[dutyIndex].getAttributes();
				Attribute dutyAttr = dutyAttrs[0];
				violatingDuties.append(" : " + dutyAttr.getValue());
			}
		}

		return violatingDuties;
	}

	/**
	 * Returns true when WS_SODCHECK has a row for the request ID. A SQL failure is logged and
	 * reported as false. The connection, statement and result set are closed in finally whether or
	 * not the query ran.
	 */
	public static boolean isSODCheckInitiatedFromBPEL(String requestId)
	{

		String methodName = "isSODCheckInitiatedFromBPEL";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		boolean isBPEL = false;

		DataSource ds = Platform.getOperationalDS();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			con = ds.getConnection();
			String query = "select WS_SODCHECK_REQID from WS_SODCHECK where WS_SODCHECK_REQID = ?";
			ps = con.prepareStatement(query);
			ps.setString(1, requestId);
			rs = ps.executeQuery();
			if (rs.next())
			{

				isBPEL = true;
				SODLogger.LOGGER.log(Level.INFO, "SOD Check initiated from BPEL for Request id : " + requestId);
			}
		}
		catch (SQLException e)
		{
			SODLogger.LOGGER.log(Level.SEVERE, "DB Conenction Error while checking if SOD is Initiated from BPEL" + e + e.getMessage());
		}
		finally
		{
			closeDBConnection(con, ps, rs);
		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return isBPEL;
	}

	public static void callbackBPEL(String mid, String url, String reqid, String sod_status)
	{

	}

	/**
	 * Reads the message ID, URL and request ID from the first WS_SODCHECK row for the request
	 * whose message status is Message Received. With no such row or a SQL failure, all three slots
	 * stay "", which makes callback take the orchestration path.
	 */
	public static String[] getBPELCallbackStringFromDB(String requestId)
	{

		String methodName = "getBPELCallbackStringFromDB";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		String[] callbackInfo = { "", "", "" };

		DataSource ds = Platform.getOperationalDS();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			con = ds.getConnection();
			String query = "select WS_SODCHECK_MID, WS_SODCHECK_URL, WS_SODCHECK_REQID from WS_SODCHECK where WS_SODCHECK_REQID = ? and WS_SODCHECK_MSG_STATUS = ?";
			ps = con.prepareStatement(query);
			ps.setString(1, requestId);
			ps.setString(2, MESSAGE_RECEIVED);
			rs = ps.executeQuery();
			if (rs.next())
			{

				// The column order in the select fixes the slots: 0 is the message ID that
				// callback tests, 1 the URL, 2 the request ID.
				callbackInfo[0] = rs.getString(1);
				callbackInfo[1] = rs.getString(2);
				callbackInfo[2] = rs.getString(3);
				SODLogger.LOGGER.log(Level.INFO, "BPEL Callback Info from DB : " + callbackInfo);

			}
		}
		catch (SQLException e)
		{

			SODLogger.LOGGER.log(Level.SEVERE, "DB Conection Error while getting callback info" + e + e.getMessage());
		}
		finally
		{

			closeDBConnection(con, ps, rs);
		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return callbackInfo;
	}

	/**
	 * Sets the message status and SoD check status on every WS_SODCHECK row with the given message
	 * ID. The update runs in a transaction with PROPAGATION_REQUIRED, so it joins one already in
	 * progress or opens a new one.
	 */
	public static void updateCallbackInfoInDB(String msgid, String msg_status, String sod_status)
	{

		String methodName = "updateCallbackInfoInDB";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
		txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		// The final copies let the anonymous callback below read the arguments.
		final String Msg_status = msg_status;
		final String Sod_status = sod_status;
		final String Msgid = msgid;
		txMgr.executeTransaction(new OIMTransactionCallbackWithoutResult()
		{
			public void processWithoutResult(TransactionStatus txStatus) throws Throwable
			{
				Connection con = null;
				PreparedStatement ps = null;
				try
				{
					DataSource ds = Platform.getOperationalDS();
					con = ds.getConnection();
					String query = "update WS_SODCHECK set WS_SODCHECK_MSG_STATUS = ? , WS_SODCHECK_SODCHK_STATUS =? where WS_SODCHECK_MID=?";
					ps = con.prepareStatement(query);
					ps.setString(1, Msg_status);
					ps.setString(2, Sod_status);
					ps.setString(3, Msgid);
					ps.executeUpdate();
				}
				catch (Throwable e)
				{
					// update failures are ignored
				}
				finally
				{
					// Passing null for the result set is allowed, since closeDBConnection skips
					// null arguments.
					closeDBConnection(con, ps, null);
				}
			}
		});

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

	}

	/**
	 * Closes the connection, then the statement, then the result set, skipping nulls. Each close
	 * has its own try, so a failure is logged and the remaining objects are still closed. Once the
	 * connection is closed, the later calls act on objects JDBC treats as already closed, where
	 * close has no effect.
	 */
	public static void closeDBConnection(Connection con, PreparedStatement ps, ResultSet rs)
	{

		if (con != null)
		{
			try
			{
				con.close();
			}
			catch (SQLException e)
			{
				SODLogger.LOGGER.log(Level.SEVERE, "DB Conection Error while closing connection" + e + e.getMessage());
			}
		}

		if (ps != null)
		{
			try
			{
				ps.close();
			}
			catch (SQLException e)
			{
				SODLogger.LOGGER.log(Level.SEVERE, "DB Conection Error while closing connection" + e + e.getMessage());
			}
		}
		if (rs != null)
		{
			try
			{
				rs.close();
			}
			catch (SQLException e)
			{
				SODLogger.LOGGER.log(Level.SEVERE, "DB Conection Error while closing connection" + e + e.getMessage());
			}
		}
	}

	/**
	 * Marks the request's beneficiary data as completed with error, storing the error text as the
	 * result along with a timestamp. Unlike updateRequestWhenSoDCheckNotIntiated, it leaves the
	 * request stage and status unchanged. A write failure is wrapped in TaskExecutionException.
	 */
	public static void updateRequestForError(Request request, String error) throws TaskExecutionException
	{

		String methodName = "updateRequestForError";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);
		SODLogger.LOGGER.log(Level.INFO, "Updating Request Dataset in case of Error");

		RequestBeneficiaryEntityAttribute attr1 = new RequestBeneficiaryEntityAttribute("SoDCheckStatus",
				"SoD check completed with error", RequestBeneficiaryEntityAttribute.TYPE.String);
		RequestBeneficiaryEntityAttribute attr2 = new RequestBeneficiaryEntityAttribute("SoDCheckResult", error, RequestBeneficiaryEntityAttribute.TYPE.String);
		RequestBeneficiaryEntityAttribute attr3 = new RequestBeneficiaryEntityAttribute("SoDCheckTimestamp", new Date(), RequestBeneficiaryEntityAttribute.TYPE.Date);

		List<RequestBeneficiaryEntityAttribute> attrList = new ArrayList<RequestBeneficiaryEntityAttribute>();
		attrList.add(attr1);
		attrList.add(attr2);
		attrList.add(attr3);

		RequestEngine reqEngine = RequestEngine.getfeatureEngine();
		try
		{
			reqEngine.updateRequestBeneficiaryData(request.getRequestKey(), attrList);
		}
		catch (RequestServiceException e)
		{
			params = new Object[] { e.getMessage(), e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040022", params);
			throw new TaskExecutionException(e);
		}

		SODLogger.LOGGER.log(Level.INFO, "IAM-4040021");

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

	}

	/**
	 * Stores status "SoD check not initiated", the given result text and a timestamp, then sets
	 * the request stage and status to the same phrase. Either failure becomes
	 * TaskExecutionException.
	 */
	public static void updateRequestWhenSoDCheckNotIntiated(Request request, String result) throws TaskExecutionException
	{

		String methodName = "updateRequestWhenSoDCheckNotIntiated";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		SODLogger.LOGGER.log(Level.INFO, "Updating Request Dataset in case when SoD Check is not initiated");

		RequestBeneficiaryEntityAttribute attr1 = new RequestBeneficiaryEntityAttribute("SoDCheckStatus",
				"SoD check not initiated", RequestBeneficiaryEntityAttribute.TYPE.String);
		RequestBeneficiaryEntityAttribute attr2 = new RequestBeneficiaryEntityAttribute("SoDCheckResult", result, RequestBeneficiaryEntityAttribute.TYPE.String);
		RequestBeneficiaryEntityAttribute attr3 = new RequestBeneficiaryEntityAttribute("SoDCheckTimestamp", new Date(), RequestBeneficiaryEntityAttribute.TYPE.Date);

		List<RequestBeneficiaryEntityAttribute> attrList = new ArrayList<RequestBeneficiaryEntityAttribute>();
		attrList.add(attr1);
		attrList.add(attr2);
		attrList.add(attr3);

		RequestEngine reqEngine = RequestEngine.getfeatureEngine();
		try
		{
			reqEngine.updateRequestBeneficiaryData(request.getRequestKey(), attrList);
		}
		catch (RequestServiceException e)
		{
			params = new Object[] { e.getMessage(), e };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040022", params);
			throw new TaskExecutionException(e);
		}

		SODLogger.LOGGER.log(Level.INFO, "IAM-4040021");
		try
		{
			RequestEngine.updateRequestStageAndStatus(request.getRequestKey().longValue(), "SoD check not initiated");
		}
		catch (RequestServiceException e1)
		{
			params = new Object[] { e1.getMessage(), e1 };
			SODLogger.LOGGER.log(Level.SEVERE, "IAM-4040023", params);
			throw new TaskExecutionException(e1);
		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

	}

	/**
	 * Resumes the orchestration identified by the request's orchestration ID. It looks for a step
	 * that is PENDING with event name InitiateSodCheck, both compared ignoring case, and sets an
	 * empty EventResult on it. With several matches the last one is used. With none, nothing is
	 * set and only the log line records -1.
	 */
	public static void callbackOrchestrationEngine(Request request)
	{

		OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
		long eventId = -1;
		long processId = request.getOrchID();
		List<OrchestrationStep> orchStepsList = orchEngine.getStatus(processId);

		for (OrchestrationStep orchStep : orchStepsList)
		{
			if ("PENDING".equalsIgnoreCase(orchStep.getStatus().name()) && "InitiateSodCheck".equalsIgnoreCase(orchStep.getEventName()))
			{
				eventId = orchStep.getEventId();
			}
		}
		SODLogger.LOGGER.log(Level.INFO, "Calling Back Orachestration Engine for request id: " + request.getRequestID() + " and event id: " + eventId);

		if (eventId != -1)
		{
			orchEngine.setEventResult(processId, eventId, new EventResult());
		}
	}

	/**
	 * When WS_SODCHECK holds a Message Received row for the request, only a log line is written.
	 * Otherwise the orchestration is resumed through callbackOrchestrationEngine.
	 */
	public static void callback(final Request request, String sodCheckResult)
	{

		String requestId = request.getRequestID();
		String[] callbackInfo = getBPELCallbackStringFromDB(requestId);
		if (!"".equalsIgnoreCase(callbackInfo[0]))
		{

			SODLogger.LOGGER.log(Level.INFO, "Calling Back BPEL");

		}
		else
		{

			OIMTransactionManager txManager = Platform.getOIMTransactionManager();
			// PROPAGATION_NOT_SUPPORTED suspends any current transaction while the orchestration
			// call runs.
			txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
			txManager.oimExecute(new OIMTransactionCallbackWithoutResult()
			{
				@Override
				public void processWithoutResult(TransactionStatus txStatus)
				{
					callbackOrchestrationEngine(request);
				}
			});
		}
	}

	/**
	 * Reads the value of the RoleSoDCheckTopologyName system property. A configuration failure
	 * becomes tcSODTopologyNotFoundException. An empty or "None" value is returned as is, and
	 * getTopologyName rejects those.
	 */
	public static String getRoleTopologyName() throws tcSODTopologyNotFoundException
	{

		String methodName = "getRoleTopologyName";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		String roleTopologyName = "";
		SystemConfigurationService systemConfigurationService = Platform
				.getService(SystemConfigurationService.class);

		try
		{
			SystemProperty sodCheckRequiredProperty = systemConfigurationService
					.getSystemProperty("RoleSoDCheckTopologyName");
			roleTopologyName = sodCheckRequiredProperty.getPtyValue();
		}
		catch (SystemConfigurationServiceException e)
		{
			params = new Object[] { "RoleSoDCheckTopologyName" };
			SODLogger.LOGGER.log(Level.WARNING, "IAM-4040006");
			throw new tcSODTopologyNotFoundException(e.getMessage());
		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return roleTopologyName;
	}

	/**
	 * Returns true only when the Workflows Enabled property reads "true" in any case. Any other
	 * text, or a failure reading the property, gives false.
	 */
	public static boolean getWorkflowEnabled()
	{

		String methodName = "getWorkflowEnabled";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		String propertyName = "Workflows Enabled";
		String isWorkflowEnabled = "";

		SystemConfigurationService systemConfigurationService = Platform
				.getService(SystemConfigurationService.class);

		try
		{
			SystemProperty workflowEnabled = systemConfigurationService.getSystemProperty(propertyName);
			isWorkflowEnabled = workflowEnabled.getPtyValue();
		}
		catch (SystemConfigurationServiceException e)
		{
			params = new Object[] { propertyName };
			SODLogger.LOGGER.log(Level.WARNING, "IAM-4040006");
			return false;
		}
		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		if (isWorkflowEnabled.equalsIgnoreCase("true"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Role models and the two entitlement models count as having child data without inspection.
	 * Otherwise it returns true at the first entity attribute with non-empty child attributes, and
	 * false when none has any. The early returns skip the closing log record.
	 */
	public static boolean checkIfChildDataPresent(Request request)
	{

		String methodName = "checkIfChildDataPresent";
		Object[] params = { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040000", params);

		String requestModel = request.getRequestModelName();

		if (requestModel != null
				&& (requestModel.contains("Role") || "Provision Entitlement".equalsIgnoreCase(requestModel)
						|| "Revoke Entitlement".equalsIgnoreCase(requestModel)))
		{

			return true;
		}

		List<Beneficiary> beneficiaryList = request.getBeneficiaries();
		if (beneficiaryList.size() > 0)
		{

			for (Beneficiary benef : beneficiaryList)
			{

				List<RequestBeneficiaryEntity> targetEntityList = benef.getTargetEntities();

				if (targetEntityList.size() > 0)
				{
					for (RequestBeneficiaryEntity targetEntity : targetEntityList)
					{

						List<RequestBeneficiaryEntityAttribute> targetEntityDataList = targetEntity.getEntityData();
						for (RequestBeneficiaryEntityAttribute targetEntityData : targetEntityDataList)
						{

							if (targetEntityData != null && targetEntityData.hasChild())
							{
								List<RequestBeneficiaryEntityAttribute> targetEntityChildDataList = targetEntityData.getChildAttributes();
								if (targetEntityChildDataList != null && !targetEntityChildDataList.isEmpty())
								{
									return true;
								}
							}
						}
					}
				}
			}
		}

		params = new Object[] { className, methodName };
		SODLogger.LOGGER.log(Level.FINE, "IAM-4040001", params);

		return false;
	}

	/**
	 * Looks up the application instance by name and returns its object name. Lookup failures pass
	 * to the caller, where populateTransformLayerMap's catch-all logs them.
	 */
	private static String findObjectNameFromApplicationInstanceName(String appInstName)
			throws ApplicationInstanceNotFoundException, NoSuchServiceException, GenericAppInstanceServiceException
	{
		String objectName = null;
		ApplicationInstanceService appService = Platform
				.getService(ApplicationInstanceService.class);
		ApplicationInstance appInst = appService.findApplicationInstanceByName(appInstName);
		return appInst.getObjectName();
	}

}
