/*
 * Acts as a remote EJB client: lookup builds a JNDI context with OpenEJB's remote factory, aimed
 * at the tomee/ejb endpoint on the same host as the war, and then calls the homes and beans
 * directly. The tests check the JNDI bindings, that texts sent through the JMS queue and topic
 * come back in MessageHandler's stored texts, and the game operations of MyDatabase and Vote.
 * Those operations run against rows inserted with Server.update and are checked with
 * Server.column. Most tests that change the game reset it with ternimategame, inside a finally
 * block.
 */
package caltatix.web;

import static caltatix.web.Server.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Test;

import caltatix.interfaces.EntryHome;
import caltatix.interfaces.MessageHandler;
import caltatix.interfaces.MessageHandlerHome;
import caltatix.interfaces.MyDatabase;
import caltatix.interfaces.MyDatabaseHome;
import caltatix.interfaces.MyDatabasePK;
import caltatix.interfaces.MyTimerHome;
import caltatix.interfaces.Vote;
import caltatix.interfaces.VoteHome;

/* A remote client of the deployed beans, through TomEE's remote EJB calls */
public class RemoteTest
{
	private static Object lookup(String name) throws Exception
	{
		Properties properties = new Properties();
		properties.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.RemoteInitialContextFactory");
		properties.put(Context.PROVIDER_URL, URL.replace("caltatix/", "tomee/ejb"));
		return new InitialContext(properties).lookup(name);
	}

	@Test
	public void homesAreBoundUnderTheirJndiNames() throws Exception
	{
		assertTrue(lookup(EntryHome.JNDI_NAME) instanceof EntryHome);
		assertTrue(lookup(MessageHandlerHome.JNDI_NAME) instanceof MessageHandlerHome);
		assertTrue(lookup(VoteHome.JNDI_NAME) instanceof VoteHome);
		assertTrue(lookup(MyTimerHome.JNDI_NAME) instanceof MyTimerHome);
		assertTrue(lookup(MyDatabaseHome.JNDI_NAME) instanceof MyDatabaseHome);
	}

	@Test
	public void sendMessageGoesThroughTheQueueToTheKillers() throws Exception
	{
		MessageHandler handler = ((MessageHandlerHome)lookup(MessageHandlerHome.JNDI_NAME)).create();
		String text = newName("to the killers ");
		// Delivery through the queue is asynchronous, so the loop polls up to 50 times, 200 ms
		// apart (about 10 s), before the final assert.
		assertTrue(handler.sendMessage(text, 1));
		for (int i = 0; i < 50 && !text.equals(handler.getMsgToKiller()); i++)
			Thread.sleep(200);
		assertEquals(text, handler.getMsgToKiller());
	}

	@Test
	public void broadcastGoesThroughTheTopicToAll() throws Exception
	{
		MessageHandler handler = ((MessageHandlerHome)lookup(MessageHandlerHome.JNDI_NAME)).create();
		String text = newName("to all ");
		// Group 0 through the topic should come back as the text to all.
		handler.broadcast(text, 0);
		for (int i = 0; i < 50 && !text.equals(handler.getMsgToAll()); i++)
			Thread.sleep(200);
		assertEquals(text, handler.getMsgToAll());
	}

	@Test
	public void ternimategameClearsTheGame() throws Exception
	{
		String killer = newName("killer");
		String villager = newName("villager");
		// The rows are written straight into the tables to stage a game in progress: a living
		// killer, a dead villager, and one vote for each of them.
		update("INSERT INTO users (username, password, killer, isdead) VALUES (?, 'pw', 'Y', 'N')", killer);
		update("INSERT INTO users (username, password, killer, isdead) VALUES (?, 'pw', 'N', 'Y')", villager);
		update("INSERT INTO TO_KILL (username, votes) VALUES (?, 1)", villager);
		update("INSERT INTO WHO_KILLS (username, votes) VALUES (?, 1)", killer);
		MyDatabase database = ((MyDatabaseHome)lookup(MyDatabaseHome.JNDI_NAME)).findByPrimaryKey(new MyDatabasePK("game"));
		// After this call, both vote tables must be empty.
		assertTrue(database.ternimategame());
		assertEquals(Collections.emptyList(), column("SELECT username FROM TO_KILL"));
		assertEquals(Collections.emptyList(), column("SELECT username FROM WHO_KILLS"));
		// killer then isdead, of the killer and then of the villager: both play the next game
		assertEquals(Arrays.asList("NN", "NN"), column("SELECT CONCAT(killer, isdead) FROM users WHERE username IN (?, ?) ORDER BY username", killer, villager));
	}

	@Test
	public void voteresultKillsTheMostVotedAndTellsTheKiller() throws Exception
	{
		String killer = newName("killer");
		String villager = newName("villager");
		String other = newName("other");
		MyDatabase database = ((MyDatabaseHome)lookup(MyDatabaseHome.JNDI_NAME)).findByPrimaryKey(new MyDatabasePK("game"));
		// Clearing any earlier game leaves WHO_KILLS with only the three rows inserted below. The
		// killer gets 2 votes and the others 1 each, so the killer is the one most voted.
		database.ternimategame();
		update("INSERT INTO users (username, password, killer) VALUES (?, 'pw', 'Y')", killer);
		for (String name : Arrays.asList(killer, villager, other))
			update("INSERT INTO WHO_KILLS (username, votes) VALUES (?, ?)", name, name.equals(killer) ? 2 : 1);
		try
		{
			// the night list: the most-voted dies, and the answer tells whether that was the killer
			assertTrue(database.voteresult(1));
			assertEquals(Arrays.asList("Y"), column("SELECT isdead FROM users WHERE username = ?", killer));
			// Three rows went in and two come back, each at 0, so the dead killer's row is removed
			// and the others are reset rather than deleted.
			assertEquals(Arrays.asList("0", "0"), column("SELECT votes FROM WHO_KILLS"));
		}
		finally
		{
			// Placed in the finally block so that a failed assert still clears the game for the
			// tests that follow.
			database.ternimategame();
		}
	}

	@Test
	public void keysOfOtherNamesFindOtherEntities() throws Exception
	{
		MyDatabaseHome home = (MyDatabaseHome)lookup(MyDatabaseHome.JNDI_NAME);
		MyDatabase game = home.findByPrimaryKey(new MyDatabasePK("game"));
		// Two finds with the same key give identical references, while a different key name gives
		// another entity.
		assertTrue(game.isIdentical(home.findByPrimaryKey(new MyDatabasePK("game"))));
		assertFalse(game.isIdentical(home.findByPrimaryKey(new MyDatabasePK("other"))));
	}

	@Test
	public void initGameStartsAGameAfterAnotherCall() throws Exception
	{
		String player = newName("player");
		// logged_in is set to Y so that this player takes part when Vote starts a game.
		update("INSERT INTO users (username, password, logged_in) VALUES (?, 'pw', 'Y')", player);
		MyDatabase database = ((MyDatabaseHome)lookup(MyDatabaseHome.JNDI_NAME)).findByPrimaryKey(new MyDatabasePK("game"));
		database.ternimategame();
		try
		{
			Vote vote = ((VoteHome)lookup(VoteHome.JNDI_NAME)).create();
			// allAlivePeople is called before init_game; with this single logged-in player, the
			// game it starts makes that player the only killer.
			vote.allAlivePeople(player);
			assertTrue(vote.init_game(player));
			assertEquals(Arrays.asList(player), column("SELECT username FROM users WHERE killer = 'Y'"));
		}
		finally
		{
			// The player is logged out and the game cleared, so neither counts in later tests.
			update("UPDATE users SET logged_in = 'N' WHERE username = ?", player);
			database.ternimategame();
		}
	}
}
