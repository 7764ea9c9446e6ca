/*
 * Declares platform operations: registering and unregistering plug-ins, and moving resource
 * bundles between Properties and the database. It also covers setting the result of an event in a
 * process, localizing exception messages, reading SSO and IDS profile settings, and reloading
 * entity configuration. The plug-in, event and reload operations declare
 * PlatformServiceAccessDeniedException.
 */
package oracle.iam.platformservice.api;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.ProcessNotInPrePostStageException;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platformservice.exception.PlatformServiceAccessDeniedException;

/**
 * The platform service: plug-in registration and the messages of exceptions.
 */
public interface PlatformService {

    /**
     * The plug-in arrives as the bytes of a zip archive. The AndReturnStatus variant returns a
     * Hashtable of String arrays keyed by String, where this one returns nothing.
     */
    void registerPlugin(byte[] zipBytes) throws PlatformServiceAccessDeniedException, PluginException, IOException;

    Hashtable<String, String[]> registerPluginAndReturnStatus(byte[] zipBytes) throws PlatformServiceAccessDeniedException, PluginException, IOException;

    void unRegisterPlugin(String pluginID) throws PlatformServiceAccessDeniedException, PluginException;

    void unRegisterPlugin(String pluginID,String version) throws PlatformServiceAccessDeniedException, PluginException;

    Hashtable<String, String[]> unRegisterPluginAndReturnStatus(String pluginID) throws PlatformServiceAccessDeniedException, PluginException;

    /**
     * Both resource bundle methods declare plain Exception, so callers must catch or rethrow it.
     */
    Properties LoadResourceBundleFromDB(String resourceType, String resourceName) throws Exception;

    void LoadResourceBundleToDB(Properties props, String resourceType, String resourceName) throws Exception;

    /**
     * There are three setEventResult forms: by event id, by event name, and by event name with an
     * EventFailedException in place of a result.
     */
    void setEventResult(long processId, long eventId, EventResult result) throws PlatformServiceAccessDeniedException, ProcessNotInPrePostStageException;

    void setEventResult(long processId, String eventName, EventResult result) throws PlatformServiceAccessDeniedException, ProcessNotInPrePostStageException;

    void setEventResult(long processId, String eventName, EventFailedException exception) throws PlatformServiceAccessDeniedException, ProcessNotInPrePostStageException;

    String getLocalizedMessage(String resourceBundleName, Exception e, Object[] arguments);

    String getLocalizedMessage(List<String> resourceBundleNames, Exception e,Object[] arguments);

    boolean isSSOEnabled();

    String getIDSProfileName();

    void reloadEntityConfig() throws PlatformServiceAccessDeniedException;
}
