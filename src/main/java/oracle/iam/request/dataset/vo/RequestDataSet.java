/*
 * Holds a data set's name, entity and operation as plain settable strings, plus two lists of
 * attributes. The lists are created empty with the object and have no setters, so callers fill
 * them by adding to what the getters return.
 */
package oracle.iam.request.dataset.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A request data set: the attributes that a request of a model and entity type may carry.
 */
public class RequestDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String entity;

    private String operation;

    private List<AttributeReference> attributeReference = new ArrayList<AttributeReference>();

    private List<Attribute> attribute = new ArrayList<Attribute>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * Returns the live list, not a copy; adding or removing here changes this data set.
     */
    public List<AttributeReference> getAttributeReference() {
        return attributeReference;
    }

    public List<Attribute> getAttribute() {
        return attribute;
    }
}
