/*
 * Carries a request template as a serializable bean: its id, name and description, the model it
 * restricts, a status, and the restriction held twice, as the XML string in templateData and as a
 * RequestTemplateData object. No setter keeps those two in step, so a caller that changes one must
 * update the other itself. Nothing is validated, and every field starts null.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A request template: a named restriction of a request model for its users, with the XML data that holds the restriction.
 */
public class RequestTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String templateName;

    private String description;

    private String modelName;

    private String status;

    private String templateData;

    private RequestTemplateData requestTemplateData;

    /**
     * A java.sql.Timestamp that the setter stores as given, so later changes to the caller's
     * object show through this field.
     */
    private Timestamp lastUpdatedTimestamp;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTemplateData() {
        return templateData;
    }

    public void setTemplateData(String templateData) {
        this.templateData = templateData;
    }

    public RequestTemplateData getRequestTemplateData() {
        return requestTemplateData;
    }

    public void setRequestTemplateData(RequestTemplateData requestTemplateData) {
        this.requestTemplateData = requestTemplateData;
    }

    public Timestamp getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public void setLastUpdatedTimestamp(Timestamp lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }
}
