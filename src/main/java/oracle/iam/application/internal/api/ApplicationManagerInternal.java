package oracle.iam.application.internal.api;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.vo.Application;
import oracle.iam.platform.annotations.Service;

/**
 * Registered as a local service, so it is looked up in-process rather than remotely.
 */
@Service(local = true)
public interface ApplicationManagerInternal  extends ApplicationManager {
	/**
	 * Creates the template for the application, or updates it if a template
	 * already exists.
	 *
	 * @param application the instance of application containing the application
	 * information.
	 * @throws Exception if any error encountered during the process.
	 */
	public void createAndUpdateTemplate(final Application application) throws Exception;

	/**
	 * Updates application's template information.
	 *
	 * @param application the instance of application containing the application
	 * information.
	 * @throws Exception if any error encountered during the update process.
	 */
	void updateTemplateOfApplicationType(final Application application) throws Exception;
}
