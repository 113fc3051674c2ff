/*
 * Remote EJB interface with two void calls, initial and get_murder, and getDayNight, which returns
 * an int.
 */
package caltatix.interfaces;

import java.rmi.RemoteException;

public interface MyTimer extends javax.ejb.EJBObject 
{
          public void initial() throws RemoteException;
          public void get_murder() throws RemoteException;
          public int getDayNight() throws RemoteException;

}
