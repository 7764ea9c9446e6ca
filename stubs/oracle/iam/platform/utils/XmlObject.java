// Stand-in for the host platform's XML object (oracle.iam.platform.utils.XmlObject).
package oracle.iam.platform.utils;

import org.w3c.dom.Document;

/**
 * An object that is written to and read from an XML document.
 */
public interface XmlObject {

    Document generateXml();

    void generateObject(Document document);
}
