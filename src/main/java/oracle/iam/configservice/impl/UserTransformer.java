/*
 * Rewrites an imported data document before it is used. transform walks every Form element and
 * acts only on those whose subtype is "UserDefinedFields". The USR form is relabelled "User UDF",
 * and the User entity definition is fetched from MDS and appended under the root. TSK and REQ
 * forms are removed from the root. Any other such form is relabelled "Role and Orgs UDF".
 * getUserXMLQuery finds the MDS document for the User entity and reports its package and file name
 * through the two StringBuffer arguments.
 */
package oracle.iam.configservice.impl;

import com.thortech.xl.ddm.schema.transform.Transformer;

import java.util.Iterator;

import oracle.iam.platform.Platform;
import oracle.mds.config.MDSConfigurationException;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
import oracle.mds.exception.MDSException;
import oracle.mds.query.Condition;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;
import oracle.mds.query.QueryItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserTransformer extends Transformer {

    /**
     * Returns null; no transformer type is supplied.
     */
    @Override
    public String getTransformerType() {
        return null;
    }

    /**
     * Returns null; no transformer value is supplied.
     */
    @Override
    public String getTransformerValue() {
        return null;
    }

    @Override
    public Document transform(Document doc) throws Exception {
        // The first xl-ddm-data element is the parent that TSK and REQ forms are removed from.
        Node rootNode = doc.getElementsByTagName("xl-ddm-data").item(0);
        NodeList list = doc.getElementsByTagName("Form");
               for (int index = 0; index<list.getLength(); index++) {
                   Node node = list.item(index);
                   if (node.hasAttributes()) {
                       NamedNodeMap attributemap = node.getAttributes();
                       if ("USR".equals(attributemap.getNamedItem("name").getNodeValue()) && "UserDefinedFields".equals(attributemap.getNamedItem("subtype").getNodeValue())) {
                           attributemap.getNamedItem("subtype").setNodeValue("User UDF");
                           getModfiedDocumentByAppendingUserXmltags(doc);
                       } else if (!"USR".equals(attributemap.getNamedItem("name").getNodeValue()) && "UserDefinedFields".equals(attributemap.getNamedItem("subtype").getNodeValue())) {
                           if ("TSK".equals(attributemap.getNamedItem("name").getNodeValue()) || "REQ".equals(attributemap.getNamedItem("name").getNodeValue())) {
                               // DOM removeChild only accepts a direct child, so this needs each
                               // such Form to sit directly under the first xl-ddm-data element.
                               rootNode.removeChild(node);
                               // The node list is live, so the next Form now sits at this index
                               index--;
                           } else {
                               attributemap.getNamedItem("subtype").setNodeValue("Role and Orgs UDF");
                           }
                       }
                   }
               }
        return doc;
    }

    /**
     * This method is used to append the User entity definition from MDS
     * as a UserXml tag under the root element of the document
     * @param originalDoc
     * @throws MDSException
     */
    private Element getModfiedDocumentByAppendingUserXmltags(Document originalDoc) throws MDSException {

        Element outerUserNode = null;
        // Both buffers start empty and are filled by getUserXMLQuery only when a User document is
        // found, so their text becomes the mds-path and mds-file attributes.
        StringBuffer mdsPath = new StringBuffer(); // Indicates the Mds path name
        StringBuffer mdsFile = new StringBuffer(); // Indicates the Mds file name

        Document userDocumentInMds =
            getUserXMLQuery("entity-definition", mdsPath, mdsFile, "http://www.oracle.com/schema/oim/entity");
        // With no User document in MDS, nothing is appended and the method returns null.
        if (userDocumentInMds != null) {
            // The appended structure is UserXml (with repo-type, name, mds-path and mds-file) >
            // completeXml > UserXml > the imported MDS root element.
            outerUserNode = originalDoc.createElement("UserXml");
            // Set all the Attributes inside this outerUserNode
            outerUserNode.setAttribute("repo-type", "MDS");
            outerUserNode.setAttribute("name", "User");
            outerUserNode.setAttribute("mds-path", mdsPath.toString());
            outerUserNode.setAttribute("mds-file", mdsFile.toString());
            // Import the MDS Document Element into the originalDoc.
            Element completeXml = originalDoc.createElement("completeXml");
            Element innerUserXml = originalDoc.createElement("UserXml");
            Element docEleAfterImport =
                (Element)originalDoc.importNode(userDocumentInMds.getDocumentElement(), true);
            innerUserXml.appendChild(docEleAfterImport);
            completeXml.appendChild(innerUserXml);
            // Set this completeXml node as the Child Node of the outerUserNode
            outerUserNode.appendChild(completeXml);
            // Get the root node of the originalDoc
            Node root = originalDoc.getDocumentElement();
            // Append the outerUserNode to originalDoc
            root.appendChild(outerUserNode);

        }
        return outerUserNode;
    }

    /**
     * This method is used to fetch the User MDS XML
     * @param queryTag
     * @param mdsPath
     * @param mdsFile
     * @param mdsNamespace
     * @return User MDS XML, or null if none is found
     * @throws MDSConfigurationException
     */
    private Document getUserXMLQuery(String queryTag, StringBuffer mdsPath, StringBuffer mdsFile, String mdsNamespace) throws MDSConfigurationException {

        final QueryItem tag = new QueryItem(mdsNamespace, queryTag);
        final ElementCondition elementcondition = ConditionFactory.createElementCondition(tag);
        // Limits the search by document name under "/" using the pattern "%".
        final NameCondition filecondition = ConditionFactory.createNameCondition("/",
                        "%",
                        true);
        // A document matches only if it passes the name filter and contains an entity-definition
        // element in the given namespace.
        final Condition condition = filecondition.and(elementcondition);
        MDSInstance mdsInstance;
        mdsInstance = mdsInstance = Platform.getMDSInstance();
        // The session runs at READ_COMMITTED and is used only to load each result's metadata
        // object.
        final MDSSession session = mdsInstance.createSession(new SessionOptions(IsolationLevel.READ_COMMITTED, null, null), null);
        final DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
        MetadataObject mobj;
        Document doc = null;
        final Iterator<DocumentResult> results = docQuery.execute();
        while (results.hasNext()) {
            final DocumentResult er = results.next();
            MOReference moref = er.getMOName().getMDSReference().getMOReference();
            mobj = null;
            try {
                // A result whose object can no longer be found is reported and skipped, so the
                // search goes on with the next result.
                mobj = session.getMetadataObject(moref);
            } catch (MetadataNotFoundException e) {
                e.printErrorMessage();
                continue;
            }
            doc = mobj.getDocument();
            NodeList n = doc.getElementsByTagName("entity-type");
            // Only the first entity-type element is checked, and its first child's value must be
            // exactly "User". For example, a document whose entity-type is "Role" is passed over.
            if (n != null && n.getLength() > 0 && n.item(0).getFirstChild().getNodeValue().equals("User")) {
                // The first matching document ends the search, and its package name and local name
                // are appended to the caller's buffers.
                mdsPath.append(er.getMOName().getPackageName());
                mdsFile.append(er.getMOName().getLocalName());
                return doc;
            }
        }
        // Reached when no result is a User entity; the buffers stay empty.
        return null;

    }
}
