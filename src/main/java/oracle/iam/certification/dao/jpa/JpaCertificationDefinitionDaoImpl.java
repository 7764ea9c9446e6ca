/*
 * Reads certification definitions from the CERT_DEFN table and writes them through named native
 * queries with positional parameters. Each row keeps a few plain columns (name, type, description,
 * creating user, timestamp) next to the whole definition serialized as XML bytes by JAXBProcessor.
 * Reads fetch IDCCertDefWrapper rows, and convert rebuilds a CertificationDefinition by
 * unmarshalling that XML and copying id, creator and create date from the row. List and count
 * queries are built by DaoUtils from a base SELECT, an optional sort clause and filter text from a
 * SearchCriteria, then paged with PaginationContext offsets. Every method works on the
 * EntityManager from BaseJpaDao, and inserts take their key from seqDao.
 */
package oracle.iam.certification.dao.jpa;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TemporalType;
import javax.xml.bind.JAXBException;

import oracle.iam.certification.dao.CertificationDefinitionDao;
import oracle.iam.certification.dao.XmlEncoding;
import oracle.iam.certification.domain.IDCCertDefWrapper;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.util.jaxb.JAXBProcessor;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.InvalidDataAccessApiUsageException;

/**
 * <code>JpaCertificationDefinitionDaoImpl</code> is the implementation of an Entity Manager Factory JPA DAO 
 * interface to the underlying database for all the CRUD operations to be performed on
 * CertificationDefinition and its XML.
 *
 */
public class JpaCertificationDefinitionDaoImpl extends BaseJpaDao implements CertificationDefinitionDao, XmlEncoding {

    /**
     * Receives the generated search SQL at fine level so the final query text can be inspected.
     */
    Logger logger = SuperLogger.getLogger();

    public JpaCertificationDefinitionDaoImpl() {
        super();

    }

    /**
     * Draws the id from the CERT_DEFN_SEQ sequence before inserting, so the same value is bound as
     * parameter 1 and returned to the caller without re-reading the row. Parameters 1 to 7 must
     * follow the positional order of the named query insertCertDef. The creator is the current OIM
     * user taken from ContextManager, and the timestamp is the current time.
     */
    @Override
    public Long insertDefinition(CertificationDefinition definition) throws DataAccessException, JAXBException,
            UnsupportedEncodingException {
        EntityManager em = getEntityManager();
        Long seq = seqDao.getNextSequenceId("CERT_DEFN_SEQ");
        Query q = em.createNamedQuery("insertCertDef");
        q.setParameter(1, seq);
        q.setParameter(2, definition.getCertificationName());
        q.setParameter(3, definition.getCertificationType());
        q.setParameter(4, ContextManager.getOIMUser());
        q.setParameter(5, new Date(), TemporalType.TIMESTAMP);
        q.setParameter(6, definition.getDescription());
        // Holds the whole definition serialized as XML bytes. If serialization fails, deflateXml
        // throws and no row is written.
        q.setParameter(7, deflateXml(definition));
        q.executeUpdate();
        return seq;
    }

    /**
     * Delegates to getCertDefWrapperByName, whose getSingleResult throws the standard JPA
     * exceptions when no row or more than one row matches, so a missing name never yields null
     * here.
     */
    @Override
    public CertificationDefinition getDefinitionByName(String certName) throws DataAccessException {
        IDCCertDefWrapper def = getCertDefWrapperByName(certName);
        return convert(def);
    }

    @Override
    public CertificationDefinition getDefinitionById(Long defId)
            throws DataAccessException {
        IDCCertDefWrapper def = getCertDefWrapperById(defId);
        return convert(def);
    }

    /**
     * Only rows whose CERT_TYPE equals certType are returned, sorted and paged when a context is
     * given; each row is converted in result order, and no match gives an empty list.
     */
    @Override
    public List<CertificationDefinition> getDefinitionsByType(
            Integer certType, PaginationContext context) {
        List<Object> objlist = getWrapperObjListByType(certType, context);
        List<CertificationDefinition> definitions = new ArrayList<CertificationDefinition>();
        IDCCertDefWrapper defWrapper;
        for (Object obj : objlist) {
            defWrapper = (IDCCertDefWrapper) obj;
            definitions.add(convert(defWrapper));
        }
        return definitions;
    }

    /**
     * Returns every definition with no filter, using only the sort and paging taken from the
     * context.
     */
    @Override
    @Deprecated
    public List<CertificationDefinition> findAllDefinitions(PaginationContext context) {
        List<Object> objlist = getAllWrappersObjList(context);
        List<CertificationDefinition> definitions = new ArrayList<CertificationDefinition>();
        IDCCertDefWrapper defWrapper;
        for (Object obj : objlist) {
            defWrapper = (IDCCertDefWrapper) obj;
            definitions.add(convert(defWrapper));
        }
        return definitions;
    }

    /**
     * Same conversion loop as the other finders, but the rows are filtered by the SearchCriteria
     * through getAllWrappersObjList(sc, context).
     */
    @Override
    public List<CertificationDefinition> findAllDefinitions(SearchCriteria sc, PaginationContext context)
            throws DataAccessException {
        List<Object> objlist = getAllWrappersObjList(sc, context);
        List<CertificationDefinition> definitions = new ArrayList<CertificationDefinition>();
        IDCCertDefWrapper defWrapper;
        for (Object obj : objlist) {
            defWrapper = (IDCCertDefWrapper) obj;
            definitions.add(convert(defWrapper));
        }
        return definitions;
    }

    /**
     * Rows are matched by certification name (parameter 6), not by id, so this method cannot
     * rename a definition. A JAXB failure is wrapped in Spring's unchecked
     * InvalidDataAccessApiUsageException because the method only declares DataAccessException; the
     * update then never runs.
     */
    @Override
    public void updateDefinition(CertificationDefinition definition)
            throws DataAccessException {
        EntityManager em = getEntityManager();
        Query q = em.createNamedQuery("updateCertDef");
        q.setParameter(1,definition.getCertificationType());
        q.setParameter(2,ContextManager.getOIMUser());
        q.setParameter(3,new Date(), TemporalType.TIMESTAMP);
        q.setParameter(4,definition.getDescription());
        try {
            q.setParameter(5,deflateXml(definition));
        } catch (JAXBException e) {
            throw new InvalidDataAccessApiUsageException(e.getMessage(), e);
        }
        q.setParameter(6,definition.getCertificationName());
        q.executeUpdate();

    }

    /**
     * The row count from executeUpdate is discarded, so deleting a name that does not exist
     * completes without error.
     */
    @Override
    public void deleteDefinitionByName(String certName) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query q = em.createNamedQuery("deleteCertDefByName");
        q.setParameter(1, certName);
        q.executeUpdate();
    }

    @Override
    public void deleteDefinitionById(Long defId)
            throws DataAccessException {
        EntityManager em = getEntityManager();
        Query q = em.createNamedQuery("deleteCertDefById");
        q.setParameter(1, defId);
        q.executeUpdate();

    }

    /**
     * DaoUtils.setQueryHints must be applied before execution; getSingleResult throws when zero or
     * several rows match the name.
     */
    @Override
    public IDCCertDefWrapper getCertDefWrapperByName(String certName) {
        IDCCertDefWrapper def = null;
        EntityManager em = getEntityManager();
        Query q = em.createNamedQuery("getCertDefByName");
        q.setParameter(1, certName);
        DaoUtils.setQueryHints(q);
        def = (IDCCertDefWrapper) q.getSingleResult();
        return def;
    }

    @Override
    public IDCCertDefWrapper getCertDefWrapperById(Long defId) {
        IDCCertDefWrapper def = null;
        EntityManager em = getEntityManager();
        Query q = em.createNamedQuery("getCertDefById");
        q.setParameter(1, defId);
        DaoUtils.setQueryHints(q);
        def = (IDCCertDefWrapper) q.getSingleResult();
        return def;
    }

    /**
     * Passes a null context, so no sort is applied and no paging limits the result: all rows of
     * the type come back as raw wrappers.
     */
    @Override
    public List<IDCCertDefWrapper> getCertDefWrappersByType(Integer certType) {
        List<Object> objlist = getWrapperObjListByType(certType, null);
        List<IDCCertDefWrapper> wrappers = new ArrayList<IDCCertDefWrapper>();
        for (Object obj : objlist) {
            wrappers.add((IDCCertDefWrapper) obj);
        }
        return wrappers;
    }

    /**
     * Uses the unfiltered helper with a null context, returning every row unsorted and unpaged.
     */
    @Override
    public List<IDCCertDefWrapper> findAllCertDefWrappers() {
        List<Object> objlist = getAllWrappersObjList(null);
        List<IDCCertDefWrapper> wrappers = new ArrayList<IDCCertDefWrapper>();
        for (Object obj : objlist) {
            wrappers.add((IDCCertDefWrapper) obj);
        }
        return wrappers;
    }

    /**
     * Builds the count in two passes that share resolvedQueryMap, which collects the bind values
     * later handed to getNativeQuery. The second pass translates the SearchCriteria into filter
     * text through CERT_DEF_FILTER_PARAM_MAP_NEW and appends it after the WHERE clause.
     */
    @Override
    public Long getCertDefinitionCount(SearchCriteria sc) {
        Map<String, Object> preDefinedMap = new HashMap<String, Object>();
        Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
        List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
        Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
        String queryString = "SELECT COUNT(*) FROM CERT_DEFN";
        queryString = DaoUtils.getQueryString(queryString, preDefinedMap,
                preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap,
                null, null);
       
        // The constant true condition keeps the SQL valid when the filter text is empty and gives
        // any appended condition something to follow.
        queryString = queryString + " WHERE 1=1 ";
        // Entries left by the first pass are cleared so they are not resolved a second time in the
        // filter pass.
        preDefinedMap.clear();
        preDefinedResolveMap.clear();
        String catalogFilterStr = DaoUtils.getQueryString(" ", preDefinedMap,
                preDefinedResolveMap, sc,
                DaoQueries.CERT_DEF_FILTER_PARAM_MAP_NEW, resolvedQueryMap,
                null, null);
        queryString = queryString + catalogFilterStr;

        logger.fine("Search certification Query for Certification Definition page is:  " + queryString);
        Query q = DaoUtils.getNativeQuery(getEntityManager(), queryString,
                resolvedQueryMap, null, 0, null, null);
        Long result = null;
        List<Object> objlist = q.getResultList();
        // DaoUtils reduces the one-row, one-column COUNT result to a Long.
        result = DaoUtils.getLongFromResultList(objlist);
        return result;
    }

    /*********************************************************** HELPER METHODS */

    private byte[] deflateXml(CertificationDefinition certDef) throws JAXBException {
        byte[] b = null;
        try {
            b = JAXBProcessor.getBytes(certDef);
        } catch (JAXBException e) {
            throw e;
        }
        return b;
    }

    /**
     * Decodes the stored bytes as UTF-8 and unmarshals them. Any exception is printed and
     * swallowed, in which case null is returned.
     */
    private CertificationDefinition inflateXml(byte[] bytes) {
        CertificationDefinition certDef = null;
        Object o = null;
        try {
            String xml = new String(bytes, "UTF-8");
            o = JAXBProcessor.getObject(xml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (CertificationDefinition) o;
    }

    /**
     * The certType value is the single predefined parameter and fills the lone "?" placeholder.
     * Sort attribute and order travel in the params map and are resolved through
     * CERT_DEF_SORT_PARAM_MAP; the "IDCCertDefWrapper" mapping makes each result row a wrapper
     * object.
     */
    private List<Object> getWrapperObjListByType(Integer certType,
            PaginationContext context) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (context != null) {
            params.put("sortAttribute", context.getSortAttribute());
            params.put("sortOrder", context.getSortOrder());
        }
        Object[] predefinedParams = new Object[1];
        predefinedParams[0] = certType;
        Map<String, QueryParam> paramResolverMap = new HashMap<String, QueryParam>();
        String queryString = "SELECT CERT_DEFN.* FROM CERT_DEFN";
        queryString = queryString + " WHERE CERT_TYPE = ?";
        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                queryString, predefinedParams, params, paramResolverMap,
                DaoQueries.CERT_DEF_SORT_PARAM_MAP, "IDCCertDefWrapper", null);
        DaoUtils.setQueryHints(query);
        // Paging is applied after the query is prepared: for example, rowsToSkip 20 and
        // rowsToFetch 10 return rows 21 through 30 of the sorted result.
        if (context != null) {
            query.setFirstResult(context.getRowsToSkip());
            query.setMaxResults(context.getRowsToFetch());
        }
        logger.fine("Search certification Query for certification Definition page is: " + queryString);
        List<Object> objlist = query.getResultList();
        return objlist;
    }

    @Deprecated
    private List<Object> getAllWrappersObjList(PaginationContext context) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (context != null) {
            params.put("sortAttribute", context.getSortAttribute());
            params.put("sortOrder", context.getSortOrder());
        }
        Object[] predefinedParams = new Object[1];
        Map<String, QueryParam> paramResolverMap = new HashMap<String, QueryParam>();
        String queryString = "SELECT CERT_DEFN.* FROM CERT_DEFN";
        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),
                queryString, predefinedParams, params, paramResolverMap,
                DaoQueries.CERT_DEF_SORT_PARAM_MAP, "IDCCertDefWrapper", null);
        DaoUtils.setQueryHints(query);
        if (context != null) {
            query.setFirstResult(context.getRowsToSkip());
            query.setMaxResults(context.getRowsToFetch());
        }

        List<Object> objlist = query.getResultList();
        return objlist;
    }

    /**
     * Builds an inner SELECT, appending a sort clause only when a context with a non-null sort
     * attribute is given, then wraps it in an outer select that carries the SearchCriteria filter.
     * Both passes add bind values to the shared resolvedQueryMap, which getNativeQuery binds in
     * the order collected.
     */
    private List<Object> getAllWrappersObjList(SearchCriteria sc,
            PaginationContext context) {
        Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
        Map<String, Object> preDefinedMap = new HashMap<String, Object>();
        Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
        List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
        String queryString = "SELECT CERT_DEFN.* FROM CERT_DEFN";
        queryString = DaoUtils.getQueryString(queryString, preDefinedMap,
                preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap,
                null, null);
        
        // A fresh map is filled from CERT_DEF_SORT_PARAM_MAP_NEW, so DaoUtils works on this copy
        // rather than on the shared constant.
        Map<String, QueryParam> sortResolveMap = new HashMap <String,QueryParam>();
        if (context != null && ((context.getSortAttribute() != null))) {
            sortResolveMap.putAll(DaoQueries.CERT_DEF_SORT_PARAM_MAP_NEW);
            String sortClause = DaoUtils.getSortClause(context.getSortAttribute(),
                    context.getSortOrder(), sortResolveMap);
            queryString = queryString + sortClause;
        }
        // The filter is applied to the outer select over the inner, already sorted row set, and
        // the constant true condition lets the filter text be appended directly.
        queryString = "select * from ( " + queryString + " ) WHERE 1=1 ";
        preDefinedMap.clear();
        preDefinedResolveMap.clear();
        String catalogFilterStr = DaoUtils.getQueryString(" ", preDefinedMap,
                preDefinedResolveMap, sc,
                DaoQueries.CERT_DEF_FILTER_PARAM_MAP_NEW, resolvedQueryMap,
                null, null);
        queryString = queryString + catalogFilterStr;

        logger.fine("Search certification Query for Certification Definition page is:  " + queryString);


        Query q = DaoUtils.getNativeQuery(getEntityManager(), queryString,
                resolvedQueryMap, null, 0, "IDCCertDefWrapper", null);
        DaoUtils.setQueryHints(q);
        // Paging is applied to the outer query, so the offsets count rows after both filtering and
        // sorting.
        if (context != null) {
            q.setFirstResult(context.getRowsToSkip());
            q.setMaxResults(context.getRowsToFetch());
        }
        
        
        List<Object> objlist = q.getResultList();

        return objlist;
    }

    /**
     * Rewrites a criteria tree recursively: nested criteria are converted and recombined with the
     * original operator. A string second argument that ends with "_" and has exactly one
     * underscore gains another, so "AB_" becomes "AB__". Other strings such as "A_B_" turn the
     * node into null, and any other second argument returns the node unchanged.
     */
    private SearchCriteria convertSearchCriteria(SearchCriteria filter) {
        SearchCriteria result = null;
        Object arg1 = filter.getFirstArgument();
        Object arg2 = filter.getSecondArgument();
        if (arg1 instanceof SearchCriteria) {
            arg1 = convertSearchCriteria((SearchCriteria) arg1);
        }
        if (arg2 instanceof SearchCriteria) {
            arg2 = convertSearchCriteria((SearchCriteria) arg2);
            result = new SearchCriteria(arg1, arg2, filter.getOperator());
        } else if (arg2 instanceof String) {
            if (arg2.toString().endsWith("_") && onlyOnce(arg2.toString())) {
                result = new SearchCriteria(arg1, arg2.toString().concat("_"),
                        filter.getOperator());
            } else {
                result = null;
            }
        } else {
            result = filter;
        }
        return result;
    }

    /**
     * Counts underscore characters and is true only for exactly one: "a_" is true, while "a__" and
     * "" are false.
     */
    private boolean onlyOnce(String str) {
        int count = 0;
        char[] cs = str.toCharArray();
        for (char c : cs) {
            Character charV = new Character(c);
            if (charV.charValue() == '_') {
                count++;
            }
        }
        if (count == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The definition's content comes from the stored XML, while id, creator and create date are
     * taken from the row columns and replace whatever the XML carried.
     */
    private CertificationDefinition convert(IDCCertDefWrapper def) {
        CertificationDefinition d = inflateXml(def.getCertDefXml());
        d.setCreateUser(def.getCreateUser());
        d.setId(def.getDefId());
        d.setCreateDate(def.getCreateDate());
        return d;
    }
    
   
    

}
