// Stand-in for the host platform's plug-in (oracle.iam.platform.pluginframework.Plugin).
package oracle.iam.platform.pluginframework;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * A plug-in registered for a plug-in point: its id is its class's name; it creates one instance
 * of that class.
 */
public class Plugin {

    private final String pluginPointID;
    private final String pluginID;
    private Object instance;

    public Plugin(String pluginPointID, String pluginID) {
        this.pluginPointID = pluginPointID;
        this.pluginID = pluginID;
    }

    public String getPluginPointID() {
        return pluginPointID;
    }

    public String getPluginID() {
        return pluginID;
    }

    public String getName() {
        return pluginID.substring(pluginID.lastIndexOf('.') + 1);
    }

    /** Registered plug-ins carry no version. */
    public String getVersion() {
        return null;
    }

    /** Registered plug-ins carry no metadata attributes. */
    public Map<String, Object> getMetadata() {
        return new HashMap<String, Object>();
    }

    /** The plug-in's one instance, created on first use. */
    public synchronized Object getInstance() throws PluginException {
        if (instance == null) {
            try {
                instance = Class.forName(pluginID).newInstance();
            } catch (Exception e) {
                throw new PluginException("Cannot create plugin " + pluginID, e);
            }
        }
        return instance;
    }

    /** The plug-in's META-INF document: the class-path resource META-INF/&lt;plugin id&gt;.xml, where it has one. */
    public List<Document> getMETAINFDocuments() throws PluginException {
        List<Document> docs = new ArrayList<Document>();
        InputStream in = Plugin.class.getClassLoader().getResourceAsStream("META-INF/" + pluginID + ".xml");
        if (in != null) {
            try {
                docs.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
                in.close();
            } catch (Exception e) {
                throw new PluginException("Cannot read the documents of plugin " + pluginID, e);
            }
        }
        return docs;
    }
}
