package caltatix.ejb;

import java.io.Serializable;

/*
   Payload of the ObjectMessage that MessageHandlerBean sends and MyMessageBean reads:
   the text and the group it is for (0 to all, 1 to the killers)
*/
public class MyMessage implements Serializable
{
	private String msg;
	private int group;

	public MyMessage(String msg, int group)
	{
		this.msg = msg;
		this.group = group;
	}

	public String getMsg()
	{
		return msg;
	}

	public int getGroup()
	{
		return group;
	}
}
