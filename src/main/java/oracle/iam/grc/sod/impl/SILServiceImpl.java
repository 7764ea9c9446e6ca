/*
 * Runs preventive SoD conflict simulations, either synchronously or asynchronously, and writes
 * service components, system types and system instances into the SIL registration tables. The
 * simulation methods resolve the IdM and SoD system contexts through RegistrationQueryEngine and
 * get callback, transformation, validation and analysis services from SoDObjectFactory. They
 * transform and validate each input's user and duty attributes, and only then pass the inputs to
 * the analysis service. An asynchronous run leaves one SIL_ASYNCH_INFO row per analysis reference,
 * which getPreventiveAsynchConflictSimulationResult later reads back and marks complete.
 * Registration reads the registration XML into nested lists and maps and saves them through
 * DatabaseOperations, looking each row up by its natural key first.
 */
package oracle.iam.grc.sod.impl;

import com.thortech.util.logging.Logger;
import com.thortech.xl.util.logging.LoggerMessages;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import oracle.iam.grc.sod.SoDObjectFactory;
import oracle.iam.grc.sod.api.SILService;
import oracle.iam.grc.sod.exception.SILAPIException;
import oracle.iam.grc.sod.exception.SILDBException;
import oracle.iam.grc.sod.exception.SILException;
import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILRegistrationException;
import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.exception.SILTopologyException;
import oracle.iam.grc.sod.impl.util.DatabaseOperations;
import oracle.iam.grc.sod.impl.util.XMLOperations;
import oracle.iam.grc.sod.scomp.impl.oaacg.analysis.AbderaCreator;
import oracle.iam.grc.sod.scomp.intf.CallBackIdMOper;
import oracle.iam.grc.sod.scomp.intf.IdMvsSoDDataTransformationOper;
import oracle.iam.grc.sod.scomp.intf.SoDAnalysisExecutionOper;
import oracle.iam.grc.sod.scomp.intf.SoDDataValidationOper;
import oracle.iam.grc.sod.scompregn.RegistrationQueryEngine;
import oracle.iam.grc.sod.vo.AsynchAnalysisReference;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.AttributeDefInSComp;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.LookupResultSet;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.SILTopology;
import oracle.iam.grc.sod.vo.ServiceComponent;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.vo.SystemType;
import oracle.iam.grc.sod.vo.User;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;
import oracle.iam.grc.sod.xmloperation.SystemTypeXMLDecomposer;
import oracle.iam.platform.Platform;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Public methods fall into three groups. Lookups are getSystemIds, getServiceCompData,
 * getSystemTypeData, getIdsFromTopology, isSynch and getDataTransformationInput; then come the
 * simulation runs with their results, and the registration writes. They share only the static
 * logger, the singletons fetched through getInstance, and DatabaseOperations.
 */
public class SILServiceImpl implements SILService
{

  /**
   * Static logger shared by all instances of the class; methods log entry and exit at debug level
   * and log failures at error level before turning them into SIL exceptions.
   */
  private static Logger logger = Logger.getLogger("Xellerate.JavaClient");

  /**
   * The constructor does no work and the class has no instance fields, so each call fetches the
   * singletons or a fresh database connection itself.
   */
  public SILServiceImpl()
  {
  }

  /**
   * Lists every registered system with its system type name by joining sil_system to
   * sil_system_type on the type key. Each row becomes a map keyed by the three column names, and
   * every value, the key column included, is read as a string. A SQLException from the connection,
   * statement or query becomes a SILDBException, and the resources are released in the finally
   * block.
   */
  public LookupResultSet getSystemIds() throws SILDBException
  {
    logger.debug("entered method SILServiceImpl.getSystemIds");

    Connection silDBCtx = null;
    Statement statement = null;
    ResultSet oimResult = null;
    LookupResultSet result = new LookupResultSet();

    try
    {
      // The connection comes from the platform's operational data source and belongs to this
      // method until closeSifDBCtx releases it.
      silDBCtx = getSifDBCtx();
      statement = silDBCtx.createStatement();
      // The inner join means a system whose type key has no sil_system_type row is left out of the
      // list.
      String query =
      "select SIL_SYSTEM_TYPE_NAME, SIL_SYSTEM_KEY, SIL_SYSTEM_NAME from sil_system, sil_system_type where sil_system.SIL_SYSTEM_TYPE_KEY = sil_system_type.SIL_SYSTEM_TYPE_KEY";

      oimResult = statement.executeQuery(query);

      List records = new ArrayList();

      while (oimResult.next())
      {
        Map record = new HashMap();
        record.put("SIL_SYSTEM_TYPE_NAME",
                   oimResult.getString("SIL_SYSTEM_TYPE_NAME"));
        record.put("SIL_SYSTEM_KEY", oimResult.getString("SIL_SYSTEM_KEY"));
        record.put("SIL_SYSTEM_NAME", oimResult.getString("SIL_SYSTEM_NAME"));

        records.add(record);
        // setRecords is called on every pass with the same list object, so the final state is that
        // list holding all rows. When the query returns no rows, setRecords is never called and
        // the result keeps whatever records a new LookupResultSet starts with.
        result.setRecords(records);
      }
    }
    catch (SQLException e)
    {
      logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                             "SILServiceImpl/getSystemIds: Error in getting the DB Connection",
                                             e.getMessage()), e);
      // The vendor error code is put in front of the message with no separator, so code 17 with
      // message "closed" becomes "17closed".
      throw new SILDBException(e.getErrorCode() + e.getMessage());
    } finally
    {
      // Runs on success and on failure alike. closeSifDBCtx skips null arguments, so it copes with
      // a failure that happens before the statement or result set exists. A SILDBException thrown
      // here while closing replaces any exception already propagating.
      closeSifDBCtx(oimResult, statement, silDBCtx);
    }
    logger.debug("exit method SILServiceImpl.getSystemIds");
    return result;
  }
  
  
  /**
   * Turns the SystemTypes section of a registration document into a list with one entry per
   * SystemType element. Each entry is a two-element list: position 0 holds a map of the
   * SystemType's XML attributes, and position 1 holds a list of maps, one per Parameter child,
   * with that Parameter's attributes. For example, <SystemType name="A"><Parameter
   * name="host"/></SystemType> gives [{name=A}, [{name=host}]]. Only the first SystemTypes element
   * is read.
   */
  private List parseSysTypeXML(Document doc)
  {
    
    List systemTypeList = new ArrayList();
    
    // normalize merges adjacent text nodes and drops empty ones, so the child lists walked below
    // hold no split text runs between elements.
    doc.getDocumentElement().normalize();
    //B. SystemTypes Child Node
    NodeList systemTypesNodeList = doc.getElementsByTagName("SystemTypes"); //Find SystemTypes node
    // The document must contain a SystemTypes element; otherwise item(0) returns null and this
    // line throws a NullPointerException. The child list also includes whitespace text nodes,
    // which the name test below filters out.
    NodeList systemTypeNodeList = systemTypesNodeList.item(0).getChildNodes();
    //Get the SystemType Child Elements
    int totalsystemtype = systemTypeNodeList.getLength();
    int s=0;
    //C. SystemType Nodes
    for( int i=0; i < totalsystemtype; i++) {	    	    	
     	// Element names are matched ignoring case here and for Parameter, so systemtype and
     	// PARAMETER are accepted as well.
     	if("SystemType".equalsIgnoreCase(systemTypeNodeList.item(i).getNodeName())){
      	  ArrayList systemType = new ArrayList();
      	  Node systemTypeNode = systemTypeNodeList.item(i);
      	  //     1. SystemType attribute List of Maps
      	  HashMap SystemTypeTag = new HashMap();
      	  NodeList childsoforList = systemTypeNode.getChildNodes();
      	  //Get Attributes
      	  for(int p=0;systemTypeNode.getAttributes().item(p) != null; p++ ){
      	     SystemTypeTag.put(systemTypeNode.getAttributes().item(p).getNodeName(), systemTypeNode.getAttributes().item(p).getNodeValue());       
      	  }
      	  systemType.add(0, SystemTypeTag);	  
      	  //      2. SystemType parameter lists
      	  NodeList parameter = systemTypeNode.getChildNodes();
      	  ArrayList ParameterTag = new ArrayList();
      	  int parametersnumber = parameter.getLength();
      	  int r=0;
      	  for (int q=0;q < parametersnumber;q++){
      	    	    	  
      	    if (parameter.item(q).getNodeName().equalsIgnoreCase("Parameter")){
      	      // r counts only Parameter elements, so each new map is appended at the end and the
      	      // get(r) calls below reach that same map.
      	      ParameterTag.add( r, new HashMap() );
      	  	  Node parameternode = parameter.item(q);	  	  
      	  	  NodeList childofparameter = parameternode.getChildNodes();
      	  	  //Get parameter Attributes
      	  	  for (int z=0;parameternode.getAttributes().item(z) != null ;z++){
      	  	    
      	  	   ((HashMap)ParameterTag.get(r)).put(parameternode.getAttributes().item(z).getNodeName(), parameternode.getAttributes().item(z).getNodeValue());     	  	  	
      	  	  }
      	  	 r++;
      	    }
      	  }
      	  
      	  // Position 1 is always set, to an empty list when the SystemType has no Parameter
      	  // children, so readers can fetch both positions without a size check.
      	  systemType.add(1, ParameterTag);	  
      	  //D. This line put whole system type details in a ArrayList
      	  systemTypeList.add(s,systemType );

      	  s++;
     	}
     }
    return systemTypeList;

  }  

  /**
   * Closes the result set, then the statement, then the connection, which is the reverse of the
   * order they were opened; null arguments are skipped. An SQLException from any close is logged
   * and rethrown as SILDBException, and the closes after it are not attempted.
   */
  private void closeSifDBCtx(ResultSet rs, Statement s, Connection sifDBCtx) throws
  SILDBException
  {
    logger.debug("entered method SILServiceImpl.closeSifDBCtx");
    try
    {
      if (rs != null)
        rs.close();
      if (s != null)
        s.close();
      if (sifDBCtx != null)
        sifDBCtx.close();
    } catch (SQLException e)
    {
      logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                             "SILServiceImpl/closeSifDBCtx: Error in closing the DB Connection",
                                             e.getMessage()), e);
      throw new SILDBException(e.getMessage());
    }
    logger.debug("exit method SILServiceImpl.closeSifDBCtx");
  }

  /**
   * Fetches a new connection from Platform.getOperationalDS, and the caller must release it, as
   * getSystemIds does through closeSifDBCtx. A failure is logged and rethrown unchanged so that
   * the caller can map it to its own exception.
   */
  private Connection getSifDBCtx() throws SQLException
  {
    logger.debug("entered method SILServiceImpl.getSifDBCtx");
    Connection silDBCtx = null;
    DataSource ds = Platform.getOperationalDS();

    try
    {
      silDBCtx = ds.getConnection();
    } catch (SQLException e)
    {
      logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                             "SILServiceImpl/getSifDBCtx: Error in getting the DB Connection",
                                             e.getMessage()), e);
      throw e;
    }

    logger.debug("exit method SILServiceImpl.getSifDBCtx");
    return silDBCtx;
  }

  /**
   * Starts an asynchronous preventive simulation and returns one reference per started analysis.
   * The steps run in a fixed order: resolve the IdM context, pick the SoD context, get the
   * optional callback service, transform the inputs, validate user and duty attributes, start the
   * analysis, then store a SIL_ASYNCH_INFO row per reference. SecurityException,
   * IllegalArgumentException, SILDBException and any other unexpected exception are rethrown as
   * SILException.
   */
  public AsynchAnalysisReference[] executeAsynchronousSoDSimulation(SoDAnalysisInput[] sodInputData,
                                                                    long idmSysCtxRegID,
                                                                    long sodCtxRegID) throws
  SILException, SILInfrastructureException, SILRegistrationException,
  SILServiceComponentException
  {
    AsynchAnalysisReference[] asynchRef = null;
    logger.debug("entered method SILServiceImpl.executeAsynchronousSoDSimulation");
    try
    {
      SILConfigXMLRegistry configRegistry =
        SILConfigXMLRegistry.getInstance();
      // getInstance(null) passes no database parameters; getType is the only place in this class
      // that passes a map instead.
      RegistrationQueryEngine sifRegistry =
        RegistrationQueryEngine.getInstance(null);
      SystemContext idmSystemContext =
        sifRegistry.getSystemContextAndType(idmSysCtxRegID);
      SystemType idmSystemType = idmSystemContext.getSystemType();
      logger.debug("got Idm System Context : " + idmSystemContext);

      long srcCtxRegID = 0;
      User user1;

      // The source datastore registration ID is taken from the first duty of the first input's
      // user only. For example, if that duty reports source ID 12, the SoD context is looked up
      // from the SoD ID, the IdM ID and source ID 12. With no user or no duty list the ID stays 0.
      // A duty list that exists but is empty makes duty[0] throw ArrayIndexOutOfBoundsException,
      // which ends up as SILException.
      if (sodInputData.length > 0 && sodInputData[0].getUser() != null)
      {
        user1 = sodInputData[0].getUser();
        if (user1.getDutyList() != null)
        {
          Duty[] duty = user1.getDutyList();
          srcCtxRegID = duty[0].getSourceDatastoreContextRegID();
        }
      }
      logger.debug("source data store RegId: " + srcCtxRegID);
      SystemContext sodSystemContext = new SystemContext();
      // 0 means no source datastore, so the SoD context is resolved from sodCtxRegID alone. The
      // SystemContext created just above is replaced in both branches.
      if (srcCtxRegID != 0)
        sodSystemContext =
            sifRegistry.getSodSystemContextAndType(sodCtxRegID, idmSysCtxRegID,
                                                   srcCtxRegID);
      else
        sodSystemContext =
            sifRegistry.getSystemContextAndType(sodCtxRegID);

      SystemType sodSystemType = sodSystemContext.getSystemType();
      logger.debug("get Sod Engine System Context: " + sodSystemContext);
      SoDObjectFactory sodObjFactory =
        SoDObjectFactory.getInstance(configRegistry);
      CallBackIdMOper callBackIdmService = null;
      ServiceComponent callbackIdmSComp =
        idmSystemType.getCallbackIdMSComp();
      // The callback service is built only when the IdM system type declares a callback component;
      // otherwise null is passed on to transformation and validation.
      if (callbackIdmSComp != null)
      {
        callBackIdmService =
            sodObjFactory.getIdMCallbackService(idmSystemContext);
        logger.debug("got callBackIdmService");
      }

      ServiceComponent dataTransfSComp =
        sodSystemType.getIdMvsSoDDataTransformationSComp();
      // One SILContext, with its home directory set, is shared by the transformation calls and by
      // the analysis service below.
      SILContext silCtx = new SILContext();
      silCtx.setHomeDirectory();
      if (dataTransfSComp != null)
      {
        IdMvsSoDDataTransformationOper dataTransfService =
          sodObjFactory.getDataTransformationService(dataTransfSComp);
        logger.debug("Got Data Transformation Service");
        // transform every SoDAnalysisInput object in the array
        for (int i = 0; i < sodInputData.length; i++)
        {

          // Each transformed input replaces the original in the caller's array, so the caller sees
          // the transformed objects after this method returns. Without a transformation component,
          // the inputs go to validation and analysis as received.
          sodInputData[i] =
              dataTransfService.transformSoDAnalysisInput(sodInputData[i],
                                                          idmSystemContext,
                                                          sodSystemContext,
                                                          callBackIdmService,
                                                          silCtx);
          sodInputData[i].getOperationID();

        }
        logger.debug("Transformed SodAnalysis Input");
      }

      // Attribute definitions come from the SoD analysis component, which must be present on the
      // SoD system type. Every input is checked against them, and the first failed attribute
      // aborts the whole run before any analysis starts or any row is written.
      AttributeDefInSComp[] attributeDefs =
        sodSystemType.getSoDAnalysisSComp().getAttributeDefns();

      // Validate the user and duty attributes of every request against the
      // attribute definitions of the SoD analysis service component
      for (int i = 0; i < sodInputData.length; i++)
      {
        User user = sodInputData[i].getUser();
        //validation Starts
        Attribute[] userAttrs = user.getAttributes();
        // Validation runs on the transformed inputs, so attribute names are matched as the
        // transformation left them. The user's duty list must be non-null here, since its length
        // is read. When doValidation fails it has already called destroyInstances, and the catch
        // blocks below call it again.
        doValidation(userAttrs, attributeDefs, idmSystemContext,
                     sodSystemContext, callBackIdmService, sifRegistry,
                     configRegistry, sodObjFactory);
        Duty[] duties = user.getDutyList();
        for (int dut = 0; dut < duties.length; dut++)
          doValidation(duties[dut].getAttributes(), attributeDefs,
                       idmSystemContext, sodSystemContext, callBackIdmService,
                       sifRegistry, configRegistry, sodObjFactory);
      }

      // The analysis service is created for this pair of IdM and SoD contexts and is given the
      // shared SILContext. Its startPreventiveAsynchConflictSimulation call returns the references
      // that the loop below records.
      SoDAnalysisExecutionOper sodAnalysisService =
        sodObjFactory.getSoDAnalysisService(idmSystemContext,
                                            sodSystemContext, silCtx);
      logger.debug("get Sod analyzer Service: " + sodAnalysisService);
      // Get the analyzer instance and start the analysis
      asynchRef =
          sodAnalysisService.startPreventiveAsynchConflictSimulation(sodInputData);
      String dbfactory =
        configRegistry.getConfigValue("Infrastructure.DataAccessImpl");
      // internal ref(sodSystemContext.getRegistrationID()), AsynchAnalysisReference array elements, type of analysis
      for (int j = 0; j < asynchRef.length; j++)
      {
        // One row per returned reference ties the SoD system's registration ID to the IdM
        // operation ID and the analysis reference ID. This lets
        // getPreventiveAsynchConflictSimulationResult rebuild the reference list from the table
        // when it is given none.
        Map objectData = new HashMap();
        objectData.put("SIL_SYSTEM_KEY",
                       sodSystemContext.getRegistrationID());
        objectData.put("SIL_ASYNCH_INFO_IDM_OPER_ID",
                       asynchRef[j].getOperationId());
        objectData.put("SIL_ASYNCH_INFO_SOD_ANL_ID",
                       asynchRef[j].getReferenceId());
        objectData.put("SIL_ASYNCH_INFO_ANL_TYPE", "PREVENTIVE");
        // The status text starts at progress 0. The result method filters on this text without its
        // trailing number and replaces it with "SoD Analysis Completed" once the engine reports
        // completion.
        objectData.put("SIL_ASYNCH_INFO_CURRENT_STA",
                       "SoD Analysis in Progress, Percentage Completed : 0");
        objectData.put("SIL_ASYNCH_INFO_ANL_RESULT",
                       "SoD Analysis is Incomplete");
        // Saved with a null filter and the flag false, the form this class uses whenever no
        // existing row was found. A SILDBException here stops the loop, and the rows already saved
        // for earlier references remain.
        long asynchAnalysisKey =
          DatabaseOperations.saveObjectToDB(objectData,
                                            "SIL_ASYNCH_INFO", null, false);
        logger.debug("asynchAnalysisKey started-->" + asynchAnalysisKey);
      }
    }

    catch (SecurityException e)
    {
      logger.error("SILServiceImpl.executeAsynchronousSoDSimulation.SecurityException: " +
                   e.getMessage());
      // Every handler below logs the message, calls destroyInstances and then rethrows, whichever
      // exception was caught.
      destroyInstances();
      throw new SILException(e.getMessage(), e);
    } catch (IllegalArgumentException e)
    {
      logger.error("SILServiceImpl.executeAsynchronousSoDSimulation.IllegalArgumentException: " +
                   e.getMessage());
      destroyInstances();
      throw new SILException(e.getMessage(), e);
    } catch (SILRegistrationException e)
    {
      logger.error("SILServiceImpl.executeAsynchronousSoDSimulation.SILRegistrationException: " +
                   e.getMessage());
      destroyInstances();
      // SILRegistrationException and SILInfrastructureException are rewrapped in a new exception
      // of the same type with the original as cause; SILServiceComponentException is rethrown as
      // it is.
      throw new SILRegistrationException(e.getMessage(), e);
    } catch (SILInfrastructureException e)
    {
      logger.error("SILServiceImpl.executeAsynchronousSoDSimulation.SILInfrastructureException: " +
                   e.getMessage());
      destroyInstances();
      throw new SILInfrastructureException(e.getMessage(), e);
    } catch (SILServiceComponentException e)
    {
      logger.error("SILServiceImpl.executeAsynchronousSoDSimulation.SILServiceComponentException: " +
                   e.getMessage());
      destroyInstances();
      throw e;
    } catch (SILDBException e)
    {
      logger.error("SILServiceImpl.executeAsynchronousSoDSimulation.SILDBException: " +
                   e.getMessage());
      destroyInstances();
      // This method does not declare SILDBException, so it is carried out as the cause of a
      // SILException.
      throw new SILException(e.getMessage(), e);
    } catch (Exception e)
    {
      logger.error("SILServiceImpl.executeAsynchronousSoDSimulation Runtime exception: " +
                   e.getMessage());
      destroyInstances();
      throw new SILException(e.getMessage(), e);
    }
    logger.debug("exit method SILServiceImpl.executeAsynchronousSoDSimulation");
    return asynchRef;
  }

  /**
   * Turns the raw input map into SoD analysis inputs, using the transformation component
   * registered for this combination of IdM, SoD and source datastore. Returns null when no such
   * component is registered, so callers must handle that case. Every failure resets the
   * singletons. Registration and infrastructure exceptions keep their type; the rest,
   * SILServiceComponentException included, become SILException.
   */
  public SoDAnalysisInput[] getDataTransformationInput(Map rawInput,
                                                       long idmSysCtxRegID,
                                                       long sodCtxRegID,
                                                       long srcCtxRegId) throws
  SILRegistrationException, SILException, SILInfrastructureException
  {
    logger.debug("entered SILServiceImpl.getDataTransformationInput");
    try
    {
      RegistrationQueryEngine sifRegistry =
        RegistrationQueryEngine.getInstance(null);
      SILConfigXMLRegistry configRegistry =
        SILConfigXMLRegistry.getInstance();
      SoDObjectFactory sodObjFactory =
        SoDObjectFactory.getInstance(configRegistry);
      ServiceComponent dataTransfSComp = null;
      // The transformation component is chosen by all three IDs together, whereas the simulation
      // methods read it from the SoD system type.
      dataTransfSComp =
          sifRegistry.getTransformationSComp(idmSysCtxRegID, sodCtxRegID,
                                             srcCtxRegId);

      if (dataTransfSComp != null)
      {
        IdMvsSoDDataTransformationOper dataTransfService =
          sodObjFactory.getDataTransformationService(dataTransfSComp);
        logger.debug("Transformation class Instance" + dataTransfSComp);
        logger.debug("call transformInput");
        SoDAnalysisInput[] sodInput =
          dataTransfService.transformInput(rawInput, srcCtxRegId);
        logger.debug("left SILServiceImpl.getDataTransformationInput");
        return sodInput;
      }
    }
    catch (SILRegistrationException e)
    {
      logger.error("SILServiceImpl.getDataTransformationInput SILRegistrationException: " +
                   e.getMessage());
      destroyInstances();
      throw new SILRegistrationException(e.getMessage(), e);
    } catch (SecurityException e)
    {
      logger.error("SILServiceImpl.getDataTransformationInput SecurityException: " +
                   e.getMessage());
      destroyInstances();
      throw new SILException(e.getMessage(), e);
    } catch (IllegalArgumentException e)
    {
      logger.error("SILServiceImpl.getDataTransformationInput IllegalArgumentException: " +
                   e.getMessage());
      destroyInstances();
      throw new SILException(e.getMessage(), e);
    } catch (SILInfrastructureException e)
    {
      logger.error("SILServiceImpl.getDataTransformationInput SILInfrastructureException: " +
                   e.getMessage());
      destroyInstances();
      throw new SILInfrastructureException(e.getMessage(), e);
    } catch (SILServiceComponentException e)
    {
      logger.error("SILServiceImpl.getDataTransformationInput SILServiceComponentException : " +
                   e.getMessage());
      destroyInstances();
      throw new SILException(e.getMessage(), e);
    } catch (Exception e)
    {
      logger.error("SILServiceImpl.getDataTransformationInput Runtime Exception: " +
                   e.getMessage());
      destroyInstances();
      throw new SILException(e.getMessage(), e);
    }
    logger.debug("left SILServiceImpl.getDataTransformationInput: returning null");
    // Reached only when getTransformationSComp returned null.
    return null;
  }

  /**
   * Checks each attribute against the attribute definitions of the SoD analysis component. A
   * non-null attribute is validated when its name equals a definition name and that definition
   * names a validation component; the component's service is then asked whether the attribute
   * value is valid, and a false answer throws SILException naming the attribute. Attributes with
   * no matching definition, and definitions without a validation component, are accepted
   * unchecked. Each caught exception is logged and the singletons are reset. It is rethrown
   * unchanged, except SecurityException and IllegalArgumentException, which become SILException.
   */
  private void doValidation(Attribute[] userAttrs,
                            AttributeDefInSComp[] attributeDefs,
                            SystemContext idmSystemContext,
                            SystemContext sodSystemContext,
                            CallBackIdMOper callBackIdmService,
                            RegistrationQueryEngine sifRegistry,
                            SILConfigXMLRegistry configRegistry,
                            SoDObjectFactory sodObjFactory) throws SILException,
  SILInfrastructureException, SILServiceComponentException,
  SILRegistrationException
  {
    logger.debug("entered SILServiceImpl.doValidation");

    try
    {
      for (int u = 0; u < userAttrs.length; u++)
      { //first for starts
        for (int val = 0; val < attributeDefs.length; val++)
        {
          // The null test skips empty slots in the array, and names are compared case-sensitively.
          // Example: attributes [role, dept] with definitions [role with validator V, title] check
          // only role, through V.
          if (userAttrs[u] != null &&
              userAttrs[u].getName().equals(attributeDefs[val].getName()))
          {
            if (attributeDefs[val].getValidationSCompName() != null)
            {
              logger.debug("validation for attribute: " +
                           userAttrs[u].getName());
              // The component and its service are looked up again for every matching pair; nothing
              // is cached between attributes or between calls.
              ServiceComponent validationSComp =
                sifRegistry.getValidationSComponent(attributeDefs[val].getValidationSCompName());
              SoDDataValidationOper validationService =
                sodObjFactory.getValidationService(validationSComp);
              // isValid gets null for its first and last arguments. Only the value, the two system
              // contexts, the callback service (which may be null) and the configuration registry
              // are supplied.
              boolean isValid =
                validationService.isValid(null, userAttrs[u].getValue(),
                                          idmSystemContext, sodSystemContext,
                                          callBackIdmService, configRegistry,
                                          null);
              // The first invalid attribute stops the scan, so later attributes are not validated
              // and the message names only that one.
              if (isValid != true)
                throw new SILException("Validation failed for field-->" +
                                       attributeDefs[val].getName());
            }
          }
        }
      }
    }

    catch (SecurityException e)
    {
      logger.error("SILServiceImpl.doValidation.SecurityException: " +
                   e.getMessage());
      destroyInstances();
      throw new SILException(e.getMessage(), e);
    } catch (IllegalArgumentException e)
    {
      logger.error("SILServiceImpl.doValidation.IllegalArgumentException: " +
                   e.getMessage());
      destroyInstances();
      throw new SILException(e.getMessage(), e);
    } catch (SILInfrastructureException e)
    {
      logger.error("SILServiceImpl.doValidation.SILInfrastructureException: " +
                   e.getMessage());
      destroyInstances();
      throw e;
    } catch (SILRegistrationException e)
    {
      logger.error("SILServiceImpl.doValidation.SILRegistrationException: " +
                   e.getMessage());
      destroyInstances();
      throw e;
    } catch (SILServiceComponentException e)
    {
      logger.error("SILServiceImpl.doValidation.SILServiceComponentException: " +
                   e.getMessage());
      destroyInstances();
      throw e;
    } catch (SILException e)
    {
      logger.error("SILServiceImpl.doValidation.SILException: " +
                   e.getMessage());
      destroyInstances();
      throw e;
    }

    logger.debug("left SILServiceImpl.doValidation");
  }


  /**
   * Collects results for open asynchronous preventive analyses and records each finished one in
   * SIL_ASYNCH_INFO. When openRequests is null it rebuilds the list from the table; otherwise it
   * queries the references given. The service's results are returned as received. Only results
   * reporting isComplete have their row updated to "SoD Analysis Completed" with a violations or
   * no-violations text, and unfinished ones keep their progress status.
   */
  public SoDAnalysisResult[] getPreventiveAsynchConflictSimulationResult(AsynchAnalysisReference[] openRequests,
                                                                         long idmSysCtxRegID,
                                                                         long sodCtxRegID) throws
  SILException, SILInfrastructureException, SILRegistrationException,
  SILServiceComponentException
  {
    logger.debug("entered method SILServiceImpl.getPreventiveAsynchConflictSimulationResult");
    SoDAnalysisResult[] results = null;
    try
    {
      SILConfigXMLRegistry configRegistry =
        SILConfigXMLRegistry.getInstance();
      RegistrationQueryEngine sifRegistry =
        RegistrationQueryEngine.getInstance(null);
      SystemContext idmSystemContext =
        sifRegistry.getSystemContextAndType(idmSysCtxRegID);
      SystemType idmSystemType = idmSystemContext.getSystemType();

      SystemContext sodSystemContext =
        sifRegistry.getSystemContextAndType(sodCtxRegID);
      SystemType sodSystemType = sodSystemContext.getSystemType();

      SoDObjectFactory sodObjFactory =
        SoDObjectFactory.getInstance(configRegistry);
      SILContext silCtx = new SILContext();
      silCtx.setHomeDirectory();
      SoDAnalysisExecutionOper sodAnalysisService =
        sodObjFactory.getSoDAnalysisService(idmSystemContext,
                                            sodSystemContext, null);


      Map asynchIDs = new HashMap();
      if (openRequests == null) //If no openrequests passed from the parameter then fetch from the db.
      {
        // The filter selects preventive analyses by type and by the progress text without its
        // number, which is the start of the status written when an analysis begins.
        Map filter = new HashMap();
        filter.put("SIL_ASYNCH_INFO_ANL_TYPE", "PREVENTIVE");
        filter.put("SIL_ASYNCH_INFO_CURRENT_STA",
                   "SoD Analysis in Progress, Percentage Completed : ");
        LookupResultSet result =
          DatabaseOperations.findObjectsFromDB("SIL_ASYNCH_INFO", filter);

        List records = result.getRecords();
        AsynchAnalysisReference asynchRef = null;
        List openAnalysisRequests = new ArrayList();
        for (Iterator it = records.iterator(); it.hasNext(); )
        {
          Map record = (Map)it.next();
          asynchRef = new AsynchAnalysisReference();
          // Rebuilt references carry only the operation ID and the reference ID from the row; the
          // attribute map, input type and policy ID are left null.
          asynchRef.setAttributeMap(null);
          asynchRef.setInputType(null);
          asynchRef.setOperationId((String)record.get("SIL_ASYNCH_INFO_IDM_OPER_ID"));
          asynchRef.setPolicyId(null);
          asynchRef.setReferenceId((String)record.get("SIL_ASYNCH_INFO_SOD_ANL_ID"));
          openAnalysisRequests.add(asynchRef);
          asynchIDs.put((String)record.get("SIL_ASYNCH_INFO_SOD_ANL_ID"),
                        (String)record.get("SIL_ASYNCH_INFO_KEY"));
        }
        // The list is copied into an array because the analysis service takes
        // AsynchAnalysisReference[]. When no rows match, the array is empty and the service is
        // called with zero references.
        openRequests = new AsynchAnalysisReference[openAnalysisRequests.size()];
        for (int as = 0; as < openAnalysisRequests.size(); as++)
        {
          openRequests[as] =
              (AsynchAnalysisReference)openAnalysisRequests.get(as);
        }
      }

      logger.debug("getting ASynchConflictResult");
      results =
          sodAnalysisService.getPreventiveAsynchConflictSimulationResult(openRequests);
      String analysisResult = null;
      for (int r = 0; r < results.length; r++)
      {
        SoDAnalysisResult result = results[r];
        // Rows for unfinished analyses are left untouched, so their status keeps saying the
        // analysis is in progress.
        if (result.isComplete())
        {

          // isConflict picks the stored result text: true gives "SoD Violations present" and false
          // gives "No SoD Violations".
          if (result.isConflict())
          {
            analysisResult = "SoD Violations present";
          } else
          {
            analysisResult = "No SoD Violations";
          }
          logger.debug("result obtained: " +analysisResult);
          Map objectData = new HashMap();
          objectData.put("SIL_ASYNCH_INFO_CURRENT_STA",
                         "SoD Analysis Completed");
          objectData.put("SIL_ASYNCH_INFO_ANL_RESULT", analysisResult);

          Map readFilter = new HashMap();
          // The row is located again by reference ID, even when it came from the table above, and
          // the first record is used. A result whose reference has no row makes records.get(0)
          // throw IndexOutOfBoundsException, which is reported as SILException.
          readFilter.put("SIL_ASYNCH_INFO_SOD_ANL_ID",
                         result.getReferenceId());
          LookupResultSet readResult =
            DatabaseOperations.findObjectsFromDB("SIL_ASYNCH_INFO",
                                                 readFilter);

          List records = readResult.getRecords();
          Map record = (Map)records.get(0);
          String silInfoKey = (String)record.get("SIL_ASYNCH_INFO_KEY");

          Map filter = new HashMap();
          filter.put("SIL_ASYNCH_INFO_KEY", silInfoKey);

          long asynchAnalysisKey = 0;
          try
          {
            // Saved with the key filter and the flag true, the form this class uses when a row
            // already exists; only the status and result columns are supplied.
            asynchAnalysisKey =
                DatabaseOperations.saveObjectToDB(objectData, "SIL_ASYNCH_INFO",
                                                  filter, true);
            logger.info("asynchAnalysisKey updated and closed-->" +
                         asynchAnalysisKey);
          } catch (SILDBException e)
          {
            logger.error("getPreventiveAsynchConflictSimulationResult SILDBException: " +
                         e.getMessage());
            // The SILException raised for a failed update reaches the outer handlers like any
            // other failure, so the singletons are reset. Rows already updated for earlier results
            // stay updated.
            throw new SILException(e.getMessage(), e);
          }
        }
      }

    }
    catch (SecurityException e)
    {
      logger.error("SILServiceImpl.getPreventiveAsynchConflictSimulationResult SecurityException: " +
                   e.getMessage());
      destroyInstances();
      throw new SILException(e.getMessage(), e);
    } catch (IllegalArgumentException e)
    {
      logger.error("SILServiceImpl.getPreventiveAsynchConflictSimulationResult IllegalArgumentException: " +
                   e.getMessage());
      destroyInstances();
      throw new SILException(e.getMessage(), e);
    } catch (SILRegistrationException e)
    {
      logger.error("SILServiceImpl.getPreventiveAsynchConflictSimulationResult SILRegistrationException: " +
                   e.getMessage());
      destroyInstances();
      throw e;
    } catch (SILInfrastructureException e)
    {
      logger.error("SILServiceImpl.getPreventiveAsynchConflictSimulationResult SILInfrastructureException: " +
                   e.getMessage());
      destroyInstances();
      throw e;
    } catch (SILServiceComponentException e)
    {
      logger.error("SILServiceImpl.getPreventiveAsynchConflictSimulationResult SILServiceComponentException: " +
                   e.getMessage());
      destroyInstances();
      throw e;

    } catch (Exception e)
    {
      logger.error("SILServiceImpl.getPreventiveAsynchConflictSimulationResult: " +
                   e.getMessage());
      destroyInstances();
      throw new SILException(e.getMessage(), e);
    }

    logger.debug("exit method SILServiceImpl.getPreventiveAsynchConflictSimulationResult");
    return results;
  }

  /**
   * Returns the isSynch flag of the system type registered under sodCtxRegID, after checking that
   * the type is an SoD engine type. Any failure resets the singletons, and an unexpected exception
   * becomes SILException.
   */
  public boolean isSynch(long sodCtxRegID) throws SILException,
  SILRegistrationException
  {
    logger.debug("entered method SILServiceImpl.isSynch");
    boolean isSynch = false;

    try
    {
      SILConfigXMLRegistry configRegistry =
        SILConfigXMLRegistry.getInstance();
      RegistrationQueryEngine sifRegistry =
        RegistrationQueryEngine.getInstance(null);
      SystemContext sodSystemContext =
        sifRegistry.getSystemContextAndType(sodCtxRegID);
      SystemType sodSystemType = sodSystemContext.getSystemType();
      // An ID that belongs to an IdM system or to a source datastore is rejected here instead of
      // returning that type's flag.
      if (!sodSystemType.isSoDEngineType())
      {
        logger.error("Invalid Registration Id for Sod Engine");
        throw new SILException("Invalid Registration Id for Sod Engine");
      }
      isSynch = sodSystemType.getIsSynch();

    }
    catch (SILException e)
    {
      logger.error("SILServiceImpl.isSynch: " + e.getMessage());
      destroyInstances();
      // The SILException thrown above is caught by this handler too, so it is logged a second time
      // and the singletons are reset before it leaves.
      throw e;

    } catch (SILRegistrationException e)
    {
      logger.error("SILServiceImpl.isSynch: " + e.getMessage());
      destroyInstances();
      throw e;
    } catch (Exception e)
    {
      logger.error("SILServiceImpl.isSynch: " + e.getMessage());
      destroyInstances();
      throw new SILException(e.getMessage(), e);
    }

    logger.debug("exit method SILServiceImpl.isSynch");
    return isSynch;
  }

  /**
   * Runs a preventive simulation and returns its results directly, writing no SIL_ASYNCH_INFO
   * rows. It follows the asynchronous method's steps of callback lookup, transformation and
   * validation. Unlike that method, it always resolves the SoD context from sodCtxRegID alone,
   * without a source datastore ID. Failures reset the singletons; the SIL exception types keep
   * their type and anything else becomes SILException.
   */
  public SoDAnalysisResult[] executeSynchronousSoDSimulation(SoDAnalysisInput[] sodInputData,
                                                             long idmSysCtxRegID,
                                                             long sodCtxRegID) throws
  SILException, SILRegistrationException, SILInfrastructureException,
  SILServiceComponentException
  {
    logger.debug("entered method SILServiceImpl.executeSynchronousSoDSimulation");
    SoDAnalysisResult[] results = null;
    try
    {
      SILConfigXMLRegistry configRegistry =
        SILConfigXMLRegistry.getInstance();
      // Requires at least one input whose user has a non-null duty list, and duties with non-null
      // attribute arrays. The loop only logs the values before transformation, at debug level.
      Duty[] duty = sodInputData[0].getUser().getDutyList();
      for (int dut = 0; dut < duty.length; dut++)
      {
        Attribute[] att = duty[dut].getAttributes();

        for (int j = 0; j < att.length; j++)
          logger.debug("\n ---- Before Transaforming Input Data:" +
                       att[j].getValue());
      }

      RegistrationQueryEngine sifRegistry =
        RegistrationQueryEngine.getInstance(null);
      SystemContext idmSystemContext =
        sifRegistry.getSystemContextAndType(idmSysCtxRegID);
      SystemType idmSystemType = idmSystemContext.getSystemType();

      SystemContext sodSystemContext =
        sifRegistry.getSystemContextAndType(sodCtxRegID);
      SystemType sodSystemType = sodSystemContext.getSystemType();

      SoDObjectFactory sodObjFactory =
        SoDObjectFactory.getInstance(configRegistry);
      CallBackIdMOper callBackIdmService = null;
      ServiceComponent callbackIdmSComp =
        idmSystemType.getCallbackIdMSComp();
      if (callbackIdmSComp != null)
      {
        callBackIdmService =
            sodObjFactory.getIdMCallbackService(idmSystemContext);
      }
      // transform data
      ServiceComponent dataTransfSComp =
        sodSystemType.getIdMvsSoDDataTransformationSComp();
      SILContext silCtx = new SILContext();
      silCtx.setHomeDirectory();
      // Without a transformation component on the SoD system type, the inputs are validated and
      // analysed as received. With one, each array element is replaced by its transformed form,
      // which the caller sees afterwards.
      if (dataTransfSComp != null)
      {
        logger.debug("Get Data Transformation Instance");
        IdMvsSoDDataTransformationOper dataTransfService =
          sodObjFactory.getDataTransformationService(dataTransfSComp);
        logger.debug("Transforming SodAnalysis Input");
        // transform every SoDAnalysisInput object in the array
        for (int i = 0; i < sodInputData.length; i++)
        {
          sodInputData[i] =
              dataTransfService.transformSoDAnalysisInput(sodInputData[i],
                                                          idmSystemContext,
                                                          sodSystemContext,
                                                          callBackIdmService,
                                                          silCtx);
          sodInputData[i].getOperationID();
        }
        logger.debug("---- After Transaforming Input Data:");
      }

      AttributeDefInSComp[] attributeDefs =
        sodSystemType.getSoDAnalysisSComp().getAttributeDefns();

      for (int i = 0; i < sodInputData.length; i++)
      {
        User user = sodInputData[i].getUser();
        //validation Starts
        Attribute[] userAttrs = user.getAttributes();

        //this method executes the validation for all the attributes.
        doValidation(userAttrs, attributeDefs, idmSystemContext,
                     sodSystemContext, callBackIdmService, sifRegistry,
                     configRegistry, sodObjFactory);
        // duty is reused for the current input's duties after transformation. Each duty's values
        // are logged and then validated with the same definitions as the user attributes.
        duty = user.getDutyList();
        for (int dut = 0; dut < duty.length; dut++)
        {
          Attribute[] att = duty[dut].getAttributes();
          for (int j = 0; j < att.length; j++)
            logger.debug("\n ------Class/Method/Variable:SILServiceImpl.java/executeSynchronousSODSimulation/sodInputData.duties:" +
                         att[j].getValue());
          doValidation(duty[dut].getAttributes(), attributeDefs,
                       idmSystemContext, sodSystemContext, callBackIdmService,
                       sifRegistry, configRegistry, sodObjFactory);
        }

      }
      logger.debug("get instance of Sod analyzer");

      SoDAnalysisExecutionOper sodAnalysisService =
        sodObjFactory.getSoDAnalysisService(idmSystemContext,
                                            sodSystemContext, silCtx);
      logger.debug("Start Synch SoD analysis");
      results =
          sodAnalysisService.startPreventiveSynConflictSimulation(sodInputData);

    }
    catch (SILException e)
    {
      logger.error("SILServiceImpl.executeSynchronousSoDSimulation SILException: " +
                   e.getMessage());
      destroyInstances();
      throw e;
    } catch (SILRegistrationException e)
    {
      logger.error("SILServiceImpl.executeSynchronousSoDSimulation SILRegistrationException: " +
                   e.getMessage());
      destroyInstances();
      throw e;
    } catch (SILInfrastructureException e)
    {
      logger.error("SILServiceImpl.executeSynchronousSoDSimulation: " +
                   e.getMessage());
      destroyInstances();
      throw e;
    } catch (SILServiceComponentException e)
    {
      logger.error("SILServiceImpl.executeSynchronousSoDSimulation SILServiceComponentException : " +
                   e.getMessage());
      destroyInstances();
      throw e;
    } catch (Exception e)
    {
      logger.error("SILServiceImpl.executeSynchronousSoDSimulation: " +
                   e.getMessage());
      destroyInstances();
      throw new SILException(e.getMessage(), e);
    }

    logger.debug("exit method SILServiceImpl.executeSynchronousSoDSimulation");
    return results;
  }

  /**
   * Returns the configured topology whose name equals topologyName, ignoring case, after checking
   * its three registration IDs. The first matching entry wins. A name with no match throws
   * SILTopologyException, and a match whose IDs fail validation throws SILTopologyException after
   * the singletons are reset.
   */
  public SILTopology getIdsFromTopology(String topologyName) throws
  SILException, SILTopologyException
  {
    logger.debug("entered method SILServiceImpl.getIdsFromTopology");
    SILConfigXMLRegistry configRegistry =
      SILConfigXMLRegistry.getInstance();

    boolean isTopologyFound = false;
    List topologies = configRegistry.getTopologies();
    SILTopology topology = null;
    Iterator it = topologies.iterator();

    while (it.hasNext())
    {
      topology = (SILTopology)it.next();
      try
      {

        if (topologyName.equalsIgnoreCase(topology.getName()))
        {
          isTopologyFound = true;
          // validateTopology either returns true or throws, so reaching the return below means the
          // IdM, SoD and source datastore IDs all resolved to the expected types.
          boolean valid = validateTopology(topology);
          if (valid == true)
          {
            logger.debug("exit method SILServiceImpl.executeAsynchronousSoDSimulation");
          }

          return topology;

        }
      }

      catch (SILTopologyException e)
      {
        logger.error("SILServiceImpl.getIdsFromTopology: " + e.getMessage());
        destroyInstances();
        throw e;
      }

    }
    if (!isTopologyFound)
    {

      // Topologies come from SILConfigXMLRegistry, so this test is made against the configuration
      // only, not against the database.
      throw new SILTopologyException("SIL Topology Name '" + topologyName +
                                     "' is not correct.");
    }
    logger.debug("exit method SILServiceImpl.getIdsFromTopology");
    return null;
  }

  /**
   * Checks the topology's IdM, SoD and source datastore registration IDs in that order. It throws
   * on the first one whose type name differs from "IdM System", "SoD Engine" or "Sod Source
   * DataStore", and the names are compared exactly, case included. Registration errors from the
   * lookups become SILTopologyException after the singletons are reset.
   */
  private boolean validateTopology(SILTopology topology) throws
  SILTopologyException
  {
    logger.debug("entered method SILServiceImpl.validateTopology");
    long IdmId = topology.getIdmId();
    long SodId = topology.getSodId();
    long SdSId = topology.getSDSId();
    try
    {


      // getType returns the SIL_TYPES name for a registration ID. For example, an ID registered
      // under a source datastore type gives "Sod Source DataStore" and fails this first test.
      String type = getType(IdmId);
      if (!type.equals("IdM System"))
      {
        throw new SILTopologyException("Registration ID " + IdmId +
                                       " provided for Idm System is not correct.");
      }
      type = getType(SodId);
      if (!type.equals("SoD Engine"))
      {
        throw new SILTopologyException("Registration ID " + SodId +
                                       " provided for Sod Engine is not correct.");
      }
      type = getType(SdSId);
      if (!type.equals("Sod Source DataStore"))
      {
        throw new SILTopologyException("Registration ID " + SdSId +
                                       " provided for Source Datastore System is not correct.");
      }
    } catch (SILRegistrationException e)
    {
      logger.error("SILServiceImpl.validateTopology" + e.getMessage());
      destroyInstances();
      throw new SILTopologyException(e.getMessage(), e);
    }
    logger.debug("exit method SILServiceImpl.validateTopology");
    return true;

  }

  /**
   * Resolves a registration ID to its category name through three lookups. Example: ID 5 reads the
   * SIL_SYSTEM row for 5 and its SIL_SYSTEM_TYPE_KEY "3", which is parsed to 3. That system type
   * row gives SIL_TYPES_KEY "2", and the SIL_TYPES row "2" gives the SIL_TYPES_NAME returned, such
   * as "SoD Engine". An ID with no system row throws SILTopologyException. A non-numeric system
   * type key throws NumberFormatException, which this method does not catch.
   */
  private String getType(long regId) throws SILRegistrationException,
  SILTopologyException
  {
    logger.debug("entered method SILServiceImpl.getType");
    String typeKey = null;
    String type = null;
    RegistrationQueryEngine sifRegistry;
    Object dataBase = null;
    Map dbparam = new HashMap();
    try
    {
      sifRegistry = RegistrationQueryEngine.getInstance(dbparam);
      Map IdmsystemTableRow = sifRegistry.getTableSystem(regId);
      if (IdmsystemTableRow.size() <= 0)
      {
        throw new SILTopologyException("Registration ID " + regId +
                                       " does not exist.");
      }
      String systemTypeKey =
        (String)IdmsystemTableRow.get("SIL_SYSTEM_TYPE_KEY");
      long systemTypeKeyLong = Long.parseLong(systemTypeKey);

      Map systemTypeTableRow =
        sifRegistry.getTableSystemType(systemTypeKeyLong);
      typeKey = (String)systemTypeTableRow.get("SIL_TYPES_KEY");

      Map typeTableRow = sifRegistry.getTableType(typeKey);
      type = (String)typeTableRow.get("SIL_TYPES_NAME");

    } catch (SILRegistrationException e)
    {
      logger.error("Registration ID " + regId + " does not exist");
      throw e;
    } catch (SILTopologyException e)
    {
      logger.error("SILServiceImpl.getType " + e.getMessage());
      throw e;
    }


    logger.debug("exit method SILServiceImpl.getType");
    return type;
  }

  /**
   * Calls destroyInstance on the four singletons used by the analysis path:
   * RegistrationQueryEngine, SILConfigXMLRegistry, SoDObjectFactory and AbderaCreator. The failure
   * handlers of the simulation, lookup and topology methods call it before rethrowing; the
   * registration methods do not.
   */
  private void destroyInstances()
  {
    logger.debug("entered method SILServiceImpl.destroyInstances");
    RegistrationQueryEngine.destroyInstance();
    SILConfigXMLRegistry.destroyInstance();
    SoDObjectFactory.destroyInstance();
    AbderaCreator.destroyInstance();
    logger.debug("exit method SILServiceImpl.destroyInstances");
  }


  /**
   * Loads the registration document from XMLOperations by namespace and base tag, then returns
   * parseServiceCompXML's list for it. A load failure becomes SILRegistrationException carrying
   * only the message.
   */
  public List getServiceCompData() throws SILRegistrationException
  {
    Document document = null;

    List serviceCompList = null;
    try
    {
      document =
          XMLOperations.getSoDXMLDoc("http://xmlns.oracle.com/oim/sil/registration",
                                     "SILRegistration");
    } catch (SILAPIException e)
    {
      logger.error("Error in getting the document from XML " +
                   e.getMessage());
      throw new SILRegistrationException(e.getMessage());

    }
    serviceCompList = parseServiceCompXML(document);
    return serviceCompList;
  }
  //A. Pass Document to this static method that  parses  all Service Components
  
  private static List parseServiceCompXML (Document doc){
	    
    // Builds one eight-element list per ServiceComponent element. Position 0 holds the component's
    // attributes. Positions 1 to 4 are single-entry maps keyed by element name, holding the text
    // of Impl-Class, IdMSystemType, SoDEngineType and srcSystemType. Position 5 has a map per
    // direct AttrSoD child, with its attributes plus "ValidationAttributes"; 6 has attribute maps
    // of the AttrSoD elements inside DataTransformation; 7 has attribute maps of Param children.
    // When an element is absent its map at 1 to 4 stays empty, and registerScomps then reads null
    // for that name.
    List serviceCompList = new ArrayList();
    doc.getDocumentElement().normalize();
    
    //B. ServiceComponents Child Node
    NodeList serviceComponentsNodeList = doc.getElementsByTagName("ServiceComponents"); //Find ServiceComponents node

    // The document must contain a ServiceComponents element. Only the first one is read, and the
    // name test below filters out its whitespace text children.
    NodeList serviceComponentNodeList = serviceComponentsNodeList.item(0).getChildNodes();
    
    //Get the ServiceComponent Child Elements
    int totalServiceComp = serviceComponentNodeList.getLength();
    
    int c=0;
    
    //C. ServiceComponent Nodes
    for( int i=0; i < totalServiceComp; i++) {

     	// Only the ServiceComponent name is matched ignoring case. The child names below must
     	// match exactly: AttrSoD, Validation, Param, DataTransformation, and the type and class
     	// elements.
     	if("ServiceComponent".equalsIgnoreCase(serviceComponentNodeList.item(i).getNodeName())){
      	  ArrayList serviceComponent = new ArrayList();
      	  Node serviceComponentNode = serviceComponentNodeList.item(i);
      	  //    Loop through all the sub nodes in Service Comp   
      	  NodeList childsoforList = serviceComponentNode.getChildNodes();
      	  //   Exist booleans to check whether nodes exit or not
      	  boolean AttrSodnodeExist = false ;
      	  boolean DataTransformationnodeExist = false ;
      	  boolean paramExist = false;
      	  //   Intiate Attribute Maps, Lists etc.
      	  HashMap serviceComponent_Tag = new HashMap(); 
      	  HashMap impl_class_Tag = new HashMap();
      	  HashMap idMSystemType_Tag = new HashMap();
    	  HashMap soDEngineType_Tag = new HashMap();
    	  HashMap srcSystemType_Tag = new HashMap();

      	  ArrayList attrSoD_Tag_List = new ArrayList();
      	  ArrayList dataTransformation = new ArrayList();
    	  ArrayList params_List = new ArrayList();

    	  //         1. serviceComponent Tags
      	  for(int p=0;serviceComponentNode.getAttributes().item(p) != null; p++ ){	      	     
      	     serviceComponent_Tag.put(serviceComponentNode.getAttributes().item(p).getNodeName(), serviceComponentNode.getAttributes().item(p).getNodeValue());
      	  }
      	  
      	  //         2. AttrSoD and Validation Tags
      	  int attrSoD_Tag_List_counter = 0;
    	  for (int child=0;child < childsoforList.getLength();child++)
      	  {
    	      // Each AttrSoD child gets its own map at the next counter position, filled with its
    	      // XML attributes before its Validation children are added.
    	      if (childsoforList.item(child).getNodeName().equals("AttrSoD"))
    	      {
    	    	  AttrSodnodeExist = true;
    	    	  Node attrAttrNode = childsoforList.item(child);
    	    	 
    	    	  //start attr
    	    	  attrSoD_Tag_List.add(attrSoD_Tag_List_counter, new HashMap() );

    	    	  for (int nodeattributesize = 0;attrAttrNode.getAttributes().item(nodeattributesize) != null ;nodeattributesize++)
     		      {
    	    	    ((HashMap) attrSoD_Tag_List.get(attrSoD_Tag_List_counter)).put(attrAttrNode.getAttributes().item(nodeattributesize).getNodeName(), attrAttrNode.getAttributes().item(nodeattributesize).getNodeValue());
     		      }
    	    	  //end attr

        	//start attrchild
        	NodeList childAttrsoforList = attrAttrNode.getChildNodes();
        	// A DOM node returns an empty NodeList rather than null when it has no children. So
        	// every AttrSoD map gets a "ValidationAttributes" entry, which is an empty map when
        	// there is no Validation child.
        	if (childAttrsoforList != null)
        	{
        	  HashMap attrSoDchild_Tag_List = new HashMap();
      		  for (int childAttr=0;childAttr < childAttrsoforList.getLength();childAttr++)
          	  {
        	      if (childAttrsoforList.item(childAttr).getNodeName().equals("Validation"))
        	      {
        	    	  AttrSodnodeExist = true;
        	    	  Node attrAttrchNode = childAttrsoforList.item(childAttr);
        	    	  for (int nodeattributechildsize = 0;attrAttrchNode.getAttributes().item(nodeattributechildsize) != null ;nodeattributechildsize++)
         		      {
        	    		  // Attributes of all Validation children of one AttrSoD go into the same
        	    		  // map. When two Validation elements share an attribute name, the later
        	    		  // one's value is kept.
        	    		  attrSoDchild_Tag_List.put(attrAttrchNode.getAttributes().item(nodeattributechildsize).getNodeName(), attrAttrchNode.getAttributes().item(nodeattributechildsize).getNodeValue());
         		      }
        	      }        		    
          	  }
      		((HashMap) attrSoD_Tag_List.get(attrSoD_Tag_List_counter)).put("ValidationAttributes", attrSoDchild_Tag_List);
          	}
        	// end attrchild
        	attrSoD_Tag_List_counter++;
      	     }
    	    int param_List_counter=0; 	  
    	  	  // Each Param child contributes one map of its XML attributes to position 7.
    	  	  if (childsoforList.item(child).getNodeName().equals("Param")){
  	    	    paramExist = true;
  	    	    Node paramNode = childsoforList.item(child);
  	    	    
  	    	    //start param
  	    	    params_List.add(param_List_counter, new HashMap() );  	    	                   

  	    	    for (int paramsize = 0;paramNode.getAttributes().item(paramsize) != null ;paramsize++)
   		      	{
  	    	    	((HashMap) params_List.get(param_List_counter)).put(paramNode.getAttributes().item(paramsize).getNodeName(), paramNode.getAttributes().item(paramsize).getNodeValue());
   		      	}
  	          	param_List_counter++;
  	    	    //end param
  	    	  }
    	  	  
    	  //         3. Get Data Transformation Tags
    	  if (childsoforList.item(child).getNodeName().equals("DataTransformation"))
    	      {
    	    	  DataTransformationnodeExist = true;
    	    	  Node datatransformationnode = childsoforList.item(child);
    	    	  NodeList attrsodindatatransform = datatransformationnode.getChildNodes();
    	    	  int attrsodindatatransformsize = attrsodindatatransform.getLength();
    	    	  for (int geteachattrsod = 0;geteachattrsod<attrsodindatatransformsize;geteachattrsod++){
    	    		  Node attrsnodes = attrsodindatatransform.item(geteachattrsod);
    	    		  // Only AttrSoD elements directly inside DataTransformation are collected.
    	    		  // Each one yields a map of its attributes, appended in document order.
    	    		  if ("AttrSoD".equals(attrsnodes.getNodeName())){
    	    			  Map attrMap = new HashMap();
    	    			  NamedNodeMap attrList = attrsnodes.getAttributes();
    	    			  for (int jk=0;jk<attrList.getLength();jk++){
    	    			  String attrName = attrList.item(jk).getNodeName();
    	    			  String attrValue = attrList.item(jk).getNodeValue();
    	    			  attrMap.put(attrName,attrValue);
    	    			  }
    	    			  dataTransformation.add(attrMap);
    	    		  }
    	    	  }
    	    	
    	      }	    	
    	  //        4. System Type and Impl Class Tags   
    	  if (childsoforList.item(child).getNodeName().equals("IdMSystemType")) {
    		  // This block and the three after it store the node value of the element's first
    		  // child, which is its text when the element holds plain text:
    		  // <Impl-Class>a.b.C</Impl-Class> gives {Impl-Class=a.b.C}. An empty element adds
    		  // nothing, and a later element of the same name overwrites the earlier value.
    		  Node idmSystemType_node =childsoforList.item(child);
    		  int z=0;
    		  NodeList idmSystemType_node_values = idmSystemType_node.getChildNodes();
    		 
    		  if (idmSystemType_node_values.getLength() != 0){
    		  idMSystemType_Tag.put(idmSystemType_node.getNodeName(), idmSystemType_node_values.item(0).getNodeValue());
    		  
    		  }
    	    }
    	  
    	  if (childsoforList.item(child).getNodeName().equals("SoDEngineType")) {
    		  Node SoDEngineType_node =childsoforList.item(child);
    		  int z=0;
    		  NodeList SoDEngineType_node_values = SoDEngineType_node.getChildNodes();
    		 
    		  if (SoDEngineType_node_values.getLength() != 0){
    			  soDEngineType_Tag.put(SoDEngineType_node.getNodeName(), SoDEngineType_node_values.item(0).getNodeValue());
    		  
    		  }
    	    }
    	  
    	  if (childsoforList.item(child).getNodeName().equals("srcSystemType")) {
    		  Node srcSystemType_node =childsoforList.item(child);
    		  int z=0;
    		  NodeList srcSystemType_node_values = srcSystemType_node.getChildNodes();
    		 
    		  if (srcSystemType_node_values.getLength() != 0){
    			  srcSystemType_Tag.put(srcSystemType_node.getNodeName(), srcSystemType_node_values.item(0).getNodeValue());
    		  
    		  }
    	    }
    	  
    	  
    	  if (childsoforList.item(child).getNodeName().equals("Impl-Class")) {
    		  Node impl_class_node =childsoforList.item(child);
    		  int z=0;
    		  NodeList impl_class_node_values = impl_class_node.getChildNodes();
    		 
    		  if (impl_class_node_values.getLength() != 0){
    		  impl_class_Tag.put(impl_class_node.getNodeName(), impl_class_node_values.item(0).getNodeValue());
    		  
    		  }
    	    }
    	  
      	 }//end of for              
      	 // put all query details
    	 serviceComponent.add(0, serviceComponent_Tag);
    	 // registerScomps reads these positions by number, so the order 0 to 7 must stay in step
    	 // with it.
    	 serviceComponent.add(1, impl_class_Tag);
    	 serviceComponent.add(2, idMSystemType_Tag);
    	 serviceComponent.add(3, soDEngineType_Tag);
    	 serviceComponent.add(4, srcSystemType_Tag);
      	 serviceComponent.add(5, attrSoD_Tag_List);
      	 serviceComponent.add(6, dataTransformation);
      	 serviceComponent.add(7, params_List);
      	 //D. This line put whole query details in a ArrayList
    	 serviceCompList.add(c,serviceComponent );
     	}
     }
    //E. Whole Service components from XML File , This is expected Return Object from Method.

    return serviceCompList;

  }


  /**
   * Loads the same registration document as getServiceCompData and returns parseSysTypeXML's list
   * of system types. A load failure becomes SILRegistrationException carrying only the message.
   */
  public List getSystemTypeData() throws SILRegistrationException
  {
    Document document = null;
    List systemTypeList;

    try
    {
      document =
          XMLOperations.getSoDXMLDoc("http://xmlns.oracle.com/oim/sil/registration",
                                     "SILRegistration");
    } catch (SILAPIException e)
    {
      logger.error("Error in getting the document from XML " +
                   e.getMessage());
      throw new SILRegistrationException(e.getMessage());

    }
    systemTypeList = parseSysTypeXML(document);
    return systemTypeList;
  }
  
  
    /**
     * Saves every service component from the registration XML into SIL_SERVICE_COMP and links it
     * to the system types it names through SIL_SCO_STY_JOIN. For each component it resolves the
     * SIL_TYPES key of its type attribute. It updates the row with the same types key and service
     * name, or, when none exists, checks the named system types and saves a new row. It then adds
     * a join entry for each SoD engine, IdM and source system type given. Infrastructure and
     * database failures become SILRegistrationException, and the singletons are not reset here.
     */
    public void registerScomps() throws SILRegistrationException {
    
    logger.debug (LoggerMessages.getMessage ("EnteredMethodDebug",
                                             "SILServiceImpl/registerScomps"));
    
    long objectKey=0;
    try
    {
    //1. Get Service Comp Registration Information
    List Registration = this.getServiceCompData();
    for (Iterator iter = Registration.iterator(); iter.hasNext();) {
    	    List serviceComp = (List) iter.next();
    	    String servicecomponenetkey="";
    	    String sysTypeName ="";
    	    
    	    // Position 0 holds the ServiceComponent element's attributes: "name" becomes the
    	    // stored service name and "type" the SIL_TYPES name looked up below.
    	    Map systemTypeNameInfo  = (Map) serviceComp.get(0);
			sysTypeName = (String) systemTypeNameInfo.get("name");
			String servicecomponenettype= (String) systemTypeNameInfo.get("type");
			
			Map idmEngineNameMap= (Map) serviceComp.get(2);
			String idmengineName = (String)idmEngineNameMap.get("IdMSystemType");
			
			
			Map sodEngineNameMap = (Map) serviceComp.get(3);
			String sodengineName = (String)sodEngineNameMap.get("SoDEngineType");
			
			Map srcEngineNameMap = (Map) serviceComp.get(4);
			String srcengineName = (String)srcEngineNameMap.get("srcSystemType");
			
			Map servicecomponentclass= (Map) serviceComp.get(1);
			String servicecomponentclassname = (String)servicecomponentclass.get("Impl-Class");
				
			Map filter = new HashMap();
			filter.put("SIL_TYPES_NAME", servicecomponenettype);
		    
			// The type named by the component must exist in SIL_TYPES, and the first matching
			// record is used. An empty result makes it1.next() throw NoSuchElementException, which
			// this method's handlers do not catch.
			LookupResultSet typeResult = DatabaseOperations.findObjectsFromDB("SIL_TYPES", filter);
			List records = typeResult.getRecords();
			
			Iterator it1 = records.iterator();
			Map firstRecord = (Map) it1.next();
			String typesKey = (String) firstRecord.get("SIL_TYPES_KEY");
			
			Map objectData = new HashMap();
			objectData.put("SIL_TYPES_KEY",typesKey );
			objectData.put("SIL_SERVICE_COMP_SERVICE_NAME",sysTypeName);
			objectData.put("SIL_SERVICE_COMP_CLASS",servicecomponentclassname);
			// The base tag and namespace stored with the row are the same ones getServiceCompData
			// loads the document with.
			objectData.put("XML_BASE_TAG","SILRegistration");
			objectData.put("XML_NAME_SPACE","http://xmlns.oracle.com/oim/sil/registration");
		       
			
			// Types key plus service name identifies an existing component, so a second run over
			// the same XML finds the row saved by the first run and takes the update branch.
			Map filterforupdate1= new HashMap();
			filterforupdate1.put("SIL_TYPES_KEY", typesKey);
			filterforupdate1.put("SIL_SERVICE_COMP_SERVICE_NAME", sysTypeName);
			
			
			LookupResultSet servicecomponentkeyResult = DatabaseOperations.findObjectsFromDB("SIL_SERVICE_COMP", filterforupdate1);
			List records11 = servicecomponentkeyResult.getRecords();
			
			if (records11!=null && records11.size()>0){
				Iterator it111 = records11.iterator();
				Map firstRecord11 = (Map) it111.next();
			    String servicecomponentKey = (String) firstRecord11.get("SIL_SERVICE_COMP_KEY"); 
			    if(servicecomponentKey.length()!=0){
			        Map objectData11 = new HashMap();
			        objectData11.put("SIL_SERVICE_COMP_KEY", servicecomponentKey);
			        objectKey = DatabaseOperations.saveObjectToDB(objectData, "SIL_SERVICE_COMP", objectData11, true);
			    }
			}else{
			
				// checkForDuplicate runs only for new components, before the row is saved. Each
				// named system type must already exist in SIL_SYSTEM_TYPE, or its lookup fails.
				if(sodengineName != null)
					checkForDuplicate(sodengineName,typesKey);
				if(idmengineName !=null )
					checkForDuplicate(idmengineName,typesKey);
				if(srcengineName != null)
					checkForDuplicate(srcengineName,typesKey);
			
				objectKey = DatabaseOperations.saveObjectToDB(objectData, "SIL_SERVICE_COMP", null, false);
			}
			// Join entries need the component key held in objectKey, so they come after the save.
			// Each branch looks up the SIL_TYPES key of a fixed category ("SoD Engine", "IdM
			// System" or "Sod Source DataStore"), so the system type is found under its own
			// category rather than under the component's type.
			if(sodengineName != null){
			
				Map filterfortypekey = new HashMap();
				filterfortypekey.put("SIL_TYPES_NAME", "SoD Engine");
				LookupResultSet typekeyResultforsod = DatabaseOperations.findObjectsFromDB("SIL_TYPES", filterfortypekey);
				List typekeyrecordforsod = typekeyResultforsod.getRecords();
				Iterator itfortypekeysod = typekeyrecordforsod.iterator();
				Map firstRecordfortypekey = (Map) itfortypekeysod.next();
				String typesKeysod = (String) firstRecordfortypekey.get("SIL_TYPES_KEY");
				insertEntryIntoJoinTable(sodengineName,objectKey,typesKeysod);
			}
			
			if(idmengineName != null){
				Map filterfortypekey = new HashMap();
				filterfortypekey.put("SIL_TYPES_NAME", "IdM System");
				LookupResultSet typekeyResultforidm = DatabaseOperations.findObjectsFromDB("SIL_TYPES", filterfortypekey);
				List typekeyrecordforidm = typekeyResultforidm.getRecords();
				Iterator itfortypekeyidm = typekeyrecordforidm.iterator();
				Map firstRecordfortypekey = (Map) itfortypekeyidm.next();
				String typesKeyidm = (String) firstRecordfortypekey.get("SIL_TYPES_KEY");
				insertEntryIntoJoinTable(idmengineName,objectKey,typesKeyidm);
				
			}
			if(srcengineName != null){
			
				Map filterfortypekey = new HashMap();
				filterfortypekey.put("SIL_TYPES_NAME", "Sod Source DataStore");
				LookupResultSet typekeyResultforsds = DatabaseOperations.findObjectsFromDB("SIL_TYPES", filterfortypekey);
				List typekeyrecordforsds = typekeyResultforsds.getRecords();
				Iterator itfortypekeysds = typekeyrecordforsds.iterator();
				Map firstRecordfortypekey = (Map) itfortypekeysds.next();
				String typesKeysds = (String) firstRecordfortypekey.get("SIL_TYPES_KEY");
				insertEntryIntoJoinTable(srcengineName,objectKey,typesKeysds);	
			}
    	}
    	    
   }catch (SILInfrastructureException e) {


	   logger.error(LoggerMessages.getMessage ("ErrorMethodDebug",
                                               "SILServiceImpl/registerScomps",
                                               e.getMessage()), e);
      logger.error ("Failure in registerScomps ");

      // SILInfrastructureException, which checkForDuplicate raises for database failures, is
      // rewrapped with its cause. SILDBException from the direct DatabaseOperations calls is
      // rewrapped with only the message.
      throw (new SILRegistrationException (e.getMessage(), e));

   } catch (SILRegistrationException e) {


       	   logger.error(LoggerMessages.getMessage ("ErrorMethodDebug",
                                                   "SILServiceImpl/registerScomps",
                                                   e.getMessage()), e);
          logger.error ("Failure in registerScomps ");


          throw (e);

   } catch (SILDBException e) {


 	   logger.error(LoggerMessages.getMessage ("ErrorMethodDebug",
                                               "SILServiceImpl/registerScomps",
                                               e.getMessage()), e);
      logger.error ("Failure in registerScomps ");


      throw (new SILRegistrationException (e.getMessage()));


   }

	logger.debug (LoggerMessages.getMessage ("LeftMethodDebug",
                                             "SILServiceImpl/registerScomps"));
    }
    
    /**
     * Links a service component to a system type in SIL_SCO_STY_JOIN. The system type is found by
     * name and SIL_TYPES key. A join row with the component key and system type key is saved only
     * when no such row exists, or when the first one found has an empty component key, so repeated
     * registration does not add a second link for a pair already found.
     */
    private void insertEntryIntoJoinTable(String sysTypeName,
            long objectKey, String typesKey) throws SILRegistrationException {
    	logger.debug(LoggerMessages.getMessage(
                "EnteredMethodDebug",
                "SILServiceImpl/insertEntryIntoJoinTable"));			
        // Keys are held as strings in the filter maps, so objectKey 42 becomes "42".
        Long servicecomponenetkeylong = new Long(objectKey);
        String servicecomponentkey = servicecomponenetkeylong.toString();
    	try{
    		Map systemtypetable = new HashMap();
        	systemtypetable.put("SIL_SYSTEM_TYPE_NAME",sysTypeName );
        	systemtypetable.put("SIL_TYPES_KEY",typesKey );
        	
        	// The system type must exist under that name and category. next() on an empty result
        	// throws NoSuchElementException, which this method does not catch.
        	LookupResultSet resultforsystemtypeidm = DatabaseOperations.findObjectsFromDB("SIL_SYSTEM_TYPE",systemtypetable);
        	
        	List recordsystemtypeidm = resultforsystemtypeidm.getRecords();
        	Iterator itsystemtypekeyidm = recordsystemtypeidm.iterator();
    		Map firstRecordforidm = (Map) itsystemtypekeyidm.next();
    			
    		 String sysTypeKey = (String) firstRecordforidm.get("SIL_SYSTEM_TYPE_KEY");
			
    		 Map filterforJoin = new HashMap();
    		 filterforJoin.put("SIL_SERVICE_COMP_KEY",servicecomponentkey);
    		 filterforJoin.put("SIL_SYSTEM_TYPE_KEY", sysTypeKey); 
    		
			LookupResultSet scompSystypeJoinResult = DatabaseOperations.findObjectsFromDB("SIL_SCO_STY_JOIN", filterforJoin);
			List recordsJoin = scompSystypeJoinResult.getRecords();
			
			if(recordsJoin!=null && recordsJoin.size()>0){
				
				Iterator itJoin = recordsJoin.iterator();
				Map firstRecordJoin = (Map) itJoin.next();
				String scompSysTypeJoinKey = (String) firstRecordJoin.get("SIL_SERVICE_COMP_KEY");
				if(scompSysTypeJoinKey.length()==0)
					DatabaseOperations.saveObjectToDB(filterforJoin,	"SIL_SCO_STY_JOIN", null, false);
			}else{
				
				// No link exists yet for the pair, so a new join row is saved with the same two
				// keys used for the lookup.
				DatabaseOperations.saveObjectToDB(filterforJoin, "SIL_SCO_STY_JOIN", null, false);
			}
    	}catch (SILDBException e) {
    		logger.error(LoggerMessages.getMessage(
					"ErrorMethodDebug",
		                "SILServiceImpl/insertEntryIntoJoinTable", e.getMessage()), e);
	
			logger.error ("Failure in register Join ");
			throw (new SILRegistrationException(e.getMessage(),
					e));
    	}
       
        logger.debug(LoggerMessages.getMessage(
                "LeftMethodDebug",
                "SILServiceImpl/insertEntryIntoJoinTable"));			
    	}
    
    /**
     * Follows a system type name through three tables. SIL_SYSTEM_TYPE gives its key,
     * SIL_SCO_STY_JOIN gives the components linked to it, and SIL_SERVICE_COMP gives each
     * component's SIL_TYPES key, which is compared with typesKey. Database failures become
     * SILInfrastructureException. The name must exist in SIL_SYSTEM_TYPE, and every linked
     * component key must have a SIL_SERVICE_COMP row, because next() is called on each result
     * without a check.
     */
    private void checkForDuplicate(String sysTypeName,String typesKey) throws SILInfrastructureException, SILRegistrationException{
    	
    	logger.debug(LoggerMessages.getMessage(
                "EnteredMethodDebug",
                "SILServiceImpl/checkForDuplicate"));
    	try{
    	Map filterfordupl = new HashMap();
    	filterfordupl.put("SIL_SYSTEM_TYPE_NAME",sysTypeName );
    	
    	// Unlike insertEntryIntoJoinTable, this lookup uses the name alone, so the first system
    	// type with that name in any category is the one followed.
    	LookupResultSet systemTypeResult = DatabaseOperations.findObjectsFromDB("SIL_SYSTEM_TYPE",filterfordupl);
    	List recordsForDup=systemTypeResult.getRecords();
    	Iterator itfordup = recordsForDup.iterator();
		Map firstrecfordup = (Map) itfordup.next();
			
		 String systemtypefordupKeyKey = (String) firstrecfordup.get("SIL_SYSTEM_TYPE_KEY");
		 
		 if(systemtypefordupKeyKey.length()>0){
			 
			 Map filterforduplJoinTable = new HashMap();
			 filterforduplJoinTable.put("SIL_SYSTEM_TYPE_KEY",systemtypefordupKeyKey );
			
			 LookupResultSet systemTypeResultfromJoinTable = DatabaseOperations.findObjectsFromDB("SIL_SCO_STY_JOIN",filterforduplJoinTable);
			 if(systemTypeResultfromJoinTable.getRecords() != null ){
			 List recordsForDupJoinTable=systemTypeResultfromJoinTable.getRecords();
				for (Iterator itfordupjoinTable = recordsForDupJoinTable.iterator(); itfordupjoinTable.hasNext();) {
					Map recfordupjointable = (Map) itfordupjoinTable.next();
					String servkeydup  = (String) recfordupjointable.get("SIL_SERVICE_COMP_KEY");
					// Join rows with an empty component key are skipped.
					if(servkeydup.length()>0){
					Map sertablerowMap = new HashMap();
					sertablerowMap.put("SIL_SERVICE_COMP_KEY",servkeydup );
						LookupResultSet servicecomptableTable = DatabaseOperations.findObjectsFromDB("SIL_SERVICE_COMP",sertablerowMap);
						List recordsForSerCompTable=servicecomptableTable.getRecords();
						Iterator itforservCompTable = recordsForSerCompTable.iterator();
						Map firstrecforserComp = (Map) itforservCompTable.next();
						String typeKey = (String) firstrecforserComp.get("SIL_TYPES_KEY");

						// a matching type key is not treated as an error
						if(typeKey.equals(typesKey)){
						}
					}
				}	
			 } 
		 }
    	}catch (SILDBException e) {
		logger.error(LoggerMessages.getMessage(
				"ErrorMethodDebug",
				"SILServiceImpl/checkForDuplicate", e.getMessage()), e);

		
		throw (new SILInfrastructureException(e.getMessage()));


	}
    	
    	logger.debug(LoggerMessages.getMessage(
                "LeftMethodDebug",
                "SILServiceImpl/checkForDuplicate"));
    	
    }

	/**
	 * Registers or updates a system instance under systemTypeId and stores its connection
	 * parameters in SIL_PARAMETERS. The SIL_SYSTEM row is matched on type key and instance name.
	 * The parameter names declared in the registration XML are then compared with the keys of
	 * connectionParams, and finally each entry of connectionParams is saved or updated as one row.
	 * Returns the key from the SIL_SYSTEM save. DOM, registration and database failures all become
	 * SILRegistrationException.
	 */
	public long registerSystemContext(long systemTypeId,
			String systemInstanceName, Map connectionParams)
			throws SILRegistrationException {
		
		logger.debug(LoggerMessages.getMessage(
				"EnteredMethodDebug",
				"SILServiceImpl/registerSystemContext"));
		long objectKey = 0;
		
		
		try{

		String systemKey = "";
		String Validation = "Failed";
		objectKey = 0;
		long objectKey1=0;
		String sysType = "";

		Map objectData = new HashMap();
		String systemTypeIdString = String.valueOf(systemTypeId);
		
		objectData.put("SIL_SYSTEM_TYPE_KEY", systemTypeIdString);
		objectData.put("SIL_SYSTEM_NAME", systemInstanceName);
        
		Map filterforupdate= new HashMap();
		filterforupdate.put("SIL_SYSTEM_TYPE_KEY", systemTypeIdString);
		filterforupdate.put("SIL_SYSTEM_NAME", systemInstanceName);
		
		LookupResultSet systemtypeResult = DatabaseOperations.findObjectsFromDB("SIL_SYSTEM", filterforupdate);
		List records1 = systemtypeResult.getRecords();
		
		// A system with the same type key and name is reused, with the first match's key as the
		// update filter; otherwise a new row is saved and its key returned. The parameter rows
		// below use this key, so this save comes first.
		if (records1!=null && records1.size()>0){
			Iterator it11 = records1.iterator();
			Map firstRecord1 = (Map) it11.next();
	        String system_Key = (String) firstRecord1.get("SIL_SYSTEM_KEY"); 
	        if(system_Key.length()>0){
	            Map objectFilterForUpdate = new HashMap();
	            objectFilterForUpdate.put("SIL_SYSTEM_KEY", system_Key);
	            objectKey = DatabaseOperations.saveObjectToDB(objectData, "SIL_SYSTEM", objectFilterForUpdate, true);
	        }
		}else{
			objectKey = DatabaseOperations.saveObjectToDB(objectData, "SIL_SYSTEM", null, false);
    	}
		 
		 //validation
	        
		 Map systemTypeObject = new HashMap();
		 systemTypeObject.put("SIL_SYSTEM_TYPE_KEY", systemTypeIdString);
		 Document doc = null;
		
		 try
	       {
	           // The parameter definitions are read from the same registration document that
	           // getServiceCompData and getSystemTypeData load.
	           doc = XMLOperations.getSoDXMLDoc ("http://xmlns.oracle.com/oim/sil/registration",  "SILRegistration");
	       }

	       catch (SILAPIException e)
	       {
	          logger.error(LoggerMessages.getMessage(
						"ErrorMethodDebug",
						"SILServiceImpl/registerSystemContext",e.getMessage()),e);
	          logger.error("Failure in calling SIL API");
	          throw (new SILRegistrationException(e.getMessage (), e));
	       }
	       
	       // Each map in the decomposer's list carries a parameter's "name", and only these names
	       // are kept for the comparison.
	       List parsedxml = SystemTypeXMLDecomposer.getparameters(doc);       
	       int numberofparameters = parsedxml.size();
	       
	       ArrayList paramsFromXml = new ArrayList();
	       
	       for (int i =0; i < numberofparameters ; i++){
	    	   Map parametersmap = (HashMap)parsedxml.get(i);
	    	   String name = (String)parametersmap.get("name"); 
	    	   paramsFromXml.add(i,name);   
	       }
	       
	         ArrayList paramprovided = new ArrayList();
	         // y is reset for every key, so each name is inserted at index 0 and the list ends up
	         // in reverse key order. The order does not matter, because the comparison below is a
	         // nested search.
	         Iterator iter = connectionParams.keySet().iterator();
	         while (iter.hasNext())
	         {
	            String nameFromMap = (String) iter.next();
	            int y = 0;    
	            paramprovided.add(y,nameFromMap);
	            y++;
	         }
	         ArrayList validatinarray = new ArrayList();
	         
	        if (!(paramsFromXml.size() == paramprovided.size())){		
	    	   Validation = "Failed";
		} 
	         	      
	    	else  {	
				for (int u = 0; u < paramsFromXml.size(); u++) {
					for (int t = 0; t < paramprovided.size(); t++) {
					if(paramsFromXml.get(u).equals(paramprovided.get(t))){
								validatinarray.add(u, "sucess");
							}
				}
			}
		}
	         
	         for(int q=0; q<validatinarray.size();q++){
	     		if (!(((String) validatinarray.get(q)).equals("sucess"))) 
	     			throw(new SILRegistrationException("Parameter validation failed during registration"));		
	         }
	        

		// The system key is turned into its decimal string because the parameter rows and filters
		// hold string values.
		Long syskey = new Long(objectKey);
		systemKey = syskey.toString();
	
		  // For each entry, a row with the same system key and parameter name is updated;
		  // otherwise a new row is saved.
		  Iterator iter1 = connectionParams.keySet().iterator();
          
          	while (iter1.hasNext()) 
          	{
				String name = (String) iter1.next();
				// Values must be Strings. Any other type makes this cast throw ClassCastException,
				// which none of the handlers below catch.
				String value1 = (String) connectionParams.get(name);
				Map objectData1 = new HashMap();
				objectData1.put("SIL_SYSTEM_KEY",systemKey );
				objectData1.put("SIL_PARAMETERS_NAME",name);
				objectData1.put("SIL_PARAMETERS_VALUE",value1);
				
				Map filterforupdate1= new HashMap();
				filterforupdate1.put("SIL_SYSTEM_KEY", systemKey);
				filterforupdate1.put("SIL_PARAMETERS_NAME", name);
				
				
				LookupResultSet parameterkeyResult = DatabaseOperations.findObjectsFromDB("SIL_PARAMETERS", filterforupdate1);
				List records11 = parameterkeyResult.getRecords();
				
				if (records11!=null && records11.size()>0){
					Iterator it111 = records11.iterator();
					Map firstRecord11 = (Map) it111.next();
				    String parametersKey = (String) firstRecord11.get("SIL_PARAMETERS_KEY"); 
				    if(parametersKey.length()!=0){
				        Map objectData11 = new HashMap();
				        objectData11.put("SIL_PARAMETERS_KEY", parametersKey);
				        objectKey1 = DatabaseOperations.saveObjectToDB(objectData1, "SIL_PARAMETERS", objectData11,true);
				    }
				}else{
					objectKey1 = DatabaseOperations.saveObjectToDB(objectData1, "SIL_PARAMETERS", null, false);
				}
				
			
			}
          }catch (DOMException e) {
		 			
				logger.error(LoggerMessages.getMessage(
						"ErrorMethodDebug",
						"SILServiceImpl/registerSystemContext", e.getMessage()), e);

				logger.error ("Failure in registerSystemContext ");

				// Each handler logs and wraps. A SILRegistrationException is wrapped in a new one
				// with the original as cause.
				throw (new SILRegistrationException(e.getMessage(),
						e));

			} 
          catch (SILRegistrationException e) {
					 			
				logger.error(LoggerMessages.getMessage(
						"ErrorMethodDebug",
						"SILServiceImpl/registerSystemContext", e.getMessage()), e);

				logger.error ("Failure in registerSystemContext ");

				throw (new SILRegistrationException(e.getMessage(),
						e));

			} catch (SILDBException e) {
				 			
				logger.error(LoggerMessages.getMessage(
						"ErrorMethodDebug",
						"SILServiceImpl/registerSystemContext", e.getMessage()), e);

				logger.error ("Failure in registerSystemContext ");

				throw (new SILRegistrationException(e.getMessage(),
						e));

			}
          
          logger.debug(LoggerMessages.getMessage(
  				"LeftMethodDebug",
  				"SILServiceImpl/registerSystemContext"));
          return objectKey;

	    }
	    
	    
	/**
	 * Registers or updates a system type under the SIL_TYPES category typeName, for example "SoD
	 * Engine", and returns the key from getObjectKey. The row records the registration XML base
	 * tag and namespace together with the name. The lookup filter is category key plus system type
	 * name, so the same name under a different category is a separate row.
	 */
	public long registerSystemType(String typeName, String systemTypeName)
			throws SILRegistrationException {
		
		
		try{
			long sysTypeKey = 0;
			
			// An unknown category name makes getTypeKey throw NoSuchElementException, which is not
			// caught here.
			String typesKey = getTypeKey(typeName);
			
			Map objectData = new HashMap();
			objectData.put("SIL_SYSTEM_TYPE_NAME", systemTypeName);
			objectData.put("XML_BASE_TAG", "SILRegistration");
			objectData.put("XML_NAME_SPACE", "http://xmlns.oracle.com/oim/sil/registration");
			objectData.put("SIL_TYPES_KEY", typesKey);
			
			Map filterforupdate = new HashMap();
			filterforupdate.put("SIL_TYPES_KEY", typesKey);
			filterforupdate.put("SIL_SYSTEM_TYPE_NAME", systemTypeName);
			
			sysTypeKey = getObjectKey(objectData, filterforupdate);

			return sysTypeKey;
		} catch (SILRegistrationException e) {


			logger.error(LoggerMessages.getMessage(
					"ErrorMethodDebug",
					"SILServiceImpl/registerSystemContext", e.getMessage()), e);

			logger.error ("Failure in registerSystemType ");

			throw e;

		}
 
	    }
	    
        
	/**
	 * Saves a SIL_SYSTEM_TYPE row. When filterforupdate matches a row with a non-null key, that
	 * key becomes the update filter and objectData is saved over it; otherwise objectData is saved
	 * as a new row. Returns the key from saveObjectToDB. If the matched row's key is null, nothing
	 * is saved and 0 is returned. Database failures become SILRegistrationException with the cause
	 * kept.
	 */
	private long getObjectKey(Map objectData, Map filterforupdate) throws SILRegistrationException {
		logger.debug(LoggerMessages.getMessage(
				"EnteredMethodDebug",
				"SILServiceImpl/getObjectKey"));
		
		long objectKey = 0;
		
		try
		{
		     LookupResultSet systemtypeResult = DatabaseOperations.findObjectsFromDB("SIL_SYSTEM_TYPE", filterforupdate);
		      List records1 = systemtypeResult.getRecords();
		      
		      if (records1!=null && records1.size()>0){
		      	Iterator it11 = records1.iterator();
		      	Map firstRecord1 = (Map) it11.next();
		        String systemtypesKey = (String) firstRecord1.get("SIL_SYSTEM_TYPE_KEY");
		        if (systemtypesKey != null)
		        {
		            Map objectFilterForUpdate = new HashMap();
		            objectFilterForUpdate.put("SIL_SYSTEM_TYPE_KEY", systemtypesKey);
		            objectKey = DatabaseOperations.saveObjectToDB(objectData, "SIL_SYSTEM_TYPE", objectFilterForUpdate, true);
		        }
		      }else{
		      	objectKey = DatabaseOperations.saveObjectToDB(objectData, "SIL_SYSTEM_TYPE", null, false);
		      }
		
		}
		catch (SILDBException e)
		{
		
		logger.error(LoggerMessages.getMessage(
		"ErrorMethodDebug",
		"SILServiceImpl/getObjectKey",e.getMessage()),e);
		
		      throw (new SILRegistrationException (e.getMessage (), e));
		}
		
		logger.debug(LoggerMessages.getMessage(
		"LeftMethodDebug",
		"SILServiceImpl/getObjectKey"));
		
		return objectKey;
		}

	/**
	 * Returns the SIL_TYPES_KEY of the first SIL_TYPES row named typeName, such as "IdM System".
	 * With no such row, next() throws NoSuchElementException, which is not caught. Database
	 * failures become SILRegistrationException.
	 */
	private String getTypeKey(String typeName) throws SILRegistrationException {
		logger.debug(LoggerMessages.getMessage(
				"EnteredMethodDebug",
				"SILServiceImpl/getTypeKey"));
		
		String typesKey = null;
		
		Map filter = new HashMap();
		filter.put("SIL_TYPES_NAME",typeName );
		
		try
		{
		LookupResultSet typeResult = DatabaseOperations.findObjectsFromDB("SIL_TYPES", filter);
		List records = typeResult.getRecords();
		
		Iterator it1 = records.iterator();
		Map firstRecord = (Map) it1.next();
		typesKey = (String) firstRecord.get("SIL_TYPES_KEY");
		}
		catch (SILDBException e)
		{
		
		logger.error(LoggerMessages.getMessage(
		       "ErrorMethodDebug",
		         "SILServiceImpl/getTypeKey",e.getMessage()),e);
		
		      throw (new SILRegistrationException (e.getMessage (), e));
		}
		
		logger.debug(LoggerMessages.getMessage(
		"LeftMethodDebug",
		"SILServiceImpl/getTypeKey"));
		
		return typesKey;
		}


}
