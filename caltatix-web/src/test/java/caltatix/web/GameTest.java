package caltatix.web;

import static caltatix.web.Server.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/* A whole game through the deployed war with its real rounds: the day round 205 s after the third
   login, the night round 405 s after it, and no round once the game is over. Runs first (surefire's
   alphabetical order), on a server where no game has started yet. */
public class GameTest
{
	@Test
	public void votesAndRoundsKillUntilTheVillagersWin() throws Exception
	{
		int connections = openConnections();
		List<String> players = Arrays.asList(newName("a"), newName("b"), newName("c"));
		for (String name : players)
			register(name);
		login(players.get(0));
		login(players.get(1));
		long start = System.currentTimeMillis();
		String page = login(players.get(2));
		try
		{
			assertTrue(page, page.contains("VALUE=\"Vote\""));
			List<String> killers = column("SELECT username FROM users WHERE killer = 'Y'");
			assertEquals(1, killers.size());
			String killer = killers.get(0);
			List<String> villagers = new ArrayList<String>(players);
			villagers.remove(killer);
			assertEquals(new HashSet<String>(villagers), new HashSet<String>(column("SELECT username FROM TO_KILL")));
			assertEquals(new HashSet<String>(players), new HashSet<String>(column("SELECT username FROM WHO_KILLS")));
			String victim = villagers.get(0);
			String survivor = villagers.get(1);
			assertTrue(send(killer, "Send Message", "msg_txt", "hi").contains("GAME START"));

			// day: votes go to TO_KILL, and the day round kills the most-voted villager
			assertTrue(send(killer, "VoteKill", "victims_rdo", victim).contains(killer + " VOTES TO KILL " + victim));
			send(survivor, "VoteKill", "victims_rdo", victim);
			assertEquals(Arrays.asList("2"), column("SELECT votes FROM TO_KILL WHERE username = ?", victim));
			awaitDeath(victim, start + 205000);
			assertTrue(send(killer, "Send Message", "msg_txt", "hi").contains("DAYTIME: " + victim + " has been killed!!"));
			assertTrue(send(victim, "Send Message", "msg_txt", "hi").contains("YOU ARE ALREADY DEAD"));

			// night: votes go to WHO_KILLS, and the night round kills the killer: the villagers win
			assertTrue(send(survivor, "VoteKill", "victims_rdo", killer).contains(survivor + " VOTED FOR " + killer));
			assertEquals(Arrays.asList("1"), column("SELECT votes FROM WHO_KILLS WHERE username = ?", killer));
			awaitDeath(killer, start + 405000);
			assertTrue(send(survivor, "Send Message", "msg_txt", "hi").contains("GAME OVER!! VILLAGERS WIN!!!"));
			// the votes and rounds have closed every database connection they opened
			assertEquals(connections, openConnections());

			// the next day round, due 605 s after the start, kills no one: the game is over
			Thread.sleep(start + 620000 - System.currentTimeMillis());
			assertEquals(Arrays.asList("N"), column("SELECT isdead FROM users WHERE username = ?", survivor));
		}
		finally
		{
			for (String name : players)
				send(name, "Logout");
		}
	}

	/* waits for the round due at the given time to mark the player dead, then for it to end */
	private static void awaitDeath(String name, long due) throws Exception
	{
		while (!column("SELECT isdead FROM users WHERE username = ?", name).contains("Y"))
		{
			assertTrue(name + " is still alive", System.currentTimeMillis() < due + 60000);
			Thread.sleep(2000);
		}
		assertTrue("the round came early", System.currentTimeMillis() > due - 5000);
		Thread.sleep(3000);
	}
}
