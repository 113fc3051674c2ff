/*
 * Remote EJB interface for game and user operations backed by a JDBC database. It covers user
 * login, registration and logout by name, kill and findkiller actions, starting and ending a game,
 * and queries for living players, user counts and the killer and victim names.
 */
package caltatix.interfaces;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.ejb.EJBObject;

public interface MyDatabase extends EJBObject
{
	/**
	 * This is the only method here that also throws SQLException, so callers must handle both
	 * checked exceptions.
	 */
	public Connection connectDB() throws SQLException,RemoteException ;
	
	 public boolean logoutuser(String name)throws RemoteException;	
	
	
	
	 public boolean kill(String name)throws RemoteException;
	
	
	
	 public boolean findkiller(String name)throws RemoteException;
	
	
	
	 public boolean voteresult(int playerid)throws RemoteException;
	
	
	
	 public boolean refresh(String name, int id)throws RemoteException;
	
	
	
	 public int checkforalives()throws RemoteException;
	
	
	
	 public boolean finduser(String name)throws RemoteException;
	
	
	
	 public boolean loginuser(String name, String password)throws RemoteException; 
		
	
	
	 /**
	  * Returns a raw ArrayList, so callers must cast its elements themselves.
	  */
	 public ArrayList listalive()throws RemoteException;	
	
	
	 public boolean initialgame()throws RemoteException;	
	
	
	 public boolean ternimategame()throws RemoteException;
	
	
	
	 public boolean registeruser(String name, String pasword)throws RemoteException; 
	
	
	
	 public int countuser()throws RemoteException;

	
	 public String  getKiller()throws RemoteException; 

	
	
	 public String  getVictim()throws RemoteException; 
}
