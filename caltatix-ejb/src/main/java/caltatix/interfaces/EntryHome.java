/*
 * Remote home whose create method returns an Entry bean; COMP_NAME and JNDI_NAME give its lookup
 * names.
 */
package caltatix.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface EntryHome extends EJBHome
{
     String COMP_NAME = "java:comp/env/ejb/Entry";
     String JNDI_NAME = "ejb/Entry";
     Entry create() throws CreateException, RemoteException;
}
