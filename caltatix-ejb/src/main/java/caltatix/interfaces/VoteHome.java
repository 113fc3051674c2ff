/*
 * Remote home whose create method returns a Vote bean; the constants give its lookup names.
 */
package caltatix.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface VoteHome extends EJBHome
{
     String COMP_NAME = "java:comp/env/ejb/Vote";
     String JNDI_NAME = "ejb/Vote";
     Vote create() throws CreateException, RemoteException;
}
