/*
 * Drives the deployed web app over HTTP as the browsers of separate players through the Server
 * helpers, and checks both the returned pages and the users table over JDBC. Each test makes fresh
 * names with newName so that it does not clash with rows left by earlier runs. Tests that log
 * players in log them out again, so those players do not count as logged in during later tests.
 */
package caltatix.web;

import static caltatix.web.Server.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/* Register, log in, chat, vote page and log out through the deployed war; at most two players are
   logged in at once, so no game starts */
public class PlayerTest
{
	@Test
	public void loginPagePostsToLoginServlet() throws Exception
	{
		String page = get("index.html");
		// The form's field names must match the ones that Server.register and Server.login post.
		assertTrue(page, page.contains("action=\"LoginServlet\""));
		assertTrue(page, page.contains("name=\"username\"") && page.contains("name=\"password\""));
		assertTrue(page, page.contains("value=\"Login\"") && page.contains("value=\"Register\""));
	}

	@Test
	public void registerRefusesTheSameNameTwice() throws Exception
	{
		String name = newName("reg");
		assertTrue(register(name).contains("You are now registered"));
		// The count is taken after the first registration, so the refused second one must leave no
		// extra database connection open.
		int connections = openConnections();
		assertTrue(register(name).contains("You are already registered"));
		assertEquals(connections, openConnections());
		assertEquals(Arrays.asList("N"), column("SELECT logged_in FROM users WHERE username = ?", name));
	}

	@Test
	public void loginNeedsTheRightPassword() throws Exception
	{
		String name = newName("login");
		register(name);
		// post is called directly because login always sends the password "pw".
		assertTrue(post("LoginServlet", "username", name, "password", "bad", "nextPage", "Login").contains("LOGIN FAILED!"));
		String page = login(name);
		assertFalse(page, page.contains("LOGIN FAILED!"));
		// A successful page carries the player's name in a this_user field, the field that
		// Server.send posts back.
		assertTrue(page, page.contains("VALUE=\"" + name + "\" NAME=\"this_user\""));
		assertEquals(Arrays.asList("Y"), column("SELECT logged_in FROM users WHERE username = ?", name));
		// A second login while the player is still logged in is refused as well.
		assertTrue(login(name).contains("LOGIN FAILED!"));
		send(name, "Logout");
	}

	@Test
	public void chatShowsTheLog() throws Exception
	{
		String name = newName("chat");
		register(name);
		login(name);
		send(name, "Send Message", "msg_txt", "first <words>");
		String page = send(name, "Send Message", "msg_txt", "second");
		// The log escapes angle brackets as HTML entities and prefixes each line with the sender's
		// name in italics.
		assertTrue(page, page.contains("<i>" + name + "</i> :first &lt;words&gt;<BR>"));
		assertTrue(page, page.contains("<i>" + name + "</i> :second<BR>"));
		send(name, "Logout");
	}

	@Test
	public void votePageListsTheLivingPlayers() throws Exception
	{
		String first = newName("vote");
		String second = newName("vote");
		String away = newName("vote");
		register(first);
		register(second);
		register(away);
		login(first);
		login(second);
		String page = send(first, "Vote");
		assertTrue(page, page.contains("VALUE=\"" + first + "\">" + first));
		assertTrue(page, page.contains("VALUE=\"" + second + "\">" + second));
		// away is registered but never logged in, so it must not be offered as a target.
		assertFalse(page, page.contains(away));
		assertTrue(page, page.contains("VALUE=\"VoteKill\""));
		send(first, "Logout");
		send(second, "Logout");
	}

	@Test
	public void logoutLetsThePlayerLogInAgain() throws Exception
	{
		String name = newName("out");
		register(name);
		login(name);
		assertTrue(send(name, "Logout").contains("You are logged out"));
		assertEquals(Collections.singletonList("N"), column("SELECT logged_in FROM users WHERE username = ?", name));
		// Logout sets logged_in back to N, and that is what lets the same password log in again.
		assertFalse(login(name).contains("LOGIN FAILED!"));
		send(name, "Logout");
	}

	@Test
	public void playerWhoIsNotLoggedInIsDead() throws Exception
	{
		String name = newName("ghost");
		register(name);
		// The player is registered but never logged in, and the chat answers as it does for a dead
		// player.
		assertTrue(send(name, "Send Message", "msg_txt", "boo").contains("YOU ARE ALREADY DEAD"));
	}
}
