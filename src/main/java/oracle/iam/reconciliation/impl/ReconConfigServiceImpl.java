/*
 * Exposes reconciliation profile operations by looking up the ProfileManager bean from Platform on
 * every call and delegating to it, keeping no state between calls. Profile documents move in and
 * out as strings: import wraps the text in a StreamSource, and export collects the output in a
 * StringWriter. configureProfile also reaches the CoreProfileManagerImpl behind the bean so it can
 * drop and recreate indexes named by a PostImportHandler around the configure call.
 */
package oracle.iam.reconciliation.impl;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.iam.platform.Platform;
import oracle.iam.reconciliation.api.ReconConfigService;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.exception.ConfigException;
import oracle.iam.reconciliation.impl.config.CoreProfileManagerImpl;
import oracle.iam.reconciliation.impl.config.PostImportHandler;

public class ReconConfigServiceImpl implements ReconConfigService {

    @Override
    public void configureProfile(String objName) {
        // Indexes are dropped before the profile is configured and recreated afterwards, both from
        // the same handler list. The indexes are recreated even when configure throws.
        PostImportHandler handler = new PostImportHandler();
        // The profile to configure comes from the handler's lookup of objName, not from the
        // ProfileManager.
        Profile profile = handler.getProfile(objName);
        ProfileManager profileManager = Platform.getBean(ProfileManager.class);
        // Index operations are not on the ProfileManager interface, so the bean's underlying
        // target is fetched; the cast requires that target to be a CoreProfileManagerImpl.
        CoreProfileManagerImpl coreProfileManager =(CoreProfileManagerImpl)Platform.getTargetImplementation(profileManager, CoreProfileManagerImpl.class);
        coreProfileManager.dropIndex(handler.getIndexList());
        try {
            profileManager.configure(profile);
        }
        finally {
            coreProfileManager.createIndex(handler.getIndexList());
        }

    }

    @Override
    public void deleteProfile(String objName) {
        ProfileManager profileManager = Platform.getBean(ProfileManager.class);
        Profile profile = null;
        try {
            profile = profileManager.getProfile(objName);
        }
        catch(ConfigException e) {
            // A profile that fails validation can still be removed when the exception carries it;
            // the original exception is rethrown only when none is attached.
            profile = e.getInvalidProfile();
            if(null == profile)
                throw e;
        }
        profileManager.remove(profile);

    }

    @Override
    public void importProfile(String profileDocument) {
        ProfileManager profileManager = Platform.getBean(ProfileManager.class);
        profileManager.importProfile(new StreamSource(new StringReader(profileDocument)));
    }

    @Override
    public String exportProfile(String name) {
        ProfileManager profileManager = Platform.getBean(ProfileManager.class);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        // Everything the manager writes into the result is buffered in memory and returned as one
        // string, which is empty if nothing was written.
        profileManager.exportProfile(name, result);
        return writer.toString();
    }

    @Override
    public void configure(Profile profile) {
        ProfileManager profileManager = Platform.getBean(ProfileManager.class);
        profileManager.configure(profile);

    }

    @Override
    public Profile getProfile(String name) {
        ProfileManager profileManager = Platform.getBean(ProfileManager.class);
        return profileManager.getProfile(name);
    }

}
