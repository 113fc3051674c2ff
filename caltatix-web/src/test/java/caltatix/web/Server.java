/*
 * Provides the static helpers the tests share: HTTP GET and POST against the war at URL, and JDBC
 * queries and updates on the database at DB_URL. One cookie is kept per player name, so each
 * player keeps a separate server session. register, login and send build the form fields that
 * LoginServlet and InstantMessage read, and all three go through post. Both URLs fall back to
 * local defaults when the caltatix.url or caltatix.db.url system property is unset.
 */
package caltatix.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* The deployed war over HTTP and its tables over JDBC, as caltatix.sh test points them */
class Server
{
	/**
	 * URL must end with "/" because page names are appended to it directly.
	 */
	static final String URL = System.getProperty("caltatix.url", "http://127.0.0.1:8080/caltatix/");
	static final String DB_URL = System.getProperty("caltatix.db.url", "jdbc:mysql://127.0.0.1:3306/ece749_team5?useSSL=false");

	/* each player's session cookie, as the player's own browser keeps it */
	private static final Map<String, String> cookies = new HashMap<String, String>();

	/* a new player name for each call */
	static String newName(String prefix)
	{
		// nanoTime makes successive calls differ; for example, three calls to newName("vote") give
		// three distinct names.
		return prefix + System.nanoTime();
	}

	static String get(String page) throws IOException
	{
		return read((HttpURLConnection)new URL(URL + page).openConnection());
	}

	/* fields come as name, value, name, value ...; it is posted from the browser of the player that
	   the username or this_user field names */
	static String post(String page, String... fields) throws IOException
	{
		StringBuilder body = new StringBuilder();
		String player = null;
		for (int i = 0; i < fields.length; i += 2)
		{
			// Only the values are URL-encoded as UTF-8. fields must have an even length, or
			// reading fields[i + 1] throws.
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			if (fields[i].equals("username") || fields[i].equals("this_user"))
				player = fields[i + 1];
		}
		HttpURLConnection http = (HttpURLConnection)new URL(URL + page).openConnection();
		// Sending the player's earlier cookie makes the server see that player's own session.
		if (cookies.containsKey(player))
			http.setRequestProperty("Cookie", cookies.get(player));
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream())
		{
			out.write(body.toString().getBytes("UTF-8"));
		}
		String text = read(http);
		// Only the name=value part before the first ";" is kept, which drops attributes such as
		// Path.
		String cookie = http.getHeaderField("Set-Cookie");
		if (cookie != null)
			cookies.put(player, cookie.split(";")[0]);
		return text;
	}

	static String register(String name) throws IOException
	{
		return post("LoginServlet", "username", name, "password", "pw", "nextPage", "Register");
	}

	static String login(String name) throws IOException
	{
		return post("LoginServlet", "username", name, "password", "pw", "nextPage", "Login");
	}

	static String send(String name, String requestType, String... fields) throws IOException
	{
		// ReqType and this_user are put first, and this_user is what lets post pick the player's
		// cookie.
		String[] all = new String[fields.length + 4];
		all[0] = "ReqType";
		all[1] = requestType;
		all[2] = "this_user";
		all[3] = name;
		System.arraycopy(fields, 0, all, 4, fields.length);
		return post("InstantMessage", all);
	}

	/* the first column of every row */
	static List<String> column(String sql, Object... parameters) throws SQLException
	{
		try (Connection con = DriverManager.getConnection(DB_URL, "root", "");
			PreparedStatement statement = prepare(con, sql, parameters);
			ResultSet rs = statement.executeQuery())
		{
			List<String> values = new ArrayList<String>();
			while (rs.next())
				values.add(rs.getString(1));
			return values;
		}
	}

	/* the database connections open besides this one, once those just closed have gone */
	static int openConnections() throws Exception
	{
		Thread.sleep(2000);
		// The sleep gives connections closed just before time to leave the process list.
		// CONNECTION_ID() excludes the connection this query itself uses.
		return Integer.parseInt(column("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE ID <> CONNECTION_ID()").get(0));
	}

	static void update(String sql, Object... parameters) throws SQLException
	{
		try (Connection con = DriverManager.getConnection(DB_URL, "root", "");
			PreparedStatement statement = prepare(con, sql, parameters))
		{
			statement.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, Object... parameters) throws SQLException
	{
		PreparedStatement statement = con.prepareStatement(sql);
		for (int i = 0; i < parameters.length; i++)
			statement.setObject(i + 1, parameters[i]);
		return statement;
	}

	private static String read(HttpURLConnection http) throws IOException
	{
		// For status 400 or above the error stream is read, so error pages come back as text
		// instead of throwing.
		InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// The loop stops when read returns -1 at end of stream; with a non-empty buffer, read
		// never returns 0.
		for (int n; (n = in.read(buffer)) > 0; )
			bytes.write(buffer, 0, n);
		return bytes.toString("UTF-8");
	}
}
