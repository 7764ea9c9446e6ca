// Stand-in for com.thortech.xl.vo.ProvisioningData, from the legacy operations API (no registry serves it).
package com.thortech.xl.vo;

import java.io.Serializable;
import java.util.Map;

/** The form data of a provisioning, handed to lookups that depend on it. */
public class ProvisioningData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map formData;

    public void setFormData(Map formData) {
        this.formData = formData;
    }

    public Map getFormData() {
        return formData;
    }
}
