/*
 * Carries one row of permission detail from a risk analysis result as thirteen string elements,
 * each wrapped in a JAXBElement. JAXB reads and writes the fields directly, in the alphabetical
 * order given by propOrder. The accessors only return or replace the wrapper reference. A null
 * field means the element was absent. A JAXBElement whose nil flag is set means the element was
 * present but nil. Readers therefore have to handle both cases before calling getValue.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access, JAXB binds the protected fields and ignores these getters and setters. If a
 * field is renamed without updating propOrder, creating the JAXBContext fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PermissionDetailDTO", propOrder = {
    "field",
    "functId",
    "object",
    "objid",
    "orgRuleDesc",
    "orgRuleId",
    "riskDesc",
    "riskId",
    "riskLevel",
    "role",
    "sysKey",
    "sysName",
    "value"
})
public class PermissionDetailDTO {

    // These are element references, not plain elements. The element that gets written is taken
    // from the wrapper's own name, so a wrapper built with a different name or namespace would
    // write a different element.
    @XmlElementRef(name = "field", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> field;
    @XmlElementRef(name = "functId", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> functId;
    @XmlElementRef(name = "object", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> object;
    @XmlElementRef(name = "objid", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> objid;
    @XmlElementRef(name = "orgRuleDesc", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> orgRuleDesc;
    @XmlElementRef(name = "orgRuleId", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> orgRuleId;
    @XmlElementRef(name = "riskDesc", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> riskDesc;
    @XmlElementRef(name = "riskId", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> riskId;
    @XmlElementRef(name = "riskLevel", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> riskLevel;
    @XmlElementRef(name = "role", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> role;
    @XmlElementRef(name = "sysKey", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> sysKey;
    @XmlElementRef(name = "sysName", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> sysName;
    @XmlElementRef(name = "value", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> value;

    // Returns null when no field element was read. Otherwise call getValue on the wrapper, which
    // yields null for a nil element.
    public JAXBElement<String> getField() {
        return field;
    }

    public void setField(JAXBElement<String> value) {
        this.field = value;
    }

    public JAXBElement<String> getFunctId() {
        return functId;
    }

    public void setFunctId(JAXBElement<String> value) {
        this.functId = value;
    }

    public JAXBElement<String> getObject() {
        return object;
    }

    public void setObject(JAXBElement<String> value) {
        this.object = value;
    }

    public JAXBElement<String> getObjid() {
        return objid;
    }

    public void setObjid(JAXBElement<String> value) {
        this.objid = value;
    }

    public JAXBElement<String> getOrgRuleDesc() {
        return orgRuleDesc;
    }

    public void setOrgRuleDesc(JAXBElement<String> value) {
        this.orgRuleDesc = value;
    }

    public JAXBElement<String> getOrgRuleId() {
        return orgRuleId;
    }

    public void setOrgRuleId(JAXBElement<String> value) {
        this.orgRuleId = value;
    }

    public JAXBElement<String> getRiskDesc() {
        return riskDesc;
    }

    public void setRiskDesc(JAXBElement<String> value) {
        this.riskDesc = value;
    }

    public JAXBElement<String> getRiskId() {
        return riskId;
    }

    public void setRiskId(JAXBElement<String> value) {
        this.riskId = value;
    }

    // The risk level is typed as a string, so any numeric comparison or ordering has to parse it
    // first.
    public JAXBElement<String> getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(JAXBElement<String> value) {
        this.riskLevel = value;
    }

    public JAXBElement<String> getRole() {
        return role;
    }

    public void setRole(JAXBElement<String> value) {
        this.role = value;
    }

    public JAXBElement<String> getSysKey() {
        return sysKey;
    }

    public void setSysKey(JAXBElement<String> value) {
        this.sysKey = value;
    }

    public JAXBElement<String> getSysName() {
        return sysName;
    }

    public void setSysName(JAXBElement<String> value) {
        this.sysName = value;
    }

    public JAXBElement<String> getValue() {
        return value;
    }

    // The this qualifier is required because the parameter has the same name as the field. Without
    // it, the assignment would go to the parameter and the field would stay unchanged.
    public void setValue(JAXBElement<String> value) {
        this.value = value;
    }
}
