package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A reconciliation profile: what a resource's events reconcile (its resource type and owner
 * type), the form of their data, the matching rule, the action rules, and how events are batched,
 * audited and processed. It is kept as XML in the metadata store.
 */
@XmlRootElement(name = "profile")
@XmlAccessorType(XmlAccessType.FIELD)
public class Profile implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String name;

    @XmlAttribute
    private ResourceType resourceType;

    @XmlAttribute
    private ResourceType ownerType;

    /**
     * A Long, so that null can stand for the system's batch size.
     */
    @XmlAttribute
    private Long batchSize;

    /**
     * Null stands for the default change type.
     */
    @XmlAttribute
    private ChangeType changeType;

    @XmlAttribute
    private boolean auditEnabled;

    /**
     * Saving configures tables by default. Set it to false to save the profile alone.
     */
    @XmlAttribute
    private boolean configure = true;

    /**
     * A profile is active unless it is marked otherwise.
     */
    @XmlAttribute
    private boolean active = true;

    /**
     * False by default: events are processed in the background.
     */
    @XmlAttribute
    private boolean processInSync;

    @XmlElement
    private String matchingRule;

    @XmlElement
    protected Form form;

    @XmlElement
    protected ActionRules actionRules;

    /**
     * JAXB needs this constructor. Configure and active start true, and the other flags start
     * false.
     */
    public Profile() {
    }

    public Profile(String name, ResourceType resourceType, Form form, ActionRules actionRules) {
        // A profile whose entities have no owner type.
        this(name, resourceType, form, actionRules, null);
    }

    public Profile(String name, ResourceType resourceType, Form form, ActionRules actionRules,
                   ResourceType ownerType) {
        this.name = name;
        this.resourceType = resourceType;
        this.form = form;
        this.actionRules = actionRules;
        this.ownerType = ownerType;
    }

    public String getName() {
        return name;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    /** The kind of entity that owns what the profile reconciles (the user of an account); null when none. */
    public ResourceType getOwnerType() {
        return ownerType;
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public ActionRules getActionRules() {
        return actionRules;
    }

    /** The number of events of a batch; null for the system's. */
    public Long getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(Long batchSize) {
        this.batchSize = batchSize;
    }

    /** The change type of the profile's events; null for the default. */
    public ChangeType getChangeType() {
        return changeType;
    }

    public void setChangeType(ChangeType changeType) {
        this.changeType = changeType;
    }

    /** The matching rule of the profile: the profile's own, else its form's. */
    public String getMatchingRule() {
        // The profile's own rule wins even when the form has one. With neither rule, or with no
        // form, this is null.
        return matchingRule != null ? matchingRule : form == null ? null : form.getMatchingRule();
    }

    public void setMatchingRule(String matchingRule) {
        this.matchingRule = matchingRule;
    }

    public boolean isAuditEnabled() {
        return auditEnabled;
    }

    public void setAuditEnabled(boolean auditEnabled) {
        this.auditEnabled = auditEnabled;
    }

    /** Whether saving the profile (re)configures its staging tables and entity definitions. */
    public boolean shouldConfigure() {
        return configure;
    }

    public void setConfigure(boolean configure) {
        this.configure = configure;
    }

    /** Whether the profile is valid and in use; a profile that fails its schema is kept inactive. */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Whether the profile's events are processed as they come rather than in the background. */
    public boolean shouldProcessInSync() {
        return processInSync;
    }

    public void setProcessInSync(boolean processInSync) {
        this.processInSync = processInSync;
    }
}
