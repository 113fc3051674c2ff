/*
 * Serves the in-game page of a chat and voting game, where every POST names its action in
 * "ReqType". A logout goes through the Entry bean. Any other action first checks two things: the
 * caller must be in the Vote bean's list of living people, and the posted name must match the
 * player stored in the session at login. "Vote" draws a radio ballot of living people. "VoteKill"
 * records a vote through findkiller or kill, chosen by MyTimer.getDayNight. Anything else posts
 * chat text. Vote notices and chat lines are added to one transcript kept by MessageHandler and
 * cut back near MAX_OUT_LENGTH, and the page is redrawn with it.
 */
package caltatix.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import caltatix.interfaces.Entry;
import caltatix.interfaces.EntryHome;
import caltatix.interfaces.MessageHandler;
import caltatix.interfaces.MessageHandlerHome;
import caltatix.interfaces.MyTimer;
import caltatix.interfaces.MyTimerHome;
import caltatix.interfaces.Vote;
import caltatix.interfaces.VoteHome;

public class InstantMessageServlet extends HttpServlet
{
	/**
	 * Bean homes found once in init and shared by all requests; each request creates its own beans
	 * from them.
	 */
	private MessageHandlerHome msgHome;
	private EntryHome home;
	private VoteHome voteHome;
	private Context context;
	private MyTimerHome timeHome;
	/**
	 * Channel codes passed to MessageHandler.setMessage; this servlet posts on channel 0.
	 */
	private final int MSG_TO_ALL = 0;
	private final int MSG_TO_KILLERS = 1;
	/**
	 * Size in characters above which the oldest part of the transcript is dropped.
	 */
	private final int MAX_OUT_LENGTH = 1024;
	/**
	 * Field names and button values must match between the forms written here and the checks in
	 * doPost, because the pressed button's VALUE comes back as ReqType.
	 */
	private final String msgTextBox  = "msg_txt";
	private final String sendMsgBtn = "Send Message";
	/**
	 * The same string names both the hidden form field and the session attribute that LoginServlet
	 * sets at login.
	 */
	public final String this_userName = "this_user";
	private final String listOfPeople = "victims_rdo";
	private final String submitVote = "VoteKill";
	
	  /**
	   * Each lookup uses a new InitialContext; if any of the four names fails, init throws
	   * ServletException and the servlet does not serve requests.
	   */
	  public void init(ServletConfig config) 
             throws ServletException 
      {
		try
		{
			context = new InitialContext();
			Object objref = context.lookup("java:/comp/env/ejb/MessageHandler");
			msgHome = (MessageHandlerHome)PortableRemoteObject.narrow(objref,MessageHandlerHome.class);
			
			context = new InitialContext();
			objref = context.lookup("java:/comp/env/ejb/Entry");
			home = (EntryHome)PortableRemoteObject.narrow(objref,EntryHome.class);
			
			context = new InitialContext();
			objref = context.lookup("java:/comp/env/ejb/Vote");
			voteHome = (VoteHome)PortableRemoteObject.narrow(objref,VoteHome.class);
			
			// get access to the timer service for voting
			context = new InitialContext();
			objref = context.lookup("java:/comp/env/ejb/MyTimer");
			timeHome = (MyTimerHome)PortableRemoteObject.narrow(objref,MyTimerHome.class);
			
		}
		catch (NamingException ne)
		{
			ne.printStackTrace();
			throw new ServletException("Lookup of java:/comp/env/ failed: "+ne.getMessage());
		}
	}

	/**
	 * The inherited handler answers GET with an error, so every action must arrive by POST.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		super.doGet(req, resp);
	}

	protected void doPost(HttpServletRequest req,HttpServletResponse resp)
  		throws ServletException, IOException
	{
		resp.setContentType("text/html");
		PrintWriter out = resp.getWriter();
		
		String request_type = req.getParameter("ReqType");
		
		String logout = "Logout";
		String vote = "Vote";
		
		out.println("<HTML>");
		out.println("<BODY>");
		
				// Logout is handled before the alive check, so a dead player can still leave. The
				// bean is only called when the posted name matches the session player, but the
				// goodbye page is shown either way.
				if (request_type.equals(logout))
				{
					try
					{
						Entry bean = home.create();	
						if (req.getParameter(this_userName).equals(loggedInPlayer(req)))
							bean.logout(req.getParameter(this_userName));		
						out.println("<BR>You are logged out, you coward ...");
						out.println("</BODY></HTML>");
						out.close();
						return;
					}
					catch (javax.ejb.CreateException e)
					{
						System.out.println("start here\n");
						e.printStackTrace();
						throw new ServletException("Lookup of java:/comp/env/ failed: "+e.getMessage());
					}
				}
				
				
				int j;
				int victim_count;
				ArrayList theList;
				String myName = req.getParameter(this_userName);
				
				// first check to make sure this person is alive, and the one who logged in on this browser
				try
				{
					Vote voteBean = voteHome.create();
					theList = voteBean.allAlivePeople(this_userName);
					
					victim_count = theList.size();
					
					boolean is_dead = true;
										
					// Looks for an exact name match in the living list; a name not found counts as
					// dead.
					for (j = 0; victim_count > j; j++)
					{
						if (myName.equals(theList.get(j)))
						{
							is_dead = false;
							break;
						}
					}
					
					// Example: the session holds "ann" but the form posts "bob", so the request is
					// rejected even if bob is alive. A request with no session also fails, because
					// loggedInPlayer returns null.
					if (is_dead || !myName.equals(loggedInPlayer(req)))
					{
						out.println("<BR>YOU ARE ALREADY DEAD, NOW GET OUT!");
						out.close();
						return;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any failure in the Vote bean ends the request with ServletException, after
					// the opening HTML has already been written.
					throw new ServletException();
				}
				int i;
				String msg;
				// The ballot's radio values are living names; submitting it sends ReqType
				// "VoteKill" with the chosen name in victims_rdo.
				if (request_type.equals(vote))
				{
					resp.setContentType("text/html");
					out.println("<HTML>");
					out.println("<BODY>");
					
					
					out.println("<BR><H3>VOTE FOR THE PERSON YOU THINK HAS <B>BLOOD ON HIS/HER HAND</B></H3>");
					out.println("<BR><FORM ACTION=\"InstantMessage\" METHOD=\"POST\">");
					
					System.out.println("victim_count="+victim_count);
					
					for (i = 0; victim_count > i; i++)
					{
						// Each name is escaped in both the attribute and the label, so quotes or
						// angle brackets cannot break the markup.
						out.println("<BR><INPUT TYPE=\"radio\" NAME=\""+listOfPeople+"\" VALUE=\""+escapeHtml((String)theList.get(i))+"\">"+escapeHtml((String)theList.get(i)));
					}
					
					out.println("<BR><INPUT TYPE=\"submit\" NAME=\"ReqType\" VALUE=\""+submitVote+"\">");
					out.println("<INPUT TYPE=\"hidden\" NAME=\""+this_userName+"\" VALUE=\""+escapeHtml(req.getParameter(this_userName))+"\">");
					
					out.println("</FORM>");
					
					out.println("</BODY>");
					out.println("</HTML>");
					
					out.close();
					
					return;
				}
				
				
				MyTimer watch;
				try
				{
					// A failure here stops every action below, chat messages included, even though
					// only the vote branch reads the timer.
					watch = timeHome.create();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					out.close();
					throw new ServletException();
				}
				
				try
				{
					if (request_type.equals(submitVote))
					{
						Vote thisVote = voteHome.create();
						boolean counted;
						
						// A result of 0 records the vote with findkiller, and any other value
						// records it with kill; the wording of the notice changes to match.
						if (watch.getDayNight() == 0)
						{
							msg = "<i>VOTE MESSAGE</i>: "+
										escapeHtml(req.getParameter(this_userName)) +" VOTED FOR "+
										escapeHtml(req.getParameter(listOfPeople)) +"<BR>";
							
							counted = thisVote.findkiller(req.getParameter(this_userName), req.getParameter(listOfPeople));
						}
						else
						{
							msg = "<i>VOTE MESSAGE</i>: "+
										escapeHtml(req.getParameter(this_userName)) +" VOTES TO KILL "+
										escapeHtml(req.getParameter(listOfPeople)) +"<BR>";
							
							counted = thisVote.kill(req.getParameter(this_userName), req.getParameter(listOfPeople));
						}
						
						// When the bean reports the vote as not counted, the notice is replaced,
						// so the transcript never shows a vote that was not recorded.
						if (!counted)
							msg = "<i>VOTE MESSAGE</i>: THE VOTE OF "+escapeHtml(req.getParameter(this_userName))+" WAS NOT COUNTED<BR>";
					}
					else
					{
						// With no msg_txt parameter, escapeHtml returns null, and the
						// concatenation below then shows the text "null".
						msg = escapeHtml(req.getParameter(msgTextBox));
						msg = "<i>"+escapeHtml(req.getParameter(this_userName)) + "</i> :" + msg+"<BR>";
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					throw new ServletException();
				}
			
				out.println("<HR>");
				try
				{
					//get the MessageHandler of this servlet's message conversation
					MessageHandler msgBean = msgHome.create();
				
					// The transcript is shared by all players through MessageHandler and is null
					// before the first message.
					String prevMsg = msgBean.getMsgToAll();
					String out_message;
					if (prevMsg == null)
					{
						prevMsg = "";
						out_message = msg;
					}
					else
					{
						out_message = prevMsg + msg;
				
						if (out_message.length() > MAX_OUT_LENGTH)
						{
							 // move the message "pointer" along so we don't go out of memory
							out_message = out_message.substring(msg.length(),out_message.length());
						}
					}
					msgBean.setMessage(out_message,MSG_TO_ALL);
					// The page shows the untrimmed text: the earlier transcript followed by the
					// new line.
					out.println(prevMsg);
					out.println(msg);
				
					out.println("<HR>");
					out.println("<BR><BR>");
					out.println("<FORM ACTION=\"InstantMessage\" METHOD=\"POST\">");
					out.println("<INPUT TYPE=\"text\" NAME=\""+msgTextBox+"\" >");
					out.println("<BR><INPUT TYPE=\"submit\" NAME=\"ReqType\" VALUE=\""+sendMsgBtn+"\">");


					out.println("<INPUT TYPE=\"submit\" NAME=\"ReqType\" VALUE=\""+logout+"\">");
					// The hidden name is sent back with the next post so the player can be
					// identified again.
					out.println("<INPUT TYPE=\"hidden\" NAME=\""+this_userName+"\" VALUE=\""+escapeHtml(req.getParameter(this_userName))+"\">");
					
					out.println("<INPUT TYPE=\"submit\" NAME=\"ReqType\" VALUE=\""+vote+"\">");
	
					out.println("<BR>");
					out.println("</FORM>");
					out.println("</BODY>");
					out.println("</HTML>");
				
					msg = "";
				}
				catch (RemoteException re)
				{
					re.printStackTrace();
					out.println("<BR>YOUR MESSAGE WAS NOT SENT, GO BACK AND TRY AGAIN");
				}
				catch (CreateException ce)
				{
					ce.printStackTrace();
					out.println("<BR>YOUR MESSAGE WAS NOT SENT, GO BACK AND TRY AGAIN");
				}
				catch (EJBException ele)
				{
					ele.printStackTrace();
					out.println("<BR>YOUR MESSAGE WAS NOT SENT, GO BACK AND TRY AGAIN");
				}
				finally
				{
					out.close();
				}
				}

	// the player who logged in on this browser, or null; opens no session, as sessions here never expire
	private Object loggedInPlayer(HttpServletRequest req)
	{
		HttpSession session = req.getSession(false);
		return session == null ? null : session.getAttribute(this_userName);
	}

	// escape user supplied text before writing it into the page
	private static String escapeHtml(String text)
	{
		// Null is passed through, so callers that concatenate the result print "null".
		if (text == null)
		{
			return null;
		}
		StringBuffer escaped = new StringBuffer(text.length());
		for (int k = 0; k < text.length(); k++)
		{
			char c = text.charAt(k);
			// Example: <b> becomes &lt;b&gt;, and other characters are copied unchanged.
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
