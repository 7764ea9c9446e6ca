/*
 * Stores configuration objects under an id through the injected MDSManager and reads them back by
 * id and class name. Saving updates an existing entry or creates a new one.
 */
package oracle.iam.oimcommon.impl;

import oracle.iam.oimcommon.api.ConfigurationManager;
import oracle.iam.oimcommon.api.MDSManager;

public class ConfigurationManagerImpl implements ConfigurationManager {

    private MDSManager mdsManager;

    public void saveConfiguration(String configurationId, Object object) throws Exception {
        // Existence is checked using the object's runtime class name. An existing entry is
        // replaced wholesale, because modifyObject receives no attribute map.
        boolean configPresent = mdsManager.getEntity(object.getClass().getName(), configurationId) != null;

        if (configPresent) {
            mdsManager.modifyObject(configurationId, object, null);
        }
        else {
            mdsManager.createObject(configurationId, object);
        }
    }

    public Object loadConfiguration(String configurationId, String className) throws Exception {
        return mdsManager.getEntity(className, configurationId);
    }

    public void setMdsManager(MDSManager mdsManager) {
        this.mdsManager = mdsManager;
    }

}
