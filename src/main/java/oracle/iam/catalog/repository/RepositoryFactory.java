package oracle.iam.catalog.repository;

/**
 * Repository factory: the repository that the catalog items and their metadata definitions are kept in.
 */
public class RepositoryFactory {

    /** The repository of the operational database. */
    public static Repository getRepositoryInstance() {
        // A new repository on each call; none is cached or shared.
        return new DBRepository();
    }
}
