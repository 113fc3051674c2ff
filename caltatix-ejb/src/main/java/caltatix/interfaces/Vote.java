/*
 * Remote EJB interface for votes. A named chooser casts kill or findkiller against a target name,
 * lists living people for a user as a raw ArrayList, and starts a game for a gamemaster.
 */
package caltatix.interfaces;

import java.rmi.RemoteException;
import java.util.ArrayList;

public interface Vote extends javax.ejb.EJBObject 
{
   public boolean kill(String chooser,String killerName)throws  RemoteException;
   public boolean findkiller(String chooser,String killerName)throws  RemoteException;
   public ArrayList allAlivePeople(String username)throws  RemoteException;
   public boolean init_game(String gamemaster)throws  RemoteException;
}
