/*
 * Uploads a connector's jar files through PlatformUtilsService in a single uploadJars call. Each
 * ConnectorArtifact adds one JarElement per listed file name, carrying that name, the artifact's
 * type and a path built from the artifact's source folder. An empty artifact set returns before
 * the service is looked up, and a PlatformServiceException is logged and rethrown as
 * ConnectorInstallException.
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
import oracle.iam.platformservice.vo.JarElement;

public class JarUploader {

    private Logger logger = ConnectorMgmtLogger.getLOGGER();

    public void upload(Set<ConnectorArtifact> jarArtifacts)
            throws ConnectorInstallException {
        String methodName = "upload";

        logger.entering(getClass().getName(), methodName);

        if (jarArtifacts.isEmpty()) {
            return;
        }

        Set<JarElement> jarElements = getAsJarElements(jarArtifacts);

        PlatformUtilsService utilsService = Platform
                .getService(PlatformUtilsService.class);

        try {
            // All jars go in one request, so one failure covers every artifact type at once
            // instead of only some of them.
            utilsService.uploadJars(jarElements);
        } catch (PlatformServiceException e) {
            logger.log(Level.SEVERE, "Error while uploading jars", e);
            throw new ConnectorInstallException("Error while uploading jars", e);
        }


        logger.exiting(getClass().getName(), methodName);
    }

    /**
     * Flattens artifacts into elements: two artifacts listing three and two jar names add five
     * elements to the set, each tagged with the type and source folder of the artifact it came
     * from.
     */
    private Set<JarElement> getAsJarElements(Set<ConnectorArtifact> jarArtifacts) {
        String methodName = "getAsJarElements";

        logger.entering(getClass().getName(), methodName);

        Set<JarElement> jarElements = new HashSet<JarElement>();
        for (ConnectorArtifact jarArtifact : jarArtifacts) {
            String sourceFolder = jarArtifact.getSourceFolder();
            String artifactType = jarArtifact.getArtifactType();
            List<String> jarFileNames = jarArtifact.getArtifactElements();

            for (String jarFileName : jarFileNames) {
                logger.finest("Adding " + jarFileName + " to " + artifactType);
                JarElement jarElement = new JarElement();
                jarElement.setName(jarFileName);
                jarElement.setType(artifactType);
                jarElement.setPath(Utils.getAbsolutePath(sourceFolder,
                        jarFileName));
                jarElements.add(jarElement);
            }
        }

        logger.exiting(getClass().getName(), methodName);
        return jarElements;
    }
}
