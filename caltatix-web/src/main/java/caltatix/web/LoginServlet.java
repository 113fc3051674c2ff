/*
 * Handles the login form post, where "nextPage" selects either registration or login, both through
 * the Entry bean. A successful login stores the player's name in the session, and
 * InstantMessageServlet later compares that name with the one each form posts. Login returns a
 * number that is checked against MIN_PLAYERS. Below it, the player gets a chat form. At or above
 * it, the request posts a game-start system message, calls Vote.init_game, starts the timer bean
 * and adds a Vote button to the form. Every path closes the page in finally.
 */
package caltatix.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.ejb.EJBException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import caltatix.interfaces.Entry;
import caltatix.interfaces.EntryHome;
import caltatix.interfaces.MessageHandler;
import caltatix.interfaces.MessageHandlerHome;
import caltatix.interfaces.MyTimer;
import caltatix.interfaces.MyTimerHome;
import caltatix.interfaces.Vote;
import caltatix.interfaces.VoteHome;

public class LoginServlet extends HttpServlet
{
	/**
	 * Bean homes found once in init and used by every request.
	 */
	private EntryHome home;
	private MessageHandlerHome msghome;
	private VoteHome votehome;
	private MyTimerHome timehome;
	/**
	 * Must equal the session key and field name that InstantMessageServlet reads.
	 */
	private final String this_userName = "this_user";
	private final int MIN_PLAYERS = 3;
	
	/**
	 * Any failure in any of the four lookups becomes a ServletException, so the servlet does not
	 * serve requests.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException
	{
		try
		{
			// get an entry bean to test the uname / pword
			Context context = new InitialContext();
		
		  	Object result = context.lookup("java:/comp/env/ejb/Entry");
  
		  	//cast the result to the obj to a ref of same class type
  			home = (EntryHome) PortableRemoteObject.narrow(result, EntryHome.class); 
			
			// to record the system messages
			context = new InitialContext();
			result = context.lookup("java:/comp/env/ejb/MessageHandler");
			msghome = (MessageHandlerHome) PortableRemoteObject.narrow(result, MessageHandlerHome.class);
			
			// to tell if they can vote
			context = new InitialContext();
			result = context.lookup("java:/comp/env/ejb/Vote");
			votehome = (VoteHome) PortableRemoteObject.narrow(result, VoteHome.class);
			
			context = new InitialContext();
			result = context.lookup("java:/comp/env/ejb/MyTimer");
			timehome = (MyTimerHome) PortableRemoteObject.narrow(result, MyTimerHome.class);
		}
		catch (Exception e)
		{
			System.out.println("start here\n");
			e.printStackTrace();
			throw new ServletException("Lookup of java:/comp/env/ failed: "+e.getMessage());
		}
	}

  	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
  		throws ServletException, IOException
	{
      	resp.setContentType("text/html");
	  	PrintWriter out = resp.getWriter();
      
	  	out.println("<html><head><title>");
	  	out.println("Mafia Login Page");
	  	out.println("</title></head>");
	  	out.println("<body>");
	  	int in_game;
		 try
		 {
		 	// create an instance of the bean
		 	Entry bean = home.create();
		 
		 	// get the name and passwd
		 	String un_value = req.getParameter("username");
		 	String pw_value = req.getParameter("password");
		 	String request_type = req.getParameter("nextPage");
			String register = "Register";
			
			// Any value other than "Register" is treated as a login attempt.
			if (request_type.equals(register)) // register
			{
		 		// True means the name was accepted as new; false sends the user back to the login
		 		// link.
		 		if (bean.register(un_value, pw_value)) // caller CAN play
				{
					out.println("<p>You are now registered in the game - don't die ...</p>");
			 		out.println("<br>USERNAME: "+escapeHtml(un_value));
			 		out.println("<br>PASSWORD: "+escapeHtml(pw_value));
					out.println("<BR>");
					out.println("<BR><FORM ACTION=\"InstantMessage\" METHOD=\"POST\">");
					out.println("<INPUT TYPE=\"text\" NAME=\"msg_txt\">");
					out.println("<BR><INPUT TYPE=\"submit\" NAME=\"ReqType\" VALUE=\"Send Message\">&nbsp;"+
													"<INPUT TYPE=\"submit\" NAME=\"ReqType\" VALUE=\"Logout\">");
					// The hidden name lets the next post to InstantMessage identify the player.
					out.println("<BR><INPUT TYPE=\"hidden\" VALUE=\""+escapeHtml(un_value)+"\" NAME=\""+this_userName+"\">");
					out.println("<BR>");
					out.println("</FORM>");
				}
				else
				{
					out.println("<p>You are already registered in the game - you just nailed the last nail in your coffin trying again</p>");
					out.println("<br><a href=\"index.html\">Login And Play</a>");
				}
			}
			else // login
			{
		 		// A result above 0 means success, and the same number is compared with MIN_PLAYERS
		 		// below.
		 		in_game = bean.login(un_value, pw_value);
				boolean result;
				if (in_game > 0)
				{
			 		result = true;
					// getSession() creates the session when needed; InstantMessageServlet reads
					// this attribute without creating one.
					req.getSession().setAttribute(this_userName, un_value); // the player of this browser
				}
				else
				{
					result = false;
				}
				// The Entry bean is removed before any further output, whatever the result was.
				bean.remove(); // get rid of the EJB
		
				// Example: a login returning 2 gets only the chat form; a login returning 3 takes
				// the game-start branch.
				if (result && in_game < MIN_PLAYERS)
				{
			 		// login succeeded
					out.println("<HR>");

					out.println("<HR>");
					out.println("<BR><FORM ACTION=\"InstantMessage\" METHOD=\"POST\">");
					out.println("<INPUT TYPE=\"text\" NAME=\"msg_txt\">");
					out.println("<BR><INPUT TYPE=\"submit\" NAME=\"ReqType\" VALUE=\"Send Message\">&nbsp;<INPUT TYPE=\"submit\" NAME=\"ReqType\" VALUE=\"Logout\">");
					out.println("<BR><INPUT TYPE=\"hidden\" VALUE=\""+escapeHtml(un_value)+"\" NAME=\""+this_userName+"\">");
					out.println("<BR>");
					out.println("</FORM>");
					
				}
				else if (result && in_game >= MIN_PLAYERS) // this is the message to let everyone know the game has started
				{
					String system_msg = "<b><i>SYSTEM MESSAGE</i></b>: GAME START !!! YOU ARE NOW ABLE TO VOTE, PICK UP YOUR AXE AND CHOP<BR>";
					MessageHandler msgBean = msghome.create();
					// Channel 0 is the to-all channel that InstantMessageServlet also posts to.
					msgBean.setMessage(system_msg,0);
			 
					// get all the mafia set up (init_game)
					Vote votebean = votehome.create();
							
					votebean.init_game(un_value);
					
					// set off the timer to tell if we are able to chop people's heads off
					MyTimer timebean = timehome.create();
					// initial is called before get_murder on the same timer bean.
					timebean.initial();
					timebean.get_murder();
					
			 		out.println("<HR>");
			 
					out.println("<HR>");
					out.println("<BR><FORM ACTION=\"InstantMessage\" METHOD=\"POST\">");
					out.println("<INPUT TYPE=\"text\" NAME=\"msg_txt\">");
					out.println("<BR><INPUT TYPE=\"submit\" NAME=\"ReqType\" VALUE=\"Send Message\">&nbsp;<INPUT TYPE=\"submit\" NAME=\"ReqType\" VALUE=\"Logout\">");
			 		// The Vote button appears only in this branch, once the game has started.
			 		out.println("<INPUT TYPE=\"submit\" NAME=\"ReqType\" VALUE=\"Vote\">");
					out.println("<BR><INPUT TYPE=\"hidden\" VALUE=\""+escapeHtml(un_value)+"\" NAME=\""+this_userName+"\">");
					out.println("<BR>");
					out.println("</FORM>");
					
				}
				else
				{
					// Reached when login returned 0 or less.
					out.println("<p>");
			 		out.println("LOGIN FAILED!");
			 		out.println("</p>");
				}
			}
		 }
		 catch (EJBException ejbe)
		 {
		 	// Errors are written into the page as their message instead of being thrown, so the
		 	// user still gets a closed page.
		 	out.println(ejbe.getMessage());
		 }
		 catch (Exception e)
		 {
		 	out.println(e.getMessage());
		 }
		 finally
		 {
		 	out.println("</body></html>");
		 	out.close();
		}
  	}

	// escape user supplied text before writing it into the page
	private static String escapeHtml(String text)
	{
		// Null is passed through unchanged; other text has its five markup-sensitive characters
		// replaced with entities.
		if (text == null)
		{
			return null;
		}
		StringBuffer escaped = new StringBuffer(text.length());
		for (int k = 0; k < text.length(); k++)
		{
			char c = text.charAt(k);
			switch (c)
			{
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
