package oracle.iam.scheduler.vo;

import java.io.Serializable;


/**
 * A parameter of a scheduled task, with its value in a job.
 */
public class JobParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parameterKey;
    private String name;
    private String dataType;
    /**
     * Any Serializable value; TaskSupport.executeJob hands it to the task unwrapped.
     */
    private Serializable value;
    private boolean required;
    /**
     * Only a flag; this class stores the value as given either way.
     */
    private boolean encrypted;
    private String helpText;

    public String getParameterKey() {
        return parameterKey;
    }

    public void setParameterKey(String parameterKey) {
        this.parameterKey = parameterKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The parameter's type; one made with a value alone (a task's own progress, such as a change number) is of its value's type. */
    public String getDataType() {
        // An explicit dataType wins even when the value is of another type. Examples with no type
        // set: Integer 5 gives "Number", Boolean.TRUE gives "Boolean", a Date gives "String"; both
        // null gives null.
        if (dataType == null && value != null) {
            return value instanceof Boolean ? "Boolean" : value instanceof Number ? "Number" : "String";
        }
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Serializable getValue() {
        return value;
    }

    public void setValue(Serializable value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }
}
