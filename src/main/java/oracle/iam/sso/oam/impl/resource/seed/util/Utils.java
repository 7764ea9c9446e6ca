/*
 * Converts objects to and from XML with JAXB and to and from JSON with the Jackson ObjectMapper,
 * and loads an XML file into an object. Each JSON method installs the JAXB annotation
 * introspector, so JSON property names follow the same JAXB annotations as the XML form. jsonToXml
 * and xmlToJson pass through an object of the given class, so that class must carry both mappings.
 * getFileContents reads a whole file as UTF-8 and hands it to xmlToPojo. It reports failures
 * through displayMsg and the platform logger and then returns null.
 */
package oracle.iam.sso.oam.impl.resource.seed.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.xc.JaxbAnnotationIntrospector;

public class Utils {

    /**
     * @param pojo POJO to serialize
     * @return XML
     * @throws JAXBException
     */
    public static <E>String pojoToXml(E pojo) throws JAXBException{
        // The context comes from the runtime class, so a null pojo fails here with a
        // NullPointerException, and a new context is built on every call.
        JAXBContext context = JAXBContext.newInstance(pojo.getClass());
        Marshaller marshaller = context.createMarshaller();
        // Formatted output makes the marshaller indent nested elements and put them on separate
        // lines.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        StringWriter writer = new StringWriter();
        marshaller.marshal(pojo, writer);
        String xmlData = writer.toString();
        return xmlData;        
    }

    /**
     * @param xmlData
     * @return Object
     * @throws JAXBException
     */
    public static <E>E xmlToPojo(String xmlData, Class<E> className) throws JAXBException{
        JAXBContext context = JAXBContext.newInstance(className);
        StringReader reader = new StringReader(xmlData);
        Unmarshaller unmarshaller = context.createUnmarshaller();            
        // The cast to E is unchecked, so if the root element maps to a class other than className,
        // the mismatch surfaces only where the caller uses the result as E.
        E pojo = (E) unmarshaller.unmarshal(reader);
        return pojo;
    }

    
    /**
     * @param pojo POJO to serialize
     * @return Json Data 
     * @throws JAXBException
     * @throws JsonMappingException 
     * @throws IOException 
     */
    public static <E> String pojoToJson(E pojo) throws JAXBException, JsonMappingException, IOException{
        ObjectMapper mapper = new ObjectMapper();
        AnnotationIntrospector introspector = new JaxbAnnotationIntrospector();
        // The introspector goes on the serialization config only, so names come from JAXB
        // annotations: an AuthzPolicyList is written with the key "AuthorizationPolicy" rather
        // than its field name.
        mapper.getSerializationConfig().setAnnotationIntrospector(introspector);
        String jsonData = mapper.writeValueAsString(pojo);
        return jsonData;  
    }



    /**
     * @param jsonData(String)
     * @return POJO(Object)
     * @throws JsonParseException 
     * @throws JAXBException 
     * @throws JsonMappingException 
     * @throws IOException 
     */
    public static <E>E jsonToPojo(String jsonData, Class<E> className) throws JAXBException, JsonParseException, JsonMappingException, IOException{
        ObjectMapper mapper = new ObjectMapper();
        AnnotationIntrospector introspector = new JaxbAnnotationIntrospector();

        // This mirrors the serialization-side setup in pojoToJson, so JSON written there uses the
        // same property names that are read back here.
        mapper.getDeserializationConfig().setAnnotationIntrospector(introspector);
        E pojo = mapper.readValue(jsonData, className);
        return pojo;
    }  

    /**
     * @param jsonData
     * @param className
     * @return xml data(String)
     * @throws JAXBException
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    public static <E> String jsonToXml(String jsonData, Class<E> className) throws JAXBException, JsonParseException, JsonMappingException, IOException{
        // Both steps use className: it fixes the JSON binding here and the JAXB context in
        // pojoToXml through the object's runtime class.
        E pojo = jsonToPojo(jsonData, className);
        return pojoToXml(pojo);  
    }

    /**
     * @param xml
     * @param className
     * @return json data(String)
     * @throws JAXBException
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    public static <E> String xmlToJson(String xml, Class<E> className) throws JAXBException, JsonParseException, JsonMappingException, IOException{
        // The XML root element must map to className, and the resulting object is then written as
        // JSON with JAXB-derived names.
        E pojo = xmlToPojo(xml ,className);
        return pojoToJson(pojo);  
    }

    /**
     * @param fileName
     * @param className
     * @return the object parsed from the xml file, or null if it could not be loaded
     */
    public static <E> E getFileContents(String fileName, Class<E> className)  {
        oracle.iam.platform.utils.ldapconfig.util.Utils.log("Loading xml... "+fileName);
        try{
            File file = new File(fileName);
            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized from the file length, so the whole file is held in memory before
            // decoding.
            byte[] data = new byte[(int)file.length()];
            fis.read(data);
            fis.close();
            // The bytes are always decoded as UTF-8, whatever encoding the XML declaration names.
            String xmlData = new String(data,"UTF-8");
            return xmlToPojo(xmlData, className);
        } catch(IOException e){
            // The message passed here includes the exception text, while the separate debug call
            // receives the exception object itself.
            displayMsg("Exception while loading xml '"+fileName+"' \n" +e);
            oracle.iam.platform.utils.ldapconfig.util.Utils.log("Exception while loading xml '"+fileName+"' \n");
            oracle.iam.platform.utils.ldapconfig.util.Utils.debug(e);
        } catch(JAXBException e){
            displayMsg("Exception while parsing xml defined in '"+fileName+"' to object \n" +e);
            oracle.iam.platform.utils.ldapconfig.util.Utils.log("Exception while parsing xml defined in '"+fileName+"' to object \n");
            oracle.iam.platform.utils.ldapconfig.util.Utils.debug(e);
        }
        return null;
    }

    /**
     * @param msg message
     */
    public static void displayMsg(String msg){
        // displayMsg only forwards to the platform logger, so each failure in getFileContents is
        // logged twice through the same call: once with the exception text and once without.
        oracle.iam.platform.utils.ldapconfig.util.Utils.log(msg);
    }
}
