/*
 * Groups one object class's form with its provisioning and reconciliation settings. Each part is a
 * separate object held by reference and stays null until its setter runs, since only the implicit
 * no-argument constructor exists. Callers reach a capability or a recon job through a getter
 * chain, e.g. getProvisioningConfig().getCapability().
 */
package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * An object class of an application (an account type or user), with its form and its provisioning and reconciliation configuration.
 */
public class ObjectClass implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Form form;
    private ProvisioningConfig provisioningConfig;
    private ReconConfig reconConfig;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public ProvisioningConfig getProvisioningConfig() {
        return provisioningConfig;
    }

    public void setProvisioningConfig(ProvisioningConfig provisioningConfig) {
        this.provisioningConfig = provisioningConfig;
    }

    public ReconConfig getReconConfig() {
        return reconConfig;
    }

    public void setReconConfig(ReconConfig reconConfig) {
        this.reconConfig = reconConfig;
    }
}
