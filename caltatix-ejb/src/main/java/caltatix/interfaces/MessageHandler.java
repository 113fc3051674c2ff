/*
 * Remote EJB interface for text messages tagged with an int identity: set, send or broadcast one,
 * and fetch the strings meant for all players or for the killer.
 */
package caltatix.interfaces;

import java.rmi.RemoteException;

public interface MessageHandler extends javax.ejb.EJBObject 
{
   public void setMessage(String message,int identity)throws  RemoteException;
   public String getMsgToAll()throws RemoteException;
   public String getMsgToKiller()throws RemoteException;
   public boolean sendMessage(String message,int identity)throws RemoteException;
   public void broadcast(String message,int identity)throws RemoteException;
}
