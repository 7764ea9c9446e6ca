/*
 * Describes a system type by two flags and three service components, each naming an implementing
 * class and its attribute definitions. The bean holds no logic: each component stays null and each
 * flag stays false until set.
 */
package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * A type of system that takes part in SoD checks, with the service components that serve it.
 */
public class SystemType implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean soDEngineType;
    /**
     * The getter is named getIsSynch, so JavaBeans introspection sees a property called isSynch;
     * renaming either accessor changes or breaks that property.
     */
    private boolean isSynch;
    /**
     * Each component field keeps the ServiceComponent object passed to its setter, not a copy, so
     * one component can be shared by several system types.
     */
    private ServiceComponent callbackIdMSComp;
    private ServiceComponent idMvsSoDDataTransformationSComp;
    private ServiceComponent soDAnalysisSComp;

    public boolean isSoDEngineType() {
        return soDEngineType;
    }

    public void setSoDEngineType(boolean soDEngineType) {
        this.soDEngineType = soDEngineType;
    }

    public boolean getIsSynch() {
        return isSynch;
    }

    public void setIsSynch(boolean isSynch) {
        this.isSynch = isSynch;
    }

    public ServiceComponent getCallbackIdMSComp() {
        return callbackIdMSComp;
    }

    public void setCallbackIdMSComp(ServiceComponent callbackIdMSComp) {
        this.callbackIdMSComp = callbackIdMSComp;
    }

    public ServiceComponent getIdMvsSoDDataTransformationSComp() {
        return idMvsSoDDataTransformationSComp;
    }

    public void setIdMvsSoDDataTransformationSComp(ServiceComponent idMvsSoDDataTransformationSComp) {
        this.idMvsSoDDataTransformationSComp = idMvsSoDDataTransformationSComp;
    }

    public ServiceComponent getSoDAnalysisSComp() {
        return soDAnalysisSComp;
    }

    public void setSoDAnalysisSComp(ServiceComponent soDAnalysisSComp) {
        this.soDAnalysisSComp = soDAnalysisSComp;
    }
}
