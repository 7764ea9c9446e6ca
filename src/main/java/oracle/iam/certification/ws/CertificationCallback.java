package oracle.iam.certification.ws;

import java.util.logging.Level;

import javax.jws.WebMethod;
import javax.jws.WebParam;

import oracle.iam.certification.api.CertificationService;
import oracle.iam.platform.Platform;
import oracle.webservices.annotations.PortableWebService;

/**
 * Callback to be invoked to notify Certification engine
 *         of decisions against a Certification Task.
 *         See CertificationService javadoc for additional
 *          javadocs supporting these methods.
 * @ingroup CertificationWsCallback Callback
 * @ingroup CertificationServices Services
 */
@PortableWebService(portName = "CertificationCallbackPort")
public class CertificationCallback {

	/**
	 * Class name used as the source class in entering log records.
	 */
	private static String CLASSNAME = CertificationCallback.class.getName();

	/**
	 * Indicates that a specific task of a certification is complete.
	 * Failures are logged and not rethrown.
	 * @param certificationId
	 * @param taskUid
	 * @see oracle.iam.certification.api.CertificationService
	 */
	@WebMethod()
	public void taskComplete(String certificationId, String taskUid) {
		String METHODNAME = "taskComplete";

		// The argument array is built only when FINER logging is enabled, so the array is not
		// created on every call.
		if (__.LOGGER.isLoggable(Level.FINER)) {
			String[] logArgs = {certificationId, taskUid};
			__.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
		}

		// This runs outside the try. An id that is null or not numeric throws a
		// NumberFormatException to the web service caller instead of being logged.
		Long certId = Long.valueOf(certificationId);
		CertificationService certService = Platform
				.getService(CertificationService.class);
		try {
			// Every failure from the service is logged as a warning under a message key and
			// swallowed, so the caller cannot tell success from failure.
			certService.taskComplete(certId, taskUid);
		} catch (Exception e) {
			__.LOGGER.log(Level.WARNING, "IAM-8060005", e);
		}

	}
	/**
	 * Resets a specific task to a new reviewer.
	 * Failures are logged and not rethrown.
	 * @param certificationId
	 * @param taskUid
	 * @param newReviewer
	 * @see oracle.iam.certification.api.CertificationService
	 */
	@WebMethod()
	public void taskReset(String certificationId, String taskUid,
			String newReviewer) {
		String METHODNAME = "taskReset";

		if (__.LOGGER.isLoggable(Level.FINER)) {
			// newReviewer is not included in the logged arguments.
			String[] logArgs = {certificationId, taskUid};
			__.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
		}

		// A certification id that is not numeric is thrown to the caller rather than logged.
		Long certId = Long.valueOf(certificationId);
		CertificationService certService = Platform
				.getService(CertificationService.class);
		try {
			certService.taskReset(certId, taskUid, newReviewer);
		} catch (Exception e) {
			__.LOGGER.log(Level.WARNING, "IAM-8060004", e);
		}

	}

	/**
	 * Invoked when the task has expired.
	 * Failures are logged and not rethrown.
	 * @param certificationId
	 * @param taskUid
	 * @see oracle.iam.certification.api.CertificationService
	 */
	@WebMethod
	public void taskExpire(String certificationId,
			String taskUid) {
		String METHODNAME = "taskExpire";

		if (__.LOGGER.isLoggable(Level.FINER)) {
			String[] logArgs = {certificationId, taskUid};
			__.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
		}

		// A certification id that cannot be parsed fails before the service is looked up.
		Long certId = Long.valueOf(certificationId);
		CertificationService certService = Platform
				.getService(CertificationService.class);
		try {
			certService.taskExpire(certId, taskUid);
		} catch (Exception e) {
			__.LOGGER.log(Level.WARNING, "IAM-8060001", e);
		}
	}

	/**
	 * Notifies the system that the task is to be reassigned to the
	 * given reviewer.
	 * Failures are logged and not rethrown.
	 * @param certificationId
	 * @param taskUid
	 * @param reviewer
	 */
	@WebMethod
	public void taskReassign(String certificationId,
			String taskUid, String reviewer) {
		String METHODNAME = "taskReassign";

		if (__.LOGGER.isLoggable(Level.FINER)) {
			String[] logArgs = {certificationId, taskUid, reviewer};
			__.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
		}

		// Parsing happens before the try, so a NumberFormatException is not swallowed.
		Long certId = Long.valueOf(certificationId);
		CertificationService certService = Platform
				.getService(CertificationService.class);
		try {
			certService.taskReassign(certId, taskUid, reviewer);
		} catch (Exception e) {
			__.LOGGER.log(Level.WARNING, "IAM-8060002", e);
		}

	}

	/**
	 * Invoked when the task is to be proxied to a new reviewer.
	 * The original reviewer and the task status are passed on to the
	 * certification service.
	 * Failures are logged and not rethrown.
	 * @param certificationId
	 * @param taskUid
	 * @param reviewer  	The new reviewer who should manage the task
	 * @param originalReviewer	The user who should no longer manage this
	 * @param taskStatus The task status passed on to the certification service
	 */
	@WebMethod
	public void taskProxy(String certificationId, String taskUid,
			String reviewer, String originalReviewer,
			String taskStatus) {
		String METHODNAME = "taskProxy";

		if (__.LOGGER.isLoggable(Level.FINER)) {
			// originalReviewer is left out of the entry log arguments.
			String[] logArgs = {certificationId, taskUid,
					reviewer, taskStatus};
			__.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
		}

		// A NumberFormatException here goes to the caller, unlike service failures.
		Long certId = Long.valueOf(certificationId);

		CertificationService certService = Platform
				.getService(CertificationService.class);
		try {
			certService.taskProxy(certId, taskUid, reviewer, originalReviewer, taskStatus);
		} catch (Exception e) {
			__.LOGGER.log(Level.WARNING, "IAM-8060003", e);
		}
	}

	/**
	 * Invoked when the reviewer acquires the task.
	 * Failures are logged and not rethrown.
	 * @param certificationId
	 * @param taskUid
	 * @param reviewer
	 */
	@WebMethod
	public void taskAcquire(String certificationId,
			String taskUid,
			String reviewer)
	{
		String METHODNAME = "taskAcquire";

		if (__.LOGGER.isLoggable(Level.FINER)) {
			String[] logArgs = {certificationId, taskUid,
					reviewer};
			__.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
		}

		// Parsing the id comes before the try and is therefore not covered by the warning log.
		Long certId = Long.valueOf(certificationId);

		CertificationService certService = Platform
				.getService(CertificationService.class);
		try {
			certService.taskAcquire(certId, taskUid, reviewer);
		} catch (Exception e) {
			__.LOGGER.log(Level.WARNING, "IAM-8060006", e);
		}

	}

	/**
	 * Invoked when the reviewer releases the task.
	 * Failures are logged and not rethrown.
	 * @param certificationId The task certificationId
	 * @param taskUid
	 * @param reviewer
	 */
	@WebMethod()
	public void taskRelease(@WebParam(name="certificationId") String certificationId,
			@WebParam(name="taskUid") String taskUid,
			@WebParam(name="reviewer") String reviewer)
	{
		String METHODNAME = "taskRelease";

		if (__.LOGGER.isLoggable(Level.FINER)) {
			String[] logArgs = {certificationId, taskUid,
					reviewer};
			__.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
		}

		// Ids that cannot be parsed are thrown to the caller.
		Long certId = Long.valueOf(certificationId);

		CertificationService certService = Platform
				.getService(CertificationService.class);
		try {
			certService.taskRelease(certId, taskUid, reviewer);
		} catch (Exception e) {
			// This uses the same message key as taskAcquire, so the two failures cannot be told
			// apart by key alone.
			__.LOGGER.log(Level.WARNING, "IAM-8060006", e);
		}

	}

}
