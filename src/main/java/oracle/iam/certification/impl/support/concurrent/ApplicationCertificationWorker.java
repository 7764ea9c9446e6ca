/*
 * Work item that creates one application certification on a worker thread. doWork looks up the
 * OIMINTERNAL user and pushes a new ContextManager context that runs as that user with US locale
 * and the default time zone. It then asks the ApplicationCertificationHelper held by the context
 * to create the certification with the worker's localContext. A non-null result's id is added to
 * the shared certificationIds list. Failures are turned into localized messages on mainContext and
 * logged instead of rethrown, and the pushed context is popped in finally.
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
import oracle.iam.certification.impl.support.ApplicationCertificationHelper;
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

public class ApplicationCertificationWorker extends AbstractWorker {
	private final String CLASSNAME = ApplicationCertificationWorker.class.getName();
	/**
	 * Hides the inherited certificationName field, which this class never sets; messages in doWork
	 * use this one.
	 */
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
	 * The same object as mainContext, assigned in the constructor.
	 */
	private final CertificationCreationContext context;

	private final Set<Long> endPointIds;
	private final Set<Long> userIds;
    /**
     * Stays null unless the constructor taking a business unit id is used.
     */
    private Long businessUnitId = null;
	
	private final ApplicationCertificationHelper applicationCertificationHelper;

    public ApplicationCertificationWorker(String certificationName, AbstractEntity certifier, boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Date certificationPeriod, Date certificationEndDate,
			Set<Long> userIds,Set<Long> endPointIds, IDCConfiguration configuration, String certificationCreator, CertificationCreationContext context) {
		
		this.certificationName = certificationName;
		this.certifier = certifier;
		this.certificationPeriod = certificationPeriod;
		this.certificationEndDate = certificationEndDate;
		this.incremental = incremental;
		this.incrementalBaseDate = incrementalBaseDate;
		this.endPointIds = endPointIds;
		this.userIds = userIds;
		this.incrementalWithPreviousStatus = incrementalWithPreviousStatus;
		this.configuration = configuration;
		this.certificationCreator = certificationCreator;
		this.context = context;
		this.mainContext = context;		
		// The context's helper must be an ApplicationCertificationHelper, or construction fails
		// with ClassCastException.
		this.applicationCertificationHelper = (ApplicationCertificationHelper) context.getCertificationHelper();
		// The list belongs to the context, so ids from every worker sharing that context collect
		// in it.
		this.certificationIds = context.getCertificationIds();
	}

    public ApplicationCertificationWorker(String certificationName, AbstractEntity certifier, boolean incremental, Date incrementalBaseDate, boolean incrementalWithPreviousStatus, Long businessUnitId, Date certificationPeriod, Date certificationEndDate,
            Set<Long> userIds,Set<Long> endPointIds, IDCConfiguration configuration, String certificationCreator, CertificationCreationContext context) {
        // Delegates the shared assignments, then sets the one extra field.
        this(certificationName, certifier, incremental, incrementalBaseDate, incrementalWithPreviousStatus, certificationPeriod, certificationEndDate, userIds, endPointIds, configuration, certificationCreator, context);
        this.businessUnitId = businessUnitId;
    }

	void doWork() {
		final String METHODNAME = "doWork";
		boolean contextPushed = false;
		
		try {
            String loginName = "OIMINTERNAL";
            UserManagerInternal userManagerInternal = Platform.getService(UserManagerInternal.class);
            boolean isUserLogin = true;
            Set<String> retAttrs = new HashSet<>();
            retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());

            User loginUser = null;
            // With isUserLogin true the name is looked up as a login, and only the login attribute
            // is requested.
            loginUser = userManagerInternal.getDetails(loginName, retAttrs, isUserLogin);

            // The flag is set only after the push succeeds, so finally pops only a context that
            // was actually pushed; a failed user lookup leaves nothing to pop.
            ContextManager.pushContext(null, null, null);
            contextPushed = true;
            ContextManager.setOIMUser(loginName);
            ContextManager.setJAASUser(loginName);

            HashMap userDetails = new HashMap();
            // The caller's user key comes from the looked-up user; a null lookup result fails here
            // and is reported by the generic catch below.
            userDetails.put(ContextManager.USERDETAILS.KEY.getKey(), loginUser.getId());
            userDetails.put(ContextManager.USERDETAILS.LOCALE.getKey(), Locale.US);
            userDetails.put(ContextManager.USERDETAILS.TIMEZONE.getKey(), TimeZone.getDefault());

            ContextManager.setUserDetails(userDetails);

			// Passes localContext so the helper's messages reach mainContext only through the
			// merge in run or in the catch blocks.
			IdentityCertification idc = applicationCertificationHelper.createApplicationCertification(certificationName, certifier,
					incremental, incrementalBaseDate, incrementalWithPreviousStatus, businessUnitId, certificationPeriod, certificationEndDate, userIds, endPointIds,
					configuration, certificationCreator, localContext);
			
			// A null result adds nothing, and no message is recorded for it.
			if(idc != null){
				certificationIds.add(idc.getId());
			}
		} catch (SuperRuntimeException e) {
			
			// Copies the messages gathered so far first, so they appear before the failure
			// messages added next.
			mainContext.getMessages().addAll(localContext.getMessages());
			// Localized message filled with the certification name and the certifier's display
			// name from mainContext.
			mainContext.addMessage(__.LRB.getLocalizedStringByServerLocale("IAM-8030007", new String[] {
					certificationName,
					CertificationUtil.getCertifierDisplayName(mainContext.getCertifier()) }));
        
			// SuperRuntimeException carries an error code and data, which are resolved to text
			// through the default resource bundle.
			mainContext.addMessage(LRB.DEFAULT.getString(e.getErrorCode(), e.getErrorData()));
			logger.log(Level.SEVERE,
					"doWorkException while creating application certification "
							+ certificationName, e);
		}  catch (Exception ex) {
			
			mainContext.getMessages().addAll(localContext.getMessages());
			
			String msg = __.LRB.getLocalizedStringByServerLocale("IAM-8030007", new String[] {
					certificationName,
					CertificationUtil.getCertifierDisplayName(mainContext.getCertifier()) });
			
			mainContext.addMessage(msg);
			
			
			// A generic exception has no error code, so its toString is recorded as is.
			mainContext.addMessage(ex.toString());
			logger.log(Level.SEVERE,
					"doWorkException while creating application certification "
							+ certificationName, ex);
		} finally {
			if (contextPushed) {
				ContextManager.popContext();
			}
		}

	}
}
