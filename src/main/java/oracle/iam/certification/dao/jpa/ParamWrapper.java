package oracle.iam.certification.dao.jpa;

import java.io.Serializable;

/**
 * A query value with the position of the placeholder it binds.
 */
public class ParamWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object param;

    /**
     * Stored as given; nothing here checks it against the placeholders of the query.
     */
    private int pos;

    public ParamWrapper(Object param, int pos) {
        this.param = param;
        this.pos = pos;
    }

    public Object getParam() {
        return param;
    }

    public int getPos() {
        return pos;
    }
}
