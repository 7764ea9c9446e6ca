/*
 * Loads SoD XML documents from the MDS metadata store and, for registration data only, checks them
 * against an XSD that is also read from MDS. getSoDXMLDoc queries every document under the root
 * path that holds an element with the given namespace and tag, loads each match through a
 * read-committed session, and keeps the last one loaded. Only when the tag is SILRegistration does
 * it call getSoDXSDDoc to fetch Registration.xsd and then validate. Every failure on that path
 * reaches the caller as a SILAPIException. Validation errors and fatal errors end the run because
 * XMLErrorHandler rethrows them, while warnings are only logged.
 */
package oracle.iam.grc.sod.impl.util;

import com.thortech.util.logging.Logger;
import com.thortech.xl.util.logging.LoggerMessages;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import oracle.iam.grc.sod.exception.SILAPIException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.md.MetadataUtils;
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
import org.xml.sax.SAXException;

/**
 * Class to access the XML files from MDS and also to validate the XML files
 * with XSD.
 *
 */
public class XMLOperations {
    private static Logger logger = Logger.getLogger("Xellerate.JavaClient");
    /**
     * Function will take namespace and base tag as input
     * and returns the document object for the given parameters
     *
     *
     * @param nameSpace
     * @param baseTag
     * @return Document
     * @throws SILAPIException
     */
    public static Document getSoDXMLDoc(String nameSpace,
                                        String baseTag) throws SILAPIException {
        logger.debug("entered method XMLOperations.getSoDXMLDoc");
        Document doc = null;
        // The namespace and local tag name form the element the query must find inside a document.
        // Here they are the caller's arguments.
        QueryItem tag = new QueryItem(nameSpace, baseTag);
        MDSInstance mdsInstance = Platform.getMDSInstance();
        // The session is used only to load the matched metadata objects. The query itself runs
        // against the instance.
        MDSSession session =
            mdsInstance.createSession(new SessionOptions(IsolationLevel.READ_COMMITTED,
                                                         null, null), null);
        MetadataObject metadataObject = null;
        ElementCondition elementcondition =
            ConditionFactory.createElementCondition(tag);
        // The % pattern under the root path "/" lets any document name match, so the element
        // condition below does the real filtering.
        NameCondition filecondition =
            ConditionFactory.createNameCondition("/", "%", true);
        // Joined with and, so a document is returned only if it satisfies both the name condition
        // and the element condition.
        Condition condition = filecondition.and(elementcondition);
        DocumentQuery docQuery =
            QueryFactory.createDocumentQuery(mdsInstance, condition);
        Iterator<DocumentResult> results = docQuery.execute();
        Document xsdDoc = null;
        //Iterate over the resultset and get the last it will have the XML that is required.
        while (results.hasNext()) {
            DocumentResult er = results.next();
            MOReference moref =
                er.getMOName().getMDSReference().getMOReference();
            MetadataObject mobj = null;
            // For an absolute name such as "/a/b.xml", the split gives ["", "a", "b.xml"] (length
            // 3), so mdsPath becomes "a" and fileName becomes "b.xml". Deeper paths fail the
            // length check and keep the full name.
            String fileName = moref.getMOName().getAbsoluteName();
            String mdsPath = "";
            String[] fileParts = fileName.split("/");
            if (fileParts != null && fileParts.length == 3) {
                mdsPath = fileParts[1];
                fileName = fileParts[2];
            }
            try {
                mobj = session.getMetadataObject(moref);
            } catch (MetadataNotFoundException e) {
                // A reference the session cannot find is skipped, and doc keeps the document from
                // the previous match.
                continue;
            }
            doc = mobj.getDocument();
        }
        // Documents for any other tag are returned without schema checking, and they may be null.
        if (baseTag.equals("SILRegistration")) {
            //Validation of the XML document provided should be enabled only for this parameter
            try {
                // The root element of an XSD is schema in the XML Schema namespace, and that is
                // the element passed in as the query tag.
                xsdDoc =
 getSoDXSDDoc("http://www.w3.org/2001/XMLSchema", "schema");
                validate(doc, xsdDoc);
            } catch (MDSException e) {
                logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                                       "XMLOperations/getSoDXMLDoc: Not Able to read the XSD Document from MDS",
                                                       e.getMessage()), e);
                // Only the message is carried into SILAPIException; the original MDSException is
                // logged just above.
                throw new SILAPIException(e.getMessage());
            } catch (Exception e) {
                logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                                       "XMLOperations/getSoDXMLDoc: Error in validation",
                                                       e.getMessage()), e);
                throw new SILAPIException(e.getMessage());
            }
            logger.debug("exit method XMLOperations.getSoDXMLDoc");
            return doc;
        } else {
            logger.debug("exit method XMLOperations.getSoDXMLDoc");
            return doc;

        }


    }

    /**
     * This method take the schema namespace and tag as parameter and returns the
     * xsd Document.
     *
     * @param schemaURL
     * @param schema
     * @return
     * @throws MDSException
     */
    private static Document getSoDXSDDoc(String schemaURL,
                                         String schema) throws MDSException {
        logger.debug("entered method XMLOperations.getSoDXSDDoc");
        Document document = null;
        // The schema's name and folder are fixed, so validation always uses this one registration
        // XSD.
        String PROVIDER_DEF_XSD_NAME = "Registration.xsd";
        String PROVIDER_DEF_XSD_LOCATION =
            "/metadata/iam-features-sil/db";
        QueryItem tag = new QueryItem(schemaURL, schema);
        MDSInstance mdsInstance = Platform.getMDSInstance();
        ElementCondition elemCondition =
            ConditionFactory.createElementCondition(tag);
        NameCondition fileCondition =
            ConditionFactory.createNameCondition(PROVIDER_DEF_XSD_LOCATION,
                                                 PROVIDER_DEF_XSD_NAME,
                                                 true);
        Condition condition = fileCondition.and(elemCondition);
        try {
            // MetadataUtils receives both the combined condition and the explicit location and
            // name to find the XSD.
            document =
 MetadataUtils.getXsdDocument(mdsInstance, tag, condition,
                                             PROVIDER_DEF_XSD_LOCATION,
                                             PROVIDER_DEF_XSD_NAME);
        } catch (MDSException e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                                   "XMLOperations/getSoDXSDDoc: Not Able to read the XSD Document from MDS",
                                                   e.getMessage()), e);
            throw e;
        }
        logger.debug("exit method XMLOperations.getSoDXSDDoc");
        return document;

    }

    /**
     * This method handles the validation of the registration XML file
     * against the registration XSD.
     *
     * @param docXML
     * @param docXSD
     * @throws Exception
     */
    private static void validate(Document docXML,
                                 Document docXSD) throws Exception {
        logger.debug("entered method XMLOperations.validate");
        Schema schema = null;
        // The list holds only the XSD source and is turned into an array because newSchema accepts
        // an array of sources.
        ArrayList<DOMSource> schemaSources = new ArrayList<DOMSource>();
        DOMSource sourceXML = new DOMSource(docXML);
        DOMSource sourceXSD = new DOMSource(docXSD);
        schemaSources.add(sourceXSD);
        SchemaFactory sfactory =
 SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        try {
            schema =sfactory.newSchema(schemaSources.toArray(new DOMSource[schemaSources.size()]));
        } catch (SAXException e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                                   "XMLOperations/validate: Error in getting the schema information from XSD",
                                                   e.getMessage()), e);
        }
        Validator validator = schema.newValidator();
        // The handler must be set before validate. Its error method rethrows, so the first schema
        // violation stops validation instead of letting it continue.
        validator.setErrorHandler(new XMLErrorHandler());
        try {
            validator.validate(sourceXML);
        } catch (Exception e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                                   "XMLOperations/validate: Error in validation",
                                                   e.getMessage()), e);
            // The exception is rethrown unchanged so getSoDXMLDoc can wrap it in a
            // SILAPIException.
            throw e;
        }
        logger.debug("exit method XMLOperations.validate");
    }


}
