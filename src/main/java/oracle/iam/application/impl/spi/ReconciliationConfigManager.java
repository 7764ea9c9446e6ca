package oracle.iam.application.impl.spi;

import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.ReconConfig;

/**
 * Contains methods for getting, creating and updating the reconciliation
 * configuration.
 *
 */
public interface ReconciliationConfigManager {
	/**
	 * Gets the Recon Configuration information
	 * 
	 */
	public ReconConfig getReconConfig(String formName, ObjectClass objectClass) throws Exception;

	/**
	 * Adds the Recon Configuration for the application
	 * 
	 * @param application
	 */
	public void addReconConfig(Application application) throws Exception;

	/**
	 * <code>updateReconConfig</code> updates the Recon Configuration
	 * information
	 * 
	 * @param application
	 * @throws Exception
	 */
	public void updateReconConfig(Application application, boolean firstTime) throws Exception;
}
