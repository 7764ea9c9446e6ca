/*
 * Saves and loads configuration beans through an MDSManager that setMdsManager must inject before
 * either call; both methods key stored objects by configuration id and bean class name.
 */
package oracle.iam.certification.manager.impl;

import oracle.iam.certification.manager.ConfigurationManager;
import oracle.iam.certification.manager.MDSManager;

public class ConfigurationManagerImpl implements ConfigurationManager {
	
	private MDSManager mdsManager;

	public void saveConfiguration(String configurationId, Object configBean) throws Exception {

		boolean configPresent = mdsManager.getEntity(configBean.getClass().getName(), configurationId) != null ;
		
		// Passing null attributes makes modifyObject copy every bean property onto the stored
		// object, instead of setting only chosen ones.
		if(configPresent)
			mdsManager.modifyObject(configurationId, configBean, null);
		else
			mdsManager.createObject(configurationId, configBean);
		
	}

	public Object loadConfiguration(String configurationId, String configBeanClassName) throws Exception {
		
		return mdsManager.getEntity(configBeanClassName, configurationId);
		
	}

	public void setMdsManager(MDSManager mdsManager) {
		this.mdsManager = mdsManager;
	}

}
