// Stand-in for the host platform kernel's default action on metadata documents (the action of an MDSOrchestration).
package oracle.iam.platform.kernel.impl;

import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The action that the kernel runs on a metadata document when no other is registered: CREATE or
 * MODIFY stores the XML of the "xmlInput" parameter as the document at the target's path, DELETE
 * removes it.
 */
public class MDSDefaultActionHandler implements ActionHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public Serializable execute(long processId, long eventId, Orchestration orchestration) {
        String path = orchestration.getTarget().getEntityId();
        String operation = orchestration.getOperation();
        MDSSession session = Platform.getMDSInstance().createSession(null, null);
        try {
            MetadataObject existing = null;
            try {
                existing = session.getMetadataObject(path);
            } catch (MetadataNotFoundException e) {
                // a new document
            }
            if ("DELETE".equalsIgnoreCase(operation)) {
                if (existing != null) {
                    session.deleteMetadataObject(existing.getReference());
                }
            } else {
                Object xml = orchestration.getParameters().get("xmlInput");
                String text = String.valueOf(xml instanceof ContextAware ? ((ContextAware) xml).getObjectValue() : xml);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
                if (existing == null) {
                    session.createMetadataObject(path, document);
                } else {
                    Document stored = session.getMutableMO(existing.getReference()).getDocument();
                    stored.removeChild(stored.getDocumentElement());
                    stored.appendChild(stored.adoptNode(document.getDocumentElement()));
                }
            }
            session.flushChanges();
        } catch (Exception e) {
            throw new EventFailedException("Cannot " + operation + " the metadata document " + path, e);
        }
        return path;
    }

    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        BulkResult result = new BulkResult();
        result.setResult(execute(processId, eventId, (Orchestration) orchestration));
        return result;
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }
}
