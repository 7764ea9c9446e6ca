package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import oracle.iam.reconciliation.impl.Constants;

/**
 * A form of a reconciliation profile: the staging table that the events' data is kept in and the
 * table of the product it is reconciled into (with their multi-language tables), the matching
 * rule, the target attributes, and the child forms of multi-valued attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Form implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The staging column of the key of a staged row, and of a child row's reference to its parent row. */
    public static final String KEY_COLUMN = "RE_KEY";

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String stagingTableName;

    @XmlAttribute
    private String oimTableName;

    @XmlAttribute
    private String mlsStagingTable;

    @XmlAttribute
    private String mlsOimTable;

    @XmlElement
    private String matchingRule;

    /**
     * Starts empty. It must not be set to null, or getMappedAttributes and getMlsTargetAttributes
     * throw when they loop over it.
     */
    @XmlElement(name = "targetAttribute")
    protected TargetAttribute[] targetAttribute = new TargetAttribute[0];

    /**
     * Unlike targetAttribute, this stays null when there are no child forms.
     */
    @XmlElement(name = "form")
    private Form[] form;

    public Form() {
    }

    public Form(String name) {
        this.name = name;
    }

    public Form(String name, String stagingTableName, String oimTableName, String matchingRule,
                TargetAttribute[] targetAttributes) {
        // A form with no multi-language tables: both are left null.
        this(name, stagingTableName, oimTableName, null, null, matchingRule, targetAttributes);
    }

    public Form(String name, String stagingTableName, String oimTableName, String mlsStagingTable,
                String mlsOimTable, String matchingRule, TargetAttribute[] targetAttributes) {
        this.name = name;
        this.stagingTableName = stagingTableName;
        this.oimTableName = oimTableName;
        this.mlsStagingTable = mlsStagingTable;
        this.mlsOimTable = mlsOimTable;
        this.matchingRule = matchingRule;
        this.targetAttribute = targetAttributes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStagingTableName() {
        return stagingTableName;
    }

    public String getOimTableName() {
        return oimTableName;
    }

    public String getMlsStagingTable() {
        return mlsStagingTable;
    }

    public String getMlsOimTable() {
        return mlsOimTable;
    }

    /** Sets the staging and product tables of the form's multi-language attributes. */
    public void setMlsTables(String mlsStagingTable, String mlsOimTable) {
        this.mlsStagingTable = mlsStagingTable;
        this.mlsOimTable = mlsOimTable;
    }

    public String getMatchingRule() {
        return matchingRule;
    }

    public void setMatchingRule(String matchingRule) {
        this.matchingRule = matchingRule;
    }

    public TargetAttribute[] getTargetAttributes() {
        return targetAttribute;
    }

    public void setTargetAttributes(TargetAttribute[] targetAttributes) {
        this.targetAttribute = targetAttributes;
    }

    /** The child forms; null when there are none. */
    public Form[] getForm() {
        return form;
    }

    public void setForm(Form[] form) {
        this.form = form;
    }

    /** The target attributes that are reconciled into an attribute of the product, in order. */
    public List<TargetAttribute> getMappedAttributes() {
        // A new list on each call, so adding to it does not change the form.
        List<TargetAttribute> mapped = new ArrayList<TargetAttribute>();
        for (TargetAttribute ta : targetAttribute) {
            if (ta.isMapped()) {
                mapped.add(ta);
            }
        }
        return mapped;
    }

    /** The target attributes that hold a value per locale. */
    public TargetAttribute[] getMlsTargetAttributes() {
        // Also a new array on each call. It is empty when no attribute is multi-language.
        List<TargetAttribute> mls = new ArrayList<TargetAttribute>();
        for (TargetAttribute ta : targetAttribute) {
            if (ta.isMls()) {
                mls.add(ta);
            }
        }
        return mls.toArray(new TargetAttribute[0]);
    }

    /**
     * The staging columns that the form's table has besides its target attributes, each the
     * attribute of the staging entity that the handlers read and search by: the key of the event
     * (re_key) of a row, in a child form's table or a multi-language table the key of the row it
     * belongs to (a parent reference); a multi-language table has the locale of its row too
     * (locale_code), the others the indexes (1 first) of the mapped attributes that a change log
     * event changes (RECON_CHGLOGATTR_IDXLST).
     */
    public TargetAttribute[] getGeneratedAttribute(Form parentForm, boolean mls) {
        List<TargetAttribute> generated = new ArrayList<TargetAttribute>();
        // The key is a required number column of the type's default size. Its product attribute is
        // re_key, in lower case, over the RE_KEY column.
        TargetAttribute key = new TargetAttribute(KEY_COLUMN, Type.Number, false, false, true,
                                                  new StagingField(KEY_COLUMN, Type.Number, Type.Number.getDefaultSize()));
        key.setOIMAttribute(new OIMAttribute("re_key", Type.Number, KEY_COLUMN, Type.Number));
        // Only the key of the top form's own table names its row. In a child form's table or a
        // multi-language table, the key points to the row it belongs to.
        key.setParentRef(parentForm != null || mls);
        generated.add(key);
        // A table gets either the change log index list or the locale column, never both.
        if (!mls) {
            // Not required, since only change log events fill it. The list is capped at 4000
            // characters.
            TargetAttribute changed = new TargetAttribute(Constants.CHGLOGATTR_IDXLST, Type.String, false, false, false,
                                                          new StagingField(Constants.CHGLOGATTR_IDXLST, Type.String, 4000));
            changed.setOIMAttribute(new OIMAttribute(Constants.CHGLOGATTR_IDXLST, Type.String, Constants.CHGLOGATTR_IDXLST, Type.String));
            generated.add(changed);
        } else {
            // Required, since each row of a multi-language table holds one locale's values.
            TargetAttribute locale = new TargetAttribute("locale_code", Type.String, false, false, true,
                                                         new StagingField("LOCALE_CODE", Type.String, Type.String.getDefaultSize()));
            locale.setOIMAttribute(new OIMAttribute("locale_code", Type.String, "LOCALE_CODE", Type.String));
            generated.add(locale);
        }
        // Built anew on every call, so changes to the attributes returned are not kept in the
        // form.
        return generated.toArray(new TargetAttribute[0]);
    }
}
