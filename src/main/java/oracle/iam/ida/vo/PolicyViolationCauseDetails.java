/*
 * A serializable bean with no logic beyond paired getters and setters; @XmlRootElement lets JAXB
 * turn it into XML and back, and JAXB's default access relies on the implicit no-argument
 * constructor and on each public getter and setter pair, so dropping either half of a pair drops
 * that property from the XML.
 */
package oracle.iam.ida.vo;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * What caused a policy violation: the full cause key, its last part, what kind of entity it
 * names (user attribute, account, account attribute or role), those entities by name, and the
 * context the cause was found in.
 */
@XmlRootElement
public class PolicyViolationCauseDetails implements Serializable {

    /**
     * Changing this makes instances serialized earlier, alone or inside a PolicyViolationCause,
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /** The kind of entity a cause names. */
    public static enum CauseType {
        /**
         * JAXB writes these constants by their names, so renaming one changes the XML written, and
         * XML holding the former name no longer maps to it.
         */
        User,
        Account,
        Attribute,
        Role
    }

    private String completeCause;
    private String shortCause;
    private CauseType type;
    private String appType;
    private String appInstance;
    private String account;
    private String attribute;
    private String attributeDisplayName;
    private String role;
    private List<String> context;

    public String getCompleteCause() {
        return completeCause;
    }

    public void setCompleteCause(String completeCause) {
        this.completeCause = completeCause;
    }

    public String getShortCause() {
        return shortCause;
    }

    public void setShortCause(String shortCause) {
        this.shortCause = shortCause;
    }

    public CauseType getType() {
        return type;
    }

    public void setType(CauseType type) {
        this.type = type;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppInstance() {
        return appInstance;
    }

    public void setAppInstance(String appInstance) {
        this.appInstance = appInstance;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getAttributeDisplayName() {
        return attributeDisplayName;
    }

    public void setAttributeDisplayName(String attributeDisplayName) {
        this.attributeDisplayName = attributeDisplayName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public List<String> getContext() {
        return context;
    }

    /**
     * The list is kept as given, not copied, so the caller and this object share it; JAXB writes
     * each element as a repeated context element.
     */
    public void setContext(List<String> context) {
        this.context = context;
    }
}
