/*
 * Remote home for the MyDatabase bean: create one with no argument or with a username, or find one
 * by a MyDatabasePK key.
 */
package caltatix.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface MyDatabaseHome extends EJBHome
{
     String COMP_NAME = "java:comp/env/ejb/MyDatabase";
     String JNDI_NAME = "ejb/MyDatabase";
     /**
      * Fails with FinderException when no bean matches the given key.
      */
     MyDatabase findByPrimaryKey(MyDatabasePK primarykey) throws FinderException, RemoteException;
     
     MyDatabase create() throws CreateException, RemoteException;

     MyDatabase create(String username) throws CreateException, RemoteException;
}
