/*
 * Session bean through which the web tier votes and reads game state; each method forwards to the
 * single database entity keyed "game". The remote reference is found lazily by whichever method
 * runs first and is cached in DataBaseBean for later calls. A RemoteException from a forwarded
 * call is printed, and the method returns false or null instead.
 */
package caltatix.ejb;

import java.rmi.RemoteException;
import java.util.ArrayList;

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

public class VoteBean implements SessionBean {
	
	/**
	 * Null until a lookup succeeds; whichever method runs first fills it, and the others reuse it.
	 */
	MyDatabase DataBaseBean;
	MyDatabaseHome databasehome;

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

	public VoteBean(){}


	/**
	 * Returns what the database's kill reports for the named victim, or false if the remote call
	 * fails.
	 */
	public boolean kill(String username, String victim_name)
	  {
	  
	  boolean kill_player=false;
	  // If this lookup fails, the field stays null, and the call below throws
	  // NullPointerException, which no catch here handles.
	  if (DataBaseBean == null)
			{
		  				try {
				
				Context ctx = new InitialContext();
				Object databaseHome = ctx.lookup("java:comp/env/ejb/MyDatabase");
				databasehome = (MyDatabaseHome)PortableRemoteObject.narrow(databaseHome,MyDatabaseHome.class);

				// Every bean and task uses this same primary key, so all of them act on one shared
				// game row.
				DataBaseBean = databasehome.findByPrimaryKey(new MyDatabasePK("game"));
		}
		catch(NamingException ne){
			System.out.println(ne.getMessage());
			}
		catch(FinderException e)
			{
				e.printStackTrace();
			}

		catch (java.rmi.RemoteException e) {
			e.printStackTrace();
		}

		}
	  try{
	  kill_player=DataBaseBean.kill(victim_name);
	  }
	  catch(RemoteException re){
	  	System.out.println(re.getMessage());
		}
	
	  return kill_player;
	  }

	/**
	 * Same lazy lookup as kill, then returns the database's findkiller verdict for the accused
	 * name, or false on a RemoteException.
	 */
	public boolean findkiller(String username, String killer_name){
	  	boolean kill_player=false;
                  if (DataBaseBean == null)
                                {
                                                                try {

                                Context ctx = new InitialContext();
                                Object databaseHome = ctx.lookup("java:comp/env/ejb/MyDatabase");
                                databasehome = (MyDatabaseHome)PortableRemoteObject.narrow(databaseHome,MyDatabaseHome.class);

                                DataBaseBean = databasehome.findByPrimaryKey(new MyDatabasePK("game"));
                }
                catch(NamingException ne){
                        System.out.println(ne.getMessage());
                        }
                catch(FinderException e)
                        {
                                e.printStackTrace();
                        }

                catch (java.rmi.RemoteException e) {
                        e.printStackTrace();
                }

                }

		  try{
			  kill_player=DataBaseBean.findkiller(killer_name);
			  }
			  catch(RemoteException re){
				System.out.println(re.getMessage());
				}

			  return kill_player;
	  
	  
	}

	/**
	 * Returns the database's listalive list, or null when the remote call fails, so callers must
	 * handle null.
	 */
	public ArrayList allAlivePeople(String username){ 
		ArrayList result=null; 
		if (DataBaseBean == null){
			try {
				Context ctx = new InitialContext();
				Object databaseHome = ctx.lookup("java:comp/env/ejb/MyDatabase");
				databasehome = (MyDatabaseHome)PortableRemoteObject.narrow(databaseHome,MyDatabaseHome.class);

				DataBaseBean = databasehome.findByPrimaryKey(new MyDatabasePK("game"));
		}
		catch(NamingException ne){
			System.out.println(ne.getMessage());
			}
		catch(FinderException e)
			{
				e.printStackTrace();
			}

		catch (java.rmi.RemoteException e) {
			e.printStackTrace();
		}

		}

		try{
			result=DataBaseBean.listalive();
		}
		catch (RemoteException re){
			re.printStackTrace();
			}
	  return result;
	}

	/**
	 * Asks the database to set up a new game and returns its success flag, or false if the remote
	 * call fails.
	 */
	public boolean init_game(String username) 
	  {
	  boolean result=false;
	  if (DataBaseBean == null)
			{
		  				try {
				
				Context ctx = new InitialContext();
				Object databaseHome = ctx.lookup("java:comp/env/ejb/MyDatabase");
				databasehome = (MyDatabaseHome)PortableRemoteObject.narrow(databaseHome,MyDatabaseHome.class);

				DataBaseBean = databasehome.findByPrimaryKey(new MyDatabasePK("game"));
		}
		catch(NamingException ne){
			System.out.println(ne.getMessage());
			}
		catch(FinderException e)
			{
				e.printStackTrace();
			}

		catch (java.rmi.RemoteException e) {
			e.printStackTrace();
		}

		}
	  try{
	  result=DataBaseBean.initialgame();
	  }
	  catch(RemoteException re){
	  	System.out.println(re.getMessage());
		}

	  return result;
	}

}
