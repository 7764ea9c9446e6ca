/*
 * A minimal identity connector that ApplicationManagerImplTest packs into a bundle jar and a real
 * connector server loads. Its configuration class exposes one host property, and its schema
 * operation returns one object class with a required string Login. It does no connection work:
 * init only stores the configuration, and validate and dispose do nothing.
 */
package oracle.iam.application.impl;

import java.util.EnumSet;

import org.identityconnectors.framework.common.objects.AttributeInfo;
import org.identityconnectors.framework.common.objects.AttributeInfoBuilder;
import org.identityconnectors.framework.common.objects.ObjectClassInfoBuilder;
import org.identityconnectors.framework.common.objects.Schema;
import org.identityconnectors.framework.common.objects.SchemaBuilder;
import org.identityconnectors.framework.spi.AbstractConfiguration;
import org.identityconnectors.framework.spi.Configuration;
import org.identityconnectors.framework.spi.ConfigurationProperty;
import org.identityconnectors.framework.spi.Connector;
import org.identityconnectors.framework.spi.ConnectorClass;
import org.identityconnectors.framework.spi.operations.SchemaOp;

/**
 * A test-only connector, packed by ApplicationManagerImplTest into a bundle jar: one required,
 * confidential setting and an account with a required login.
 */
@ConnectorClass(configurationClass = LedgerConnector.Config.class, displayNameKey = "Ledger")
public class LedgerConnector implements Connector, SchemaOp {

    /** The connector's settings. */
    public static class Config extends AbstractConfiguration {
        /**
         * Null until a value is set.
         */
        private String host;

        /**
         * The test expects these flags to come back as a required, encrypted basic setting of the
         * template.
         */
        @ConfigurationProperty(required = true, confidential = true)
        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        /**
         * Accepts any configuration, including a null host.
         */
        public void validate() {
        }
    }

    /**
     * Null until init is called.
     */
    private Configuration config;

    public Configuration getConfiguration() {
        return config;
    }

    public void init(Configuration config) {
        this.config = config;
    }

    public void dispose() {
    }

    public Schema schema() {
        // The schema is built for this connector class.
        SchemaBuilder schema = new SchemaBuilder(LedgerConnector.class);
        // The object class builder gets no type, so it keeps the builder's default; Login is its
        // only declared attribute and is marked REQUIRED.
        schema.defineObjectClass(new ObjectClassInfoBuilder().addAttributeInfo(
                AttributeInfoBuilder.build("Login", String.class, EnumSet.of(AttributeInfo.Flags.REQUIRED))).build());
        return schema.build();
    }
}
