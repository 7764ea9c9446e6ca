/*
 * Creates one role certification per worker run and adds its id to the id collection shared
 * through the creation context. Two constructors cover either an explicit role set or roles scoped
 * to a business unit. The second delegates to the first and then sets businessUnitId, which
 * otherwise stays null. doWork runs inside a pushed platform context for the internal login, calls
 * the role helper with all stored parameters and localContext, and pops the context in finally if
 * it was pushed. Failures are not rethrown: localContext messages, a summary and the error text go
 * to mainContext, and the exception is logged at SEVERE.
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
import oracle.iam.certification.impl.support.RoleCertificationHelper;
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

public class RoleCertificationWorker extends AbstractWorker {

	private final String CLASSNAME = RoleCertificationWorker.class.getName();

	private final String certificationName;

	private final AbstractEntity certifier;

	private final Date certificationPeriod;
	
	private final Date certificationEndDate;

	private final boolean incremental;
	
	private final Date incrementalBaseDate;

	private final boolean incrementalWithPreviousStatus;
	
	private final IDCConfiguration configuration;

	private final String certificationCreator;

	/**
	 * Users whose role grants are in scope, passed to the helper unchanged.
	 */
	private final Set<Long> setOfUserIds;
	
	/**
	 * Roles to certify. With the business-unit constructor, both this set and businessUnitId reach
	 * the helper.
	 */
	private final Set<Long> roleIds;
	
	/**
	 * Null means no business-unit scope; only the second constructor assigns it.
	 */
	private Long businessUnitId = null;

	private final CertificationCreationContext context;
	
	/**
	 * Taken from the context at construction. The context must hold a RoleCertificationHelper, or
	 * the cast fails in the constructor.
	 */
	private final RoleCertificationHelper roleCertificationHelper;

	/**
	 * Generates role certifications for the given roles
	 * @param certificationName
	 * @param certifier
	 * @param incremental
	 * @param incrementalBaseDate
	 * @param incrementalWithPreviousStatus
	 * @param certificationPeriod
	 * @param certificationEndDate
	 * @param roleIds
	 * @param setOfUserIds
	 * @param configuration
	 * @param certificationCreator
	 * @param context
	 */
	public RoleCertificationWorker(String certificationName,
			AbstractEntity certifier, boolean incremental,
			Date incrementalBaseDate, boolean incrementalWithPreviousStatus,
			Date certificationPeriod, Date certificationEndDate,
			Set<Long> roleIds, Set<Long> setOfUserIds,
			IDCConfiguration configuration, String certificationCreator,
			CertificationCreationContext context) {

		// In this parameter list the incremental flags come before the period dates, unlike the
		// entitlement worker's order.
		this.certificationName = certificationName;
		this.certifier = certifier;
		this.certificationPeriod = certificationPeriod;
		this.certificationEndDate = certificationEndDate;
		this.incremental = incremental;
		this.incrementalBaseDate = incrementalBaseDate;
		this.incrementalWithPreviousStatus = incrementalWithPreviousStatus;
		this.configuration = configuration;
		this.certificationCreator = certificationCreator;
		this.context = context;
		this.roleIds = roleIds;
		this.setOfUserIds = setOfUserIds;
		this.mainContext = context;
		this.roleCertificationHelper = (RoleCertificationHelper) context.getCertificationHelper();
		// The id collection belongs to the context, so every worker sharing that context adds to
		// the same collection.
		this.certificationIds = context.getCertificationIds();
	}
	
	/**
	 * Generates role certifications for roles that are members of the businessUnit
	 * @param certificationName
	 * @param certifier
	 * @param incremental
	 * @param incrementalBaseDate
	 * @param incrementalWithPreviousStatus
	 * @param businessUnitId
	 * @param certificationPeriod
	 * @param certificationEndDate
	 * @param roleIds
	 * @param userIds
	 * @param configuration
	 * @param certificationCreator
	 * @param context
	 */
	public RoleCertificationWorker(String certificationName,
			AbstractEntity certifier, boolean incremental,
			Date incrementalBaseDate, boolean incrementalWithPreviousStatus,
			Long businessUnitId, Date certificationPeriod,
			Date certificationEndDate, Set<Long> roleIds, Set<Long> userIds,
			IDCConfiguration configuration, String certificationCreator,
			CertificationCreationContext context) {
		
		// Delegation passes userIds into setOfUserIds and leaves businessUnitId null until the
		// next statement.
		this(certificationName,
			certifier, incremental,
			incrementalBaseDate, incrementalWithPreviousStatus,
			certificationPeriod,
			certificationEndDate, roleIds, userIds,
			configuration, certificationCreator,
			context);
		
		// Assigned after delegation; this is why the field is not final.
		this.businessUnitId = businessUnitId;
	}

	/* (non-Javadoc)
	 * @see oracle.iam.certification.impl.support.concurrent.AbstractWorker#doWork()
	 */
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
			// The internal user's key, the US locale and the server's default time zone form the
			// user details for the helper call.
			userDetails.put(ContextManager.USERDETAILS.KEY.getKey(), loginUser.getId());
			userDetails.put(ContextManager.USERDETAILS.LOCALE.getKey(), Locale.US);
			userDetails.put(ContextManager.USERDETAILS.TIMEZONE.getKey(), TimeZone.getDefault());
			ContextManager.setUserDetails(userDetails);
			
			// do work
			IdentityCertification idc = roleCertificationHelper.createRoleCertification(certificationName, certifier, incremental, incrementalBaseDate, incrementalWithPreviousStatus, businessUnitId, certificationPeriod, certificationEndDate, roleIds, setOfUserIds, configuration,
					certificationCreator, localContext);
			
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
					"doWorkException while creating role certification "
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
					"doWorkException while creating role certification "
							+ certificationName, e);
		} finally {
			// Pops only when the push above succeeded.
			if (contextPushed) {
				ContextManager.popContext();
			}
		}
	}

}
