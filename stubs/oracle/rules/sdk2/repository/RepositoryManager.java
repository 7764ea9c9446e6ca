// Stand-in for oracle.rules.sdk2.repository.RepositoryManager, from the business rules API (no registry serves it).
package oracle.rules.sdk2.repository;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.iam.platform.Platform;
import oracle.mds.core.MDSSession;
import oracle.mds.exception.MDSException;
import oracle.rules.sdk2.dictionary.RuleDictionary;
import oracle.rules.sdk2.exception.RepositoryException;
import oracle.rules.sdk2.exception.SDKException;

import org.w3c.dom.Document;

/**
 * Opens rule repositories by type. The one type, "oracle.rules.sdk2.store.mds", keeps each
 * dictionary in the platform's metadata store as /package/path/Name.rules.
 */
public class RepositoryManager {

    private static final String MDS_STORE = "oracle.rules.sdk2.store.mds";

    public static String getRegisteredRepositoryType(String type) throws RepositoryException {
        if (!MDS_STORE.equals(type)) {
            throw new RepositoryException("No repository type " + type);
        }
        return type;
    }

    public static RuleRepository createRuleRepositoryInstance(String type) throws RepositoryException {
        getRegisteredRepositoryType(type);
        return new RuleRepository() {

            private RepositoryContext context;

            private final Map<String, Document> loaded = new HashMap<String, Document>();

            public void init(RepositoryContext context) {
                this.context = context;
            }

            private Document read(DictionaryFQN name) throws RepositoryException {
                String path = "/" + name.getPackage().replace('.', '/') + "/" + name.getName() + ".rules";
                try {
                    MDSSession session = Platform.getMDSInstance().createSession(null, null);
                    return session.getMetadataObject(path).getDocument();
                } catch (MDSException e) {
                    throw new RepositoryException(e.getMessage());
                }
            }

            public RuleDictionary load(DictionaryFQN name) throws RepositoryException, SDKException {
                Document document = read(name);
                loaded.put(name.getPackage() + "." + name.getName(), document);
                StringWriter text = new StringWriter();
                try {
                    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),
                                                                                new StreamResult(text));
                } catch (TransformerException e) {
                    throw new SDKException(e.getMessage());
                }
                return RuleDictionary.readDictionary(new StringReader(text.toString()),
                                                     context == null ? null : context.getDictionaryFinder());
            }

            public boolean isStale(DictionaryFQN name) throws RepositoryException {
                Document document = loaded.get(name.getPackage() + "." + name.getName());
                return document == null || document != read(name);
            }
        };
    }
}
