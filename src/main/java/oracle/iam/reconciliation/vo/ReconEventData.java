package oracle.iam.reconciliation.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import oracle.iam.platform.entitymgr.vo.Entity;

/**
 * The data that a reconciliation event brought: its attributes with their values, the rows of
 * each child form (by the child form's name) and its values by locale.
 */
public class ReconEventData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The list starts empty, not null, and setSingleValuedAttrData replaces it as a whole.
     */
    private List<ReconTargetAttribute> singleValuedAttrs = new ArrayList<ReconTargetAttribute>();

    /**
     * Entries are keyed by child form name and stay in the order the forms were first added.
     */
    private LinkedHashMap<String, List<List<ReconTargetAttribute>>> childTableData =
        new LinkedHashMap<String, List<List<ReconTargetAttribute>>>();

    private ArrayList mlsAttributes;

    /** The attributes given, each with the value of the staging row under its product attribute's name. */
    public void setSingleValuedAttrData(List<String> descNames, List<ReconTargetAttribute> attrs, Entity row) {
        singleValuedAttrs = values(descNames, attrs, row);
    }

    /** Adds the child form's staging rows, each as the attributes given with its values. */
    public void addChildTableData(String stagingTable, String oimTable, String formName, List<String> descNames,
                                  List<ReconTargetAttribute> attrs, List<Entity> rows) {
        List<List<ReconTargetAttribute>> data = new ArrayList<List<ReconTargetAttribute>>();
        for (Entity row : rows) {
            data.add(values(descNames, attrs, row));
        }
        // Adding a form again replaces its earlier rows but keeps its first position in the order.
        childTableData.put(formName, data);
    }

    public void setMlsAttributes(ArrayList mlsAttributes) {
        this.mlsAttributes = mlsAttributes;
    }

    /**
     * descNames and attrs are matched by position, so descNames needs at least attrs.size()
     * entries, else IndexOutOfBoundsException. Each value is a new attribute, so the template
     * attrs never change. The value is read from the row by descNames.get(i), while the name stays
     * the template's.
     */
    private static List<ReconTargetAttribute> values(List<String> descNames, List<ReconTargetAttribute> attrs, Entity row) {
        List<ReconTargetAttribute> values = new ArrayList<ReconTargetAttribute>();
        for (int i = 0; i < attrs.size(); i++) {
            ReconTargetAttribute attr = attrs.get(i);
            ReconTargetAttribute value = new ReconTargetAttribute(attr.getName(), row.getAttribute(descNames.get(i)),
                                                                  attr.getType());
            value.setEncrypted(attr.isEncrypted());
            value.setEmDataType(attr.getEmDataType());
            value.setOimMappedFieldDescription(descNames.get(i));
            values.add(value);
        }
        return values;
    }
}
