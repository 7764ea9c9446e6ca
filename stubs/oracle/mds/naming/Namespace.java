// Stand-in for oracle.mds.naming.Namespace, from the metadata store API (no registry serves it).
package oracle.mds.naming;

/** A part of the metadata path tree, named by the path it starts at. */
public class Namespace {

    private final String path;

    private Namespace(String path) {
        this.path = path;
    }

    public static Namespace create(String path) throws ReferenceException {
        if (path == null || !path.startsWith("/")) {
            throw new ReferenceException("Not an absolute path: " + path);
        }
        return new Namespace(path);
    }

    public String getPath() {
        return path;
    }
}
