package caltatix.ejb;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import caltatix.interfaces.MessageHandler;
import caltatix.interfaces.MessageHandlerHome;

/*
   Message Bean listens to the JMS queue and Topic. 
   When it gets a message, it creates and calls MessageHandlerBean
*/
public class MyMessageBean implements MessageDrivenBean, MessageListener 
{

  /****** Mandatory methods *******/
	protected MessageDrivenContext ctx;

  public void setMessageDrivenContext (MessageDrivenContext ctx)  throws EJBException
  {
    this.ctx = ctx;
  }

  public void ejbCreate()
  {

  }
  
  public void ejbRemove() throws EJBException 
  {
  	System.out.println("ejbRemove()");
  }

  /* This is the method that will be called by the container when a new 
    Message arrives onto a queue/topic
  */
  
  public void onMessage(Message message)
  {
    	
  	String received_msg = null;
  	int group = -1;
  	
  	try 
  	{
  		if (message instanceof ObjectMessage)
  		{
  			MyMessage mymsg = ((MyMessage)((ObjectMessage)message).getObject());
  			
  			received_msg = mymsg.getMsg();
  			group = mymsg.getGroup();

  			
  			Context context = new InitialContext();
        Object ref = context.lookup ("java:/comp/env/ejb/MessageHandler");
        
        MessageHandlerHome messagehome = (MessageHandlerHome) PortableRemoteObject.narrow(ref, MessageHandlerHome.class);
        MessageHandler messagehandler = messagehome.create();
        messagehandler.setMessage(received_msg, group);
        context.close();
        
  		}
    }
    catch (NamingException e) 
    {
        System.out.println (e.getMessage());
    }
    catch (JMSException jmse) 
    {
    		jmse.printStackTrace();
    }
    catch (Exception e) 
    {
        e.printStackTrace();
    }
  	
  
  }

}
