/*
 * Local home for MyDatabaseLocal: create with or without a username, or find by MyDatabasePK, with
 * no RemoteException.
 */
package caltatix.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface MyDatabaseLocalHome extends EJBLocalHome{
	 String COMP_NAME="java:comp/env/ejb/MyDatabaseLocal";
	 /**
	  * Unlike the remote homes, this JNDI name has no ejb/ prefix.
	  */
	 String JNDI_NAME="MyDatabaseLocal";
	 MyDatabaseLocal create() throws CreateException;
	 MyDatabaseLocal create(String username) throws CreateException;
	 MyDatabaseLocal findByPrimaryKey(MyDatabasePK primKey) throws FinderException;
}
