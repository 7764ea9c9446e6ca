/*
 * Declares operations to enable, disable or delete an object identified by its object class and
 * uid; each may throw ICFConnectorException, and enable and disable return a String.
 */
package oracle.iam.provisioning.api.internal;

import oracle.iam.provisioning.exception.ICFConnectorException;
import oracle.iam.provisioning.vo.ApplicationObjectclass;

public abstract interface ICFProvManager
{
  public abstract String enableObject(ApplicationObjectclass objectClass, String uid)
    throws ICFConnectorException;
  
  public abstract String disableObject(ApplicationObjectclass objectClass, String uid)
    throws ICFConnectorException;
  
  public abstract void deleteObject(ApplicationObjectclass objectClass, String uid)
    throws ICFConnectorException;
}
