/*
 * Creates one user certification on a worker thread and appends its id to the id collection held
 * by the creation context. The single constructor copies the creation parameters, including an
 * optional businessUnitId, and takes the user helper and the id collection from the context.
 * doWork pushes a platform context for the internal login and hands the stored parameters and
 * localContext to the helper. It pops the context in finally only if it was pushed. On failure it
 * merges localContext messages into mainContext, adds a summary and the error text, and logs at
 * SEVERE without rethrowing.
 */
package oracle.iam.certification.impl.support.concurrent;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.UserCertificationHelper;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.SuperRuntimeException;

public class UserCertificationWorker extends AbstractWorker {

	private final String CLASSNAME = UserCertificationWorker.class.getName();

	private final AbstractEntity certifier;

	/**
	 * May be null; passed to the helper unchanged.
	 */
	private Long businessUnitId = null;

	private final boolean incremental;

	private final Date incrementalBaseDate;

	private final boolean incrementalWithPreviousStatus;

	private final Date certificationPeriod;

	private final Date certificationEndDate;

	private final IDCConfiguration configuration;

	private final String certificationCreator;

	/**
	 * Users to certify, passed to the helper unchanged.
	 */
	private final Set<Long> userIds;

	private final UserCertificationHelper userCertificationHelper;

	/**
	 * Constructor for UserCertificationWorker.
	 * 
	 * @param certificationName
	 * @param certifier
	 * @param incremental
	 * @param incrementalBaseDate
	 * @param incrementalWithPreviousStatus
	 * @param businessUnitId
	 * @param certificationPeriod
	 * @param certificationEndDate
	 * @param userIds
	 * @param configuration
	 * @param certificationCreator
	 * @param context
	 */
	public UserCertificationWorker(String certificationName,
			AbstractEntity certifier, boolean incremental,
			Date incrementalBaseDate, boolean incrementalWithPreviousStatus,
			Long businessUnitId, Date certificationPeriod,
			Date certificationEndDate, Set<Long> userIds,
			IDCConfiguration configuration, String certificationCreator,
			CertificationCreationContext context) {

		// certificationName is inherited rather than declared here. It feeds both the helper call
		// and the failure messages.
		this.certificationName = certificationName;
		this.certifier = certifier;
		this.businessUnitId = businessUnitId;
		this.incremental = incremental;
		this.incrementalBaseDate = incrementalBaseDate;
		this.incrementalWithPreviousStatus = incrementalWithPreviousStatus;
		this.certificationPeriod = certificationPeriod;
		this.certificationEndDate = certificationEndDate;
		this.configuration = configuration;
		this.certificationCreator = certificationCreator;
		this.userIds = userIds;
		// No separate context field is kept; mainContext is the only reference to the context.
		this.mainContext = context;
		// The cast happens at construction, so a context holding another helper type fails here
		// rather than in doWork.
		this.userCertificationHelper = (UserCertificationHelper) context
				.getCertificationHelper();
		// Ids go into the collection held by the context, shared with every worker built on it.
		this.certificationIds = context.getCertificationIds();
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
			userDetails
					.put(ContextManager.USERDETAILS.TIMEZONE.getKey(), TimeZone.getDefault());
			ContextManager.setUserDetails(userDetails);

			// do work
			IdentityCertification idc = userCertificationHelper
					.createUserCertification(certificationName, certifier,
							incremental, incrementalBaseDate,
							incrementalWithPreviousStatus, businessUnitId,
							certificationPeriod, certificationEndDate, userIds,
							configuration, certificationCreator, localContext);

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
					"doWorkException while creating user certification "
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
					"doWorkException while creating user certification "
							+ certificationName, e);
		} finally {
			// Pops only when the push above succeeded.
			if (contextPushed) {
				ContextManager.popContext();
			}
		}
	}

}
