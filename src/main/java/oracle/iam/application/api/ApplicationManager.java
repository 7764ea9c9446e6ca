/*
 * Declares the operations on applications and on the templates they are created from: create,
 * update, clone, delete, find and get; connection tests and script compilation; and reading
 * connector bundles and UI metadata. Every method declares Exception, so callers must catch or
 * declare a general failure. The two overloads of listAvailableConnectors and the two of
 * getTemplateFromBundle differ only in an extra path argument.
 */
package oracle.iam.application.api;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.ApplicationUIMetadata;
import oracle.iam.application.vo.CIBean;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Service for application definitions and their templates: create, update, delete, find and clone them.
 */
public interface ApplicationManager {

    void update(Application app) throws Exception;

    /**
     * The parameter type is the concrete HashMap rather than Map, so callers holding any other Map
     * must copy it into a HashMap first.
     */
    List<Application> findApplications(SearchCriteria searchCriteria, HashMap<String, Object> configParams) throws Exception;

    void testConnection(Application application) throws Exception;

    void compileScript(String scriptText) throws Exception;

    List<CIBean> listAvailableConnectors(String alternatePath, boolean isAuthoritative) throws Exception;

    List<CIBean> listAvailableConnectors(boolean isAuthoritative) throws Exception;

    void clone(String applicationName) throws Exception;

    void delete(String applicationName) throws Exception;

    void create(Application application) throws Exception;

    void createInstanceFromApplication(Application application) throws Exception;

    Application getTemplate(String templateName) throws Exception;

    List<Application> findTemplates(SearchCriteria searchCriteria) throws Exception;

    /**
     * FileNotFoundException is a subclass of Exception, so a caller that wants to handle it apart
     * from other failures must catch it before Exception.
     */
    Application getTemplateFromBundle(String connectorName, String connectorVersion, boolean isAuthoritative) throws FileNotFoundException, Exception;

    Application getTemplateFromBundle(String connectorName, String connectorVersion, String connectorPkgPath, boolean isAuthoritative) throws FileNotFoundException, Exception;

    List<SchemaAttribute> readSchemaAttributesFromBundle(Application application, String objectClassName) throws Exception;

    void updateTemplate(Application application) throws Exception;

    void createTemplate(Application application) throws Exception;

    Application getApplication(String appName) throws Exception;

    List<String> getConnectorServers() throws Exception;

    ApplicationUIMetadata getApplicationUIMetadata() throws Exception;
}
