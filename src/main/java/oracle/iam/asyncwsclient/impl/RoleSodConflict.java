/*
 * JAXB type roleSodConflict describing one conflict between a requested role and a role it
 * conflicts with for a target, all as XML attributes with no child elements. The request ID and
 * the three GUIDs are required; issuePath is optional.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "roleSodConflict")
public class RoleSodConflict implements Serializable {

    /**
     * With FIELD access JAXB reads and writes these fields directly, so the accessors below do no
     * checking and JAXB does not call them.
     */
    @XmlAttribute(name = "requestID", required = true)
    protected String requestID;
    @XmlAttribute(name = "targetGUID", required = true)
    protected String targetGUID;
    @XmlAttribute(name = "requestedRoleGUID", required = true)
    protected String requestedRoleGUID;
    @XmlAttribute(name = "conflictingWithRoleGUID", required = true)
    protected String conflictingWithRoleGUID;
    /**
     * The only optional attribute; a null value is left out of the XML.
     */
    @XmlAttribute(name = "issuePath")
    protected String issuePath;

    public String getRequestID() {
        return requestID;
    }
    public void setRequestID(String value) {
        this.requestID = value;
    }

    public String getTargetGUID() {
        return targetGUID;
    }

    public void setTargetGUID(String value) {
        this.targetGUID = value;
    }
    public String getRequestedRoleGUID() {
        return requestedRoleGUID;
    }


    public void setRequestedRoleGUID(String value) {
        this.requestedRoleGUID = value;
    }

    public String getConflictingWithRoleGUID() {
        return conflictingWithRoleGUID;
    }

    public void setConflictingWithRoleGUID(String value) {
        this.conflictingWithRoleGUID = value;
    }

    public String getIssuePath() {
        return issuePath;
    }

    public void setIssuePath(String value) {
        this.issuePath = value;
    }

}
