/*
 * Holds one recon job parameter. The value is stored as text for every data type, and the data
 * type tells how to read it, e.g. as a Number or an ITResource. Both flags default to false.
 */
package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * A parameter of a recon job: its name, value, help text, type and flags.
 */
public class ReconJobParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Kept as text; nothing here checks the value against dataType.
     */
    private String value;
    private String helpText;
    /**
     * Null after the no-argument constructor until setDataType is called.
     */
    private JobParamDataType dataType;
    private boolean required;
    private boolean encrypted;

    public ReconJobParameter() {
    }

    /**
     * Maps null Boolean flags to false, so new ReconJobParameter("a", "1", null,
     * JobParamDataType.Number, null, Boolean.TRUE) gives required false and encrypted true.
     */
    public ReconJobParameter(String name, String value, String helpText, JobParamDataType dataType, Boolean required, Boolean encrypted) {
        this.name = name;
        this.value = value;
        this.helpText = helpText;
        this.dataType = dataType;
        this.required = required != null && required.booleanValue();
        this.encrypted = encrypted != null && encrypted.booleanValue();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public JobParamDataType getDataType() {
        return dataType;
    }

    public void setDataType(JobParamDataType dataType) {
        this.dataType = dataType;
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
}
