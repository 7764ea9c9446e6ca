package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * One job found by a scheduler search, with its last run and status.
 */
public class SearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

}
