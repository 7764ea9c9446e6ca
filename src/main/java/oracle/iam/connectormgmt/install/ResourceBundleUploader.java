/*
 * Uploads a connector's resource bundles through PlatformUtilsService in a single
 * uploadResourceBundles call. Each ConnectorArtifact adds one ResourceElement per listed bundle
 * name, holding that name, the artifact's type and a path built from the artifact's source folder.
 * An empty artifact set returns before any service lookup, and a PlatformServiceException is
 * logged and rethrown as ConnectorInstallException.
 */
package oracle.iam.connectormgmt.install;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.connectormgmt.exception.ConnectorInstallException;
import oracle.iam.connectormgmt.logging.ConnectorMgmtLogger;
import oracle.iam.platform.Platform;
import oracle.iam.platformservice.api.PlatformUtilsService;
import oracle.iam.platformservice.exception.PlatformServiceException;
import oracle.iam.platformservice.vo.ResourceElement;

public class ResourceBundleUploader {

    private Logger logger = ConnectorMgmtLogger.getLOGGER();

    public void upload(Set<ConnectorArtifact> resouceBundleArtifacts)
            throws ConnectorInstallException {

        String methodName = "upload";

        logger.entering(getClass().getName(), methodName);
        // An empty set uploads nothing and skips the service lookup; the exiting log entry is not
        // written on this path.
        if (resouceBundleArtifacts.isEmpty()) {
            return;
        }
        Set<ResourceElement> resourceElements = getAsResourceElements(resouceBundleArtifacts);

        PlatformUtilsService platformUtilsService = Platform
                .getService(PlatformUtilsService.class);

        try {
            // Every bundle goes in this one call, so a failure applies to the whole set rather
            // than to a single artifact.
            platformUtilsService.uploadResourceBundles(resourceElements);
        } catch (PlatformServiceException e) {
            logger.log(Level.SEVERE, "Error while uploading resource bundles", e);
            throw new ConnectorInstallException(
                    "Error while uploading resource bundles", e);
        }

        logger.exiting(getClass().getName(), methodName);
    }

    /**
     * Flattens artifacts into elements: one artifact listing two bundle names in a given source
     * folder adds two elements to the set, both with that artifact's type and with paths under
     * that folder.
     */
    private Set<ResourceElement> getAsResourceElements(
            Set<ConnectorArtifact> resourceBundleArtifacts) {
        String methodName = "getAsResourceElements";
        logger.entering(getClass().getName(), methodName);
        Set<ResourceElement> resourceElements = new HashSet<ResourceElement>();
        for (ConnectorArtifact resourceBundleArtifact : resourceBundleArtifacts) {
            String sourceFolder = resourceBundleArtifact.getSourceFolder();
            String artifactType = resourceBundleArtifact.getArtifactType();
            List<String> resourceBundleNames = resourceBundleArtifact
                    .getArtifactElements();

            for (String resourceBundleName : resourceBundleNames) {
                logger.finest("Adding " + resourceBundleName + " to " + artifactType);
                ResourceElement resourceElement = new ResourceElement();
                resourceElement.setName(resourceBundleName);
                resourceElement.setPath(Utils.getAbsolutePath(sourceFolder,
                        resourceBundleName));
                resourceElement.setType(artifactType);
                resourceElements.add(resourceElement);
            }
        }
        logger.exiting(getClass().getName(), methodName);

        return resourceElements;
    }
}
