/*
 * Closes a daytime round when its timer fires. It looks up the database bean keyed "game" and a
 * new message handler through JNDI, applies the round-0 vote and announces who died. It then asks
 * the database whether the game is decided, storing the results in the owning MyTimerBean. Every
 * exception is caught and printed, so run returns normally and the Timer goes on firing later
 * rounds.
 */
package caltatix.ejb;

import java.util.TimerTask;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import caltatix.interfaces.MessageHandler;
import caltatix.interfaces.MessageHandlerHome;
import caltatix.interfaces.MyDatabase;
import caltatix.interfaces.MyDatabaseHome;
import caltatix.interfaces.MyDatabasePK;

final class DaytimeKillTask extends TimerTask {
	final MyTimerBean timerBean;
	
	DaytimeKillTask(final MyTimerBean ejb){
		this.timerBean=ejb;
		}
	public void run(){
		try{
			MyDatabaseHome databasehome = null;
			MyDatabase database=null;
			Context ctx = new InitialContext();

			Object databaseHome = ctx.lookup("java:comp/env/ejb/MyDatabase");

			databasehome = (MyDatabaseHome)PortableRemoteObject.narrow(databaseHome,MyDatabaseHome.class);

				database = databasehome.findByPrimaryKey(new MyDatabasePK("game"));
			Object messagehandler_h = ctx.lookup("java:comp/env/ejb/MessageHandler");
			MessageHandlerHome messagehome = (MessageHandlerHome)PortableRemoteObject.narrow(messagehandler_h,MessageHandlerHome.class);
			MessageHandler message=messagehome.create();
			timerBean.is_killer = database.voteresult(0);
			String msg="<b><i>DAYTIME: "+database.getVictim()+" has been killed!!</i></b>";
			message.setMessage(msg,0);
			timerBean.gameover = database.checkforalives();
			// checkforalives codes: 1 posts a villagers' win, 0 a killers' win, and 2 leaves the
			// game running.
			if (timerBean.gameover == 1){
				message.setMessage("<B><I>GAME OVER!! VILLAGERS WIN!!!</I></B>", 0);
				}
			else if (timerBean.gameover == 0) {
				message.setMessage("<B><I>GAME OVER!! KILLERS WIN!!!</I></B>", 0);
				}
			if (timerBean.gameover != 2){
				// Cancelling the shared Timer also stops the nighttime task, so any code other
				// than 2 ends both rounds.
				timerBean.timer.cancel();
				}
			
			timerBean.day_night = 0;
			ctx.close();
			}
		catch (NamingException ne)
                {
                        System.out.println(ne.getMessage()); 
		}
		catch (java.rmi.RemoteException e)
		{
			System.out.println(e.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();}
		
	   }
	}
