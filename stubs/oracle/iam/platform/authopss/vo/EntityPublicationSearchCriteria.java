// Stand-in for the host platform's EntityPublicationSearchCriteria: the criteria of a search of entity publications.
package oracle.iam.platform.authopss.vo;

import java.io.Serializable;

/**
 * The criteria of a search of entity publications.
 */
public class EntityPublicationSearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;
}
