package oracle.iam.application.vo;

/**
 * Constants of application definitions and templates: the attributes of a stored template and
 * the parameters of the bulk load task; the status and catalog constants come from
 * {@link oracle.iam.application.util.Constants}.
 */
public interface Constants extends oracle.iam.application.util.Constants {

    /**
     * Names of the attributes under which a stored template is kept; a change here must match the
     * keys already stored.
     */
    String DESCRIPTION = "description";

    String CONNECTOR_NAME = "connectorName";

    String CONNECTOR_VERSION = "connectorVersion";

    String DISCONNECTED = "disconnected";

    String AUTHORITATIVE = "authoritative";

    String TEMPLATE_DATA = "templateData";

    String DISPLAY_NAME = "displayName";

    /**
     * Key attributes that link a template to its application instance, base application and owner.
     */
    String APP_INSTANCE_KEY = "appInstanceKey";

    String BASE_APPLICATION_KEY = "baseApplicationKey";

    String BASE_APPLICATION_NAME = "baseApplicationName";

    String APPLICATION_OWNER_KEY = "applicationOwnerKey";

    String APPLICATION_STATUS = "applicationStatus";

    /** The bulk load task's parameter that names the folder of the template files. */
    String TEMPLATE_DIRECTORY = "Template Directory";

    /**
     * The bulk load task's parameter that names the archive folder.
     */
    String ARCHIVE_DIRECTORY = "Archive Directory";
}
