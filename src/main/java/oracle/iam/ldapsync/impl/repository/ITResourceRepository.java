/*
 * Adapts the platform repository interface to a pooled LDAP connection service keyed by an IT
 * resource name. initialize must run first: it stores the parameters and creates the map that
 * links each handed-out directory context to its pooled connection. getConnection borrows a
 * connection and returns only its context, and returnConnection uses that context to find and
 * release the connection. Schema operations do nothing here, and the providers read the stored
 * parameters for their own database lookups.
 */
package oracle.iam.ldapsync.impl.repository;

import com.oracle.oim.gcp.exceptions.ConnectionServiceException;
import com.oracle.oim.gcp.pool.ConnectionService;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;

import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.SchemaRetrieveException;
import oracle.iam.platform.entitymgr.SchemaUpdateException;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.Schema;
import oracle.iam.platform.entitymgr.vo.SchemaModification;

public class ITResourceRepository implements Repository {

  private HashMap<String, Object> repositoryParameters;
  private String itResName;
  /**
   * Maps each context handed out by getConnection to its pooled connection; a Hashtable, so each
   * access is synchronized.
   */
  private Hashtable<Object, Object> LdapConnMap;

  public ITResourceRepository() {

  }

  /**
   * The method initializes the physical repository.
   *
   * @param attributes
   */
  public void initialize(HashMap<String, Object> attributes) {
    this.repositoryParameters = attributes;
    itResName = (String) attributes.get("Directory Server Name");
    // Until this runs the map is null, so getConnection fails with a ConnectivityException.
    LdapConnMap = new Hashtable<Object, Object>();
  }


  /**
   * This method obtains a connection from the pool.
   */
  @Override
  public Object getConnection() throws ConnectivityException {

    try {

      ConnectionService service = new ConnectionService();
      // A new service instance is created per call; the pool must return an LDAPConnection for
      // this resource name.
      LDAPConnection ldapConn = (LDAPConnection) service.getConnection(itResName);

      // Callers only see the context, so it becomes the key used later to release the connection.
      LdapConnMap.put(ldapConn.getContext(), ldapConn);

      return ldapConn.getContext();


    } catch (Exception ex) {
      throw new ConnectivityException(ex);
    }
  }

  /**
   * This method returns a connections back to the pool.
   */
  @Override
  public void returnConnection(Object connection, boolean flag) throws ConnectivityException {

    try {
      ConnectionService service = new ConnectionService();

      LDAPConnection ldapConn = (LDAPConnection) (LdapConnMap.get(connection));
      // A context that was never handed out or was already returned is only logged as a warning.
      if (ldapConn != null) {
        InitialLdapContext iLdapCtx = (InitialLdapContext) ldapConn.getContext();
        // Clears request controls so the next borrower does not inherit controls set by this one.
        iLdapCtx.setRequestControls(null);
        service.releaseConnection(ldapConn);
        // Remove connection
        LdapConnMap.remove(connection);
        __.LOGGER.logp(Level.FINE, this.getClass().getName(), "returnConnection",
                       "Connection removed " + LdapConnMap.size() + " entries left");

      } else {
        __.LOGGER.logp(Level.WARNING, this.getClass().getName(),
                       "returnConnection", "IAM-3010200", Integer.valueOf(LdapConnMap.size()));
      }

    } catch (NamingException ne) {
      throw new ConnectivityException(ne);
    } catch (ConnectionServiceException e) {
      throw new ConnectivityException(e);
    }
  }


  /**
   * This getter returns a list of the entity types
   * defined in the physical repository.
   */
  public java.util.List<String> getEntityTypes() throws SchemaRetrieveException,
                                                        UnsupportedOperationException {

    return null;
  }


  @Override
  public Schema getSchema(String entityType) throws NoSuchEntityException, SchemaRetrieveException,
                                                    UnsupportedOperationException {

    return null;
  }

  @Override
  public void updateSchema(String entityType, SchemaOperation op, List<SchemaModification> changes) throws NoSuchEntityException,
                                                                                                           SchemaUpdateException,
                                                                                                           UnsupportedOperationException {

  }


  /**
   * Returns the map passed to initialize, not a copy.
   */
  public HashMap<String, Object> getRepositoryParameters() {
    return repositoryParameters;
  }


}
