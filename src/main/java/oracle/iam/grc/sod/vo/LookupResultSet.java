package oracle.iam.grc.sod.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The rows a lookup returned, with the names of their columns.
 */
public class LookupResultSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private List records;
    private String[] metadata;

    public List getRecords() {
        return records;
    }

    public void setRecords(List records) {
        this.records = records;
    }

    public String[] getMetadata() {
        return metadata;
    }

    public void setMetadata(String[] metadata) {
        this.metadata = metadata;
    }

    /**
     * Whether the lookup returned any row.
     */
    public boolean hasNext() {
        // A null list and an empty list both count as no rows. Unlike an iterator's hasNext, it
        // never moves through the rows.
        return records != null && !records.isEmpty();
    }
}
