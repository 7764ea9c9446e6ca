package oracle.iam.idmobj.vo;

import oracle.iam.OIMMigration.impl.util.OIMMigrationConstants;

/**
 * The names that the migration of identity management objects shares with the migration service,
 * and the migration handler of each object type (field "<OBJECT TYPE>" + HANDLER_SUFFIX, upper case).
 */
public final class MigrationConstants {

    /**
     * A type's handler is the field named by the upper-case type plus this suffix, e.g.
     * JAR_HANDLER.
     */
    public static final String HANDLER_SUFFIX = "_Handler";
    public static final String PLUGIN_HANDLER = "oracle.iam.idmobj.impl.GenericObjectModelMigrationImpl";
    /**
     * Jars and custom resource bundles are moved by the same handler class as plug-ins.
     */
    public static final String JAR_HANDLER = PLUGIN_HANDLER;
    public static final String CUSTOMRESOURCEBUNDLE_HANDLER = PLUGIN_HANDLER;

    /** The identifier of an object: its name and its type. */
    public static final String nameTypeIdentifierStringPattern = "<name>,type:<type>";

    /**
     * These repeat the migration service's names, so both sides use the same strings.
     */
    public static final String JarsType = OIMMigrationConstants.JarsType;
    public static final String CRBType = OIMMigrationConstants.CRBType;
    public static final String PluginsType = OIMMigrationConstants.Plugins;
    public static final String jar_name_value = OIMMigrationConstants.jar_name_value;
    public static final String plugin_id_value = OIMMigrationConstants.plugin_id_value;
    public static final String resource_bundle_name_value = OIMMigrationConstants.resource_bundle_name_value;

    private MigrationConstants() {
    }
}
