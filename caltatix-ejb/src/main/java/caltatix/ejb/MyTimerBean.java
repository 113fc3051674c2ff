/*
 * Session bean that keeps the game clock: one Timer runs the daytime and nighttime tasks, which
 * write each round's results back into its volatile fields for getDayNight and other readers.
 */
package caltatix.ejb;

import java.rmi.RemoteException;
import java.util.Timer;
import java.util.TimerTask;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class MyTimerBean implements SessionBean {

	private static final long delay = 400000;
	public volatile boolean is_killer;
	public volatile int day_night = 1;
	public volatile int gameover;
	public int id;

	public void setSessionContext(SessionContext ctx)
		throws EJBException, RemoteException {}
 
	public void ejbRemove() 
			throws EJBException, RemoteException {
		timer.cancel();
	}
 
	public void ejbActivate() 
			throws EJBException, RemoteException {}
 
	public void ejbPassivate() 
			throws EJBException, RemoteException {}
 
	public void ejbCreate() 
			throws CreateException {}
	TimerTask bekilled=new DaytimeKillTask(this);
	TimerTask killmurder=new NighttimeKillTask(this);
	// runs both rounds; the rounds cancel it when the game is over
	Timer timer = new Timer();

	public MyTimerBean(){}


	public void get_victim(){
	
		// Day rounds fire after 205 s and then every 400 s; nights start at 405 s, so each night
		// lands 200 s after a day. A TimerTask can be scheduled only once, so a second call throws
		// IllegalStateException.
		timer.scheduleAtFixedRate(bekilled, 205000,delay);
		}

	public void initial()
		{
		get_victim();
		}


	public void get_murder(){
		
		timer.scheduleAtFixedRate(killmurder,405000,delay);
		
		}

	public int getDayNight(){
	return day_night;
	}
}
