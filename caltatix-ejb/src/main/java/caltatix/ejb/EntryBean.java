/*
 * Each public call looks up the MyDatabase home afresh through JNDI, finds the entity keyed "game"
 * and hands the work to it, so the bean keeps no state between calls and its container callbacks
 * are empty. Naming and finder failures come back as EJBException, while a RemoteException from
 * the entity passes straight through.
 */
package caltatix.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import caltatix.interfaces.MyDatabase;
import caltatix.interfaces.MyDatabaseHome;
import caltatix.interfaces.MyDatabasePK;

/*
   Registers, logs in and logs out the players through MyDatabase
*/
public class EntryBean implements SessionBean {

	public void setSessionContext(SessionContext ctx)
		throws EJBException, RemoteException {}

	public void ejbRemove()
			throws EJBException, RemoteException {}

	public void ejbActivate()
			throws EJBException, RemoteException {}

	public void ejbPassivate()
			throws EJBException, RemoteException {}

	public void ejbCreate()
			throws CreateException {}

	public EntryBean(){}

	/* the number of players logged in once this one is, or 0 when the login fails */
	public int login(String name, String password) throws RemoteException
	{
		// One lookup serves both the login and the count, so both calls go to the same entity
		// reference.
		MyDatabase database = database();
		if (database.loginuser(name, password))
			return database.countuser();
		return 0;
	}

	public boolean register(String name, String password) throws RemoteException
	{
		return database().registeruser(name, password);
	}

	public boolean logout(String name) throws RemoteException
	{
		return database().logoutuser(name);
	}

	private MyDatabase database() throws RemoteException
	{
		try {
			Context ctx = new InitialContext();
			// The name is resolved in the bean's java:comp/env environment, so the deployment must
			// map ejb/MyDatabase to the entity's home.
			Object databaseHome = ctx.lookup("java:comp/env/ejb/MyDatabase");
			// narrow, rather than a plain cast, lets the lookup result be a remote RMI-IIOP stub.
			MyDatabaseHome databasehome = (MyDatabaseHome)PortableRemoteObject.narrow(databaseHome,MyDatabaseHome.class);
			// Every caller shares the entity keyed "game"; a key with another name finds a
			// different entity.
			return databasehome.findByPrimaryKey(new MyDatabasePK("game"));
		}
		catch(NamingException ne){
			// The checked exceptions are wrapped in the unchecked EJBException so the method needs
			// to declare only RemoteException.
			throw new EJBException(ne);
			}
		catch(FinderException fe){
			throw new EJBException(fe);
			}
	}
}
