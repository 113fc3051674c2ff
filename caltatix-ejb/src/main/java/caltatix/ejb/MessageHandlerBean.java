/*
 * Keeps the latest text for all players and for the killers in static fields, and sends texts as
 * ObjectMessages wrapping MyMessage, to a JMS queue through sendMessage or to a topic through
 * broadcast. The stored texts change only through setMessage. A sent text therefore reaches the
 * getters only once it has been delivered back through setMessage, which is why callers poll for
 * it. Each send opens its own JMS connection and closes it before returning.
 */
package caltatix.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/*
   Holds the latest text to all players and to the killers, shared by every instance,
   and sends texts through the JMS queue and topic that MyMessageBean listens to
*/
public class MessageHandlerBean implements SessionBean {

	/**
	 * These codes match the group values carried in MyMessage.
	 */
	private static final int MSG_TO_ALL = 0;
	private static final int MSG_TO_KILLERS = 1;
	/**
	 * The fields are static so that every pooled instance, and so every client, reads the same
	 * last value.
	 */
	private static String msgToAll;
	private static String msgToKiller;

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

	public MessageHandlerBean(){}

	public void setMessage(String message, int identity)
	{
		// Any identity other than 0 or 1 is ignored, leaving both texts unchanged.
		if (identity == MSG_TO_ALL)
			msgToAll = message;
		else if (identity == MSG_TO_KILLERS)
			msgToKiller = message;
	}

	public String getMsgToAll()
	{
		return msgToAll;
	}

	public String getMsgToKiller()
	{
		return msgToKiller;
	}

	public boolean sendMessage(String message, int identity)
	{
		send("java:comp/env/jms/MessageQueue", message, identity);
		// Returns true whenever send returns; a failure surfaces as an EJBException instead of a
		// false result.
		return true;
	}

	public void broadcast(String message, int identity)
	{
		send("java:comp/env/jms/MessageTopic", message, identity);
	}

	private void send(String destinationName, String message, int identity)
	{
		Connection connection = null;
		try
		{
			Context ctx = new InitialContext();
			// The connection factory and the destination are resolved on each call from the bean's
			// environment.
			ConnectionFactory factory = (ConnectionFactory)ctx.lookup("java:comp/env/jms/ConnectionFactory");
			Destination destination = (Destination)ctx.lookup(destinationName);
			connection = factory.createConnection();
			// The session is non-transacted with auto-acknowledge. Closing the connection in the
			// finally block also closes this session and its producer.
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			session.createProducer(destination).send(session.createObjectMessage(new MyMessage(message, identity)));
		}
		catch (NamingException ne)
		{
			throw new EJBException(ne);
		}
		catch (JMSException jmse)
		{
			throw new EJBException(jmse);
		}
		finally
		{
			try
			{
				// connection stays null when a lookup or createConnection failed, so only an
				// opened connection is closed. A close failure is printed rather than thrown, so
				// it does not replace an exception already on its way out.
				if (connection != null)
					connection.close();
			}
			catch (JMSException jmse)
			{
				System.out.println(jmse.getMessage());
			}
		}
	}
}
