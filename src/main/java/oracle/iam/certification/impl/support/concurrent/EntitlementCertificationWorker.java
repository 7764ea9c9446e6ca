/*
 * Creates one data owner certification on a worker thread and records its id in the id collection
 * shared through the creation context. The constructor copies every creation parameter and takes
 * the helper and the id collection from the context, so the context must already carry a
 * DataOwnerCertificationHelper and its collection. doWork pushes a platform context for the
 * internal login and hands all stored parameters plus the worker's localContext to the helper. It
 * pops the context in finally. On failure it copies localContext messages into mainContext and
 * adds a summary and the error text; unlike the batch worker, it does not set the rollback flag.
 */
package oracle.iam.certification.impl.support.concurrent;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.DataOwnerCertificationHelper;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.SuperRuntimeException;

public class EntitlementCertificationWorker extends AbstractWorker {

	private final String CLASSNAME = EntitlementCertificationWorker.class
			.getName();

	private final String certificationName;

	private final AbstractEntity certifier;

	private final Date certificationPeriod;

	private final Date certificationEndDate;

	private final boolean incremental;

	private final Date incrementalBaseDate;

	private final boolean incrementalWithPreviousStatus;

	/**
	 * Entitlement values this certification covers, passed to the helper unchanged.
	 */
	private final List<IDCEndPointAttributeValue> attributeValues;

	private final IDCConfiguration configuration;

	private final String certificationCreator;

	private final Set<Long> setOfUserIds;

	private final CertificationCreationContext context;

	/**
	 * Optional map from each attribute value to its end-point users. It stays null unless the
	 * second constructor supplies it, and it is passed to the helper in either case.
	 */
	private Map<IDCEndPointAttributeValue, List<IDCEndPointUser>> attributeValueEndPointUsersMap = null;

	private final DataOwnerCertificationHelper dataOwnerCertificationHelper;

	public EntitlementCertificationWorker(String certificationName,
			AbstractEntity certifier, Date certificationPeriod,
			Date certificationEndDate, boolean incremental,
			Date incrementalBaseDate, boolean incrementalWithPreviousStatus,
			List<IDCEndPointAttributeValue> attributeValues,
			IDCConfiguration configuration, String certificationCreator,
			Set<Long> setOfUserIds, CertificationCreationContext context) {

		this.certificationName = certificationName;
		this.certifier = certifier;
		this.certificationPeriod = certificationPeriod;
		this.certificationEndDate = certificationEndDate;
		this.incremental = incremental;
		this.incrementalBaseDate = incrementalBaseDate;
		this.incrementalWithPreviousStatus = incrementalWithPreviousStatus;
		this.attributeValues = attributeValues;
		this.configuration = configuration;
		this.certificationCreator = certificationCreator;
		this.setOfUserIds = setOfUserIds;
		this.context = context;
		this.mainContext = context;
		// The cast happens at construction, so a context holding another helper type fails here
		// rather than in doWork.
		this.dataOwnerCertificationHelper = (DataOwnerCertificationHelper) context
				.getCertificationHelper();
		// Ids go into the collection held by the context, so every worker built on one context
		// fills the same collection.
		this.certificationIds = context.getCertificationIds();
	}

	public EntitlementCertificationWorker(String certificationName,
			AbstractEntity certifier, Date certificationPeriod,
			Date certificationEndDate, boolean incremental,
			Date incrementalBaseDate, boolean incrementalWithPreviousStatus,
			List<IDCEndPointAttributeValue> attributeValues, 
			Map<IDCEndPointAttributeValue,List<IDCEndPointUser>> attributeValueEndPointUsersMap,
			IDCConfiguration configuration, String certificationCreator,
			Set<Long> setOfUserIds, CertificationCreationContext context) {
		
		this(
				certificationName,
				certifier,
				certificationPeriod,
				certificationEndDate,
				incremental,
				incrementalBaseDate,
				incrementalWithPreviousStatus,
				attributeValues,
				configuration,
				certificationCreator,
				setOfUserIds,
				context
				);
		// Set after delegation because the delegated constructor has no map parameter.
		this.attributeValueEndPointUsersMap = attributeValueEndPointUsersMap;
	}

	@Override
	void doWork() {

		final String METHODNAME = "doWork";
		boolean contextPushed = false;
		try {

			String loginName = "OIMINTERNAL";

			UserManagerInternal userManagerInternal = Platform
					.getService(UserManagerInternal.class);
			boolean isUserLogin = true;
			Set<String> retAttrs = new HashSet<String>();
			retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
			User loginUser = null;
			// Fetched before the push. If the lookup throws, contextPushed stays false and finally
			// pops nothing.
			loginUser = userManagerInternal.getDetails(loginName, retAttrs,
					isUserLogin);
			ContextManager.pushContext(null, null, null);
			// Set right after the push so that finally pops only a context this method pushed.
			contextPushed = true;
			ContextManager.setOIMUser(loginName);
			ContextManager.setJAASUser(loginName);
			HashMap userDetails = new HashMap();
			// The internal user's key, the US locale and the server's default time zone become the
			// user details for the helper call.
			userDetails.put(ContextManager.USERDETAILS.KEY.getKey(), loginUser.getId());
			userDetails.put(ContextManager.USERDETAILS.LOCALE.getKey(), Locale.US);
			userDetails.put(ContextManager.USERDETAILS.TIMEZONE.getKey(), TimeZone.getDefault());
			ContextManager.setUserDetails(userDetails);

			// do work
			IdentityCertification idc = dataOwnerCertificationHelper
					.createDataOwnerCertification(certificationName, certifier,
							certificationPeriod, certificationEndDate,
							incremental, incrementalBaseDate,
							incrementalWithPreviousStatus, attributeValues, 
							attributeValueEndPointUsersMap, configuration,
							certificationCreator, setOfUserIds, localContext);

			// A null result adds nothing, so only a created certification contributes its id.
			if (idc != null) {

				certificationIds.add(idc.getId());

			}

		} catch (SuperRuntimeException sre) {

			// Messages gathered in localContext during the failed creation are copied first, so
			// they come before the summary message.
			mainContext.getMessages().addAll(localContext.getMessages());

			// The summary names this worker's certification but takes the certifier from
			// mainContext.
			mainContext
					.addMessage(LRB.getLocalizedStringByServerLocale(
							"IAM-8030007",
							new String[] {
									certificationName,
									CertificationUtil
											.getCertifierDisplayName(mainContext
													.getCertifier()) }));

			// Adds the localized text for the exception's error code and error data.
			mainContext
					.addMessage(LRB.DEFAULT.getString(sre.getErrorCode(),
							sre.getErrorData()));

			logger.log(Level.SEVERE,
					"doWorkException while creating data owner certification "
							+ certificationName, sre);

		} catch (Exception e) {

			mainContext.getMessages().addAll(localContext.getMessages());

			String msg = LRB
					.getLocalizedStringByServerLocale(
							"IAM-8030007",
							new String[] {
									certificationName,
									CertificationUtil
											.getCertifierDisplayName(mainContext
													.getCertifier()) });
			mainContext.addMessage(msg);

			// Exceptions other than platform runtime exceptions are reported by their toString
			// text.
			mainContext.addMessage(e.toString());

			logger.log(Level.SEVERE,
					"doWorkException while data owner certification "
							+ certificationName, e);
		} finally {
			// Pops only when the push above succeeded.
			if (contextPushed) {
				ContextManager.popContext();
			}
		}
	}

}
