/*
 * Forms nest: a form lists its own attributes and child forms of the same type, so a tree of forms
 * is walked through getForm. Both lists are null until set.
 */
package oracle.iam.application.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A process form of an application: its name, backend (table) name, schema attributes and child forms.
 */
public class Form implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String backendName;
    /**
     * False after either constructor until setUseBulk is called.
     */
    private boolean useBulk;
    private List<SchemaAttribute> schemaAttribute;
    private List<Form> form;

    public Form() {
    }

    /**
     * Leaves backendName, the attributes and the child forms null.
     */
    public Form(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackendName() {
        return backendName;
    }

    public void setBackendName(String backendName) {
        this.backendName = backendName;
    }

    public boolean isUseBulk() {
        return useBulk;
    }

    public void setUseBulk(boolean useBulk) {
        this.useBulk = useBulk;
    }

    public List<SchemaAttribute> getSchemaAttribute() {
        return schemaAttribute;
    }

    public void setSchemaAttribute(List<SchemaAttribute> schemaAttribute) {
        this.schemaAttribute = schemaAttribute;
    }

    public List<Form> getForm() {
        return form;
    }

    public void setForm(List<Form> form) {
        this.form = form;
    }

    /**
     * Writes the same field as setSchemaAttribute, so either setter replaces the one list that
     * getSchemaAttribute returns.
     */
    public void setSchemaAttributes(List<SchemaAttribute> schemaAttributes) {
        this.schemaAttribute = schemaAttributes;
    }
}
