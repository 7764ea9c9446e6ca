package oracle.iam.application.impl.spi;

import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.ProvisioningConfig;
import oracle.iam.application.vo.TemplateGenerationError;

/**
 * Contains methods for getting, creating and updating the provisioning
 * configuration and the form.
 *
 */
public interface ProvisioningConfigManager {
	/**
	 * <code>getProvisioningConfig</code> gets the Provisioning Configuration
	 * information
	 * 
	 * @param formName
	 * @throws Exception
	 */
	public ProvisioningConfig getProvisioningConfig(String formName,Form formDesignerFields) throws Exception;

	/**
	 * Adds the Provisioning Configuration for the application
	 * 
	 * @param application
	 */

	public long addProvisioningConfig(Application application);

	/**
	 * <code>updateProvisioningConfig</code> updates the Provisioning
	 * Configuration information
	 * 
	 * @param key, vo
	 * @throws Exception
	 */
	public void updateProvisioningConfig(Long key, Application vo) throws Exception;

	/**
	 * Gets the form for the application
	 * 
	 * @throws Exception
	 */

	public Form getForm(Application application,long version,String objectContainer,
			TemplateGenerationError parameters) throws Exception;

	/**
	 * Updates the form for the application
	 * 
	 * @throws Exception
	 */

	public void updateForm(Long formName, Application application, String callback, boolean firstVersion,
			Application vo) throws Exception;

}
