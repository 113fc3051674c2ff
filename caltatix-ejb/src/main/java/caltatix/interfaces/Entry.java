/*
 * Remote EJB interface that logs in or registers a user by name and password, and logs out by
 * name.
 */
package caltatix.interfaces;

import java.rmi.RemoteException;

public interface Entry extends javax.ejb.EJBObject 
{
          public int login(String name,String password) throws RemoteException;
          public boolean register(String name,String password) throws RemoteException;
          public boolean logout(String name) throws RemoteException; 
}
