/*
 * Runs a multiplayer voting game for the container as an entity bean and keeps all game data in
 * MySQL tables: users (login, dead and killer flags), TO_KILL (vote counts for choosing a victim)
 * and WHO_KILLS (vote counts for naming the killer). Each business method opens its own JDBC
 * connection through connectDB and closes it in a finally block, so calls share no connection or
 * transaction. A round runs as follows: registeruser and loginuser bring players in, initialgame
 * fills both vote lists and picks a random killer, and kill and findkiller add votes. After that,
 * voteresult picks the top-voted name and hands it to refresh, which marks that player dead,
 * clears that list's votes and asks finduser whether they were the killer. checkforalives reports
 * the winner, and ternimategame empties the lists and clears the flags. The last victim and
 * suspect chosen, and the last game state, live only in this instance's fields.
 */
package caltatix.ejb;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

import caltatix.interfaces.MyDatabasePK;

/**
 * Container lifecycle callbacks sit beside the game methods, but none of the game methods reads
 * mContext or the primary key; they work on the database directly.
 */
public class MyDatabaseBean implements EntityBean
{
    
    /**
     * Replaced with a fresh empty Properties on every activation and set to null on passivation,
     * so no entries survive a passivate/activate cycle.
     */
    public Properties mEntries;
    /* 
    EJBContext asks a bean to do one of two things: 
    1. Load entity object's states from the database (State is initialized from the corresponding table in DB). 
    2. Store entity object's states back into underlying database so a transaction can be commited and therefore data is consistent
    */
    
    
    /* Life cycle methods */
    
    /* When server creates a bean instance, it does two things:
    1. Create a bean context
    2. Associate the instance with the bean context 
    */
    private transient EntityContext mContext = null;
    /**
     * Game state last computed by checkforalives: 2 means still playing, 1 means villagers won, 0
     * means killers won. It starts at 2, so it reads as still playing before any check.
     */
    int gameover=2;
    /**
     * kill_player and kill_murder are set only by voteresult and read by getVictim and getKiller;
     * they are plain instance fields that ejbStore does not write anywhere.
     */
    private String kill_player=null;  // the player voted to be killed
    private String kill_murder=null; // the player voted to be the killer
    
    /**
     * Kept so that ejbLoad can ask the context for the primary key of the entity being loaded.
     */
    public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException
    {
        mContext = ctx;       
    }
    
    
    public void unsetEntityContext() throws EJBException,RemoteException
    {
        mContext = null;
    }

    
    public void ejbRemove() throws RemoveException,EJBException,RemoteException
    {
        

    }

    public void ejbActivate() throws EJBException,RemoteException
    {
        mEntries = new Properties();
    }
    
    public void ejbPassivate() throws EJBException,RemoteException
    {
         mEntries = null;       
    }
    
    
    /* Entity Bean interface contains methods that are responsible for interacting with underlying persistence system. 
        Server invokes these methods on an entity bean instance when the state of bean's associated entity object 
        needs to be loaded into or store from the database
    */
    public void ejbLoad() throws EJBException,RemoteException
    {
        // called when a transaction is started for EJBObject
        try
        {
            
            // The context's key is cast to MyDatabasePK, the type that ejbCreate and
            // ejbFindByPrimaryKey return.
            MyDatabasePK key = (MyDatabasePK)mContext.getPrimaryKey();
            
            loadFromDB(key);
        }
        catch(Exception e)
        {
                    // Failures are only printed, so the container sees a successful load even when
                    // reading the key or loading fails.
                    e.printStackTrace();
        }    
    }

    
   
    /**
     * The body is empty, so ejbLoad and ejbFindByPrimaryKey read nothing from the database through
     * it.
     */
    protected void loadFromDB(MyDatabasePK key)
    {
    }
    
    
    /**
     * Every game method calls this once per invocation to get a new connection, and each caller
     * closes that connection in its own finally block.
     */
    public Connection connectDB()throws SQLException
    {
        Connection con = null;
        try
        {
            // Loads the MySQL JDBC driver class so DriverManager can find it by the URL's scheme.
            Class.forName("com.mysql.jdbc.Driver");

            // Connection settings come from the JVM system properties caltatix.db.url,
            // caltatix.db.user and caltatix.db.password. An unset property is passed on as null.
            con = DriverManager.getConnection(System.getProperty("caltatix.db.url"), System.getProperty("caltatix.db.user"), System.getProperty("caltatix.db.password"));

	}
        catch(SQLException sqle)
        {
         	sqle.printStackTrace();
        }
        catch(ClassNotFoundException e)
        {
              e.printStackTrace();
        }
        // Returns null rather than throwing when the driver class is missing or the connection
        // fails, because both exceptions are caught and printed above.
        return con;
    }
    
    
    public void ejbStore()throws EJBException,RemoteException
    {
        
    }


    
    /**
     * Returns the key it was given, so any key is reported as found.
     */
    public MyDatabasePK ejbFindByPrimaryKey(MyDatabasePK key)
    {
        /* initiated by client to retrieve a specific PK */ 
        
            loadFromDB(key); 
            return key;
            
    }
    
    
    
    public void ejbPostCreate()
    {
        /* used to create dependency between current object and another object in data source */
    
    
    }
    
    public void ejbPostCreate(String username)
    {
        /* used to create dependency between current object and another object in data source */
    
    
    }
    
    
    
        /* invoked by client that requested a new bean to be created */
    public MyDatabasePK ejbCreate()
    {

        // Builds the key with MyDatabasePK's no-argument constructor.
        return new MyDatabasePK();
        
        
    }

    public MyDatabasePK ejbCreate(String username)
    {

        // The new entity's key is built from the username.
        return new MyDatabasePK(username);
        
        
    }
    
    
    /* public methods */



    public boolean logoutuser(String username)
    {   
        // Stays false unless exactly one users row is switched to logged out; any exception inside
        // the try also leaves it false.
        boolean result = false;
    	if(username == null)
    	{ 	    
            // A null username is rejected before any connection is opened.
            throw new EJBException("Invalid arguments");
    	}
    	Connection con = null;
        Statement s = null;
        try
        {
            
             con = connectDB();
             s = con.createStatement();
             
             PreparedStatement query = con.prepareStatement("SELECT logged_in FROM users "+
                                           "WHERE username = ?;");
             query.setString(1, username);
             ResultSet rs = query.executeQuery();
                                           
             // No row means the username does not exist, which is handled as a failed logout.
             if(rs.first())
             {        
                  String local_logged_in = rs.getString("logged_in");
                   
                  // A user already marked 'N' is not logged in, so the method reports false and
                  // does not write.
                  if(local_logged_in.equals("N"))
                  {
                      return false;
                  }
                  
                  PreparedStatement update = con.prepareStatement("UPDATE users "+
                                                     "SET logged_in = 'N' "+
                                                     "WHERE username = ?;");
                  update.setString(1, username);
                  int updated_DB = update.executeUpdate();
                                                     
                  // The row count is checked so that true means one user was actually changed from
                  // logged in to logged out.
                  if(updated_DB == 1)
                  {
                      result = true;
                  }            
              }
              else
              {
                   return false;
              }       
        }
        catch(Exception e)
        {
              // Errors are printed and turned into a false return, unlike loginuser, which wraps
              // them in an EJBException.
              e.printStackTrace();           
        }   
        finally 
        {
        	try 
        	{
                s.close();
                con.close();
        	} 
        	catch (SQLException sqle) 
        	{
                System.out.println (sqle.getMessage());
        	}
        }
       return result;   
    }
    
    
    public boolean kill(String victim_name)
    {
        // Stays false unless the victim's vote row exists and is updated; exceptions are printed
        // and also give false.
        boolean result = false;  
        
        if(victim_name == null)
        { 	    
            throw new EJBException("Invalid arguments");
        }
        
        Connection con = null;
        try
        {
            
            con = connectDB();
            
            PreparedStatement query = con.prepareStatement("SELECT votes FROM TO_KILL "+
                                          "WHERE username = ?;");
            query.setString(1, victim_name);
            ResultSet rs = query.executeQuery();
                                          
            // A name with no row in TO_KILL cannot be voted for. That includes anyone not logged
            // in when initialgame ran, and the chosen killer, who was deleted from the list.
            if(rs.first() == false)
            {
                return false;
            }
            // Reads the count, adds one in Java and writes it back. For example, a stored 2
            // becomes 3.
            int current_votes = rs.getInt("votes");
            current_votes++;
            PreparedStatement update = con.prepareStatement("UPDATE TO_KILL SET votes=?"+
                                             " WHERE username = ?;");
            update.setInt(1, current_votes);
            update.setString(2, victim_name);
            int updated_DB = update.executeUpdate();
                                             
            // true is returned only when exactly one TO_KILL row took the new count.
            if(updated_DB != 1)
            {
                return false;
            }     
            result = true;   
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }   
        finally 
        {
        	try 
        	{
                con.close();
        	} 
        	catch (SQLException sqle) 
        	{
                System.out.println (sqle.getMessage());
        	}
        }
        return result; 
    
    } 
   
    /**
     * Works like kill but on WHO_KILLS. It adds one vote toward naming killer_name as the killer,
     * and false means the name is not on that list.
     */
    public boolean findkiller(String killer_name)
    {
    	boolean result = false;  
    	
    	if(killer_name == null)
        { 	    
            throw new EJBException("Invalid arguments");
        }
        Connection con = null;
        try
        {
            
            con = connectDB();
            
            PreparedStatement query = con.prepareStatement("SELECT votes FROM WHO_KILLS "+
                                          "WHERE username = ?;");
            query.setString(1, killer_name);
            ResultSet rs = query.executeQuery();
                                          
            // WHO_KILLS gets every user logged in when initialgame ran, so the killer can be voted
            // for here.
            if(rs.first() == false)
            {
                return false;
            }     
            // Same read-then-write increment as in kill; for example, 0 becomes 1.
            int current_votes = rs.getInt("votes");
            current_votes++; 
            PreparedStatement update = con.prepareStatement("UPDATE WHO_KILLS SET votes=?"+
                                             " WHERE username = ?;");
            update.setInt(1, current_votes);
            update.setString(2, killer_name);
            int updated_DB = update.executeUpdate();
            
             if(updated_DB != 1)
            {
                return false;
            }     
            result = true;   
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }   
        finally 
        {
        	try 
        	{
                con.close();
        	} 
        	catch (SQLException sqle) 
        	{
                System.out.println (sqle.getMessage());
        	}
        }
        return result; 
    
    } 
        
   
   	/**
   	 * listname selects the list: 0 picks the victim from TO_KILL, 1 picks the suspect from
   	 * WHO_KILLS. It returns refresh's answer, which is true only when the chosen player is the
   	 * killer.
   	 */
   	public boolean voteresult(int listname)
   	{
   		
   		boolean result = false;  
   		int max_votes;
   		// Any listname other than 0 or 1 is rejected before a connection is opened.
   		if(listname!=1&&listname!=0)
   			throw new EJBException("Invalid arguments");
   		
   		Connection con = null;
        Statement s = null;
        try
        {
            con = connectDB();
            s = con.createStatement();
            
            if(listname==0)
            {
            	 // MAX over an aggregate returns one row; its column is SQL NULL when the table is
            	 // empty, and getLong turns that into 0.
            	 ResultSet rs = s.executeQuery("SELECT MAX(votes) FROM TO_KILL");
            	 if (rs.first())
            	 {
            	 	// For example, with votes alice=3 and bob=1, max_votes becomes 3.
            	 	max_votes = (int)rs.getLong(1);
            	 	// The count read above is already held in max_votes, so reusing the statement,
            	 	// which closes the previous result set, loses nothing. With alice=3 and bob=1
            	 	// this selects alice.
            	 	rs = s.executeQuery("SELECT username FROM TO_KILL WHERE votes="+max_votes);
            	 	
            	 	// No row here means nothing in the list has the top count, such as an empty
            	 	// list where the maximum reads as 0.
            	 	if (rs.first()==false)
            	 		return false;
            	 	
            	 	// On a tie the first row the database returns is taken, and the query sets no
            	 	// order.
            	 	kill_player = rs.getString(1);
            	 }
            	 
            	 // refresh marks the chosen player dead, removes them from TO_KILL and resets the
            	 // remaining votes before saying whether they were the killer.
            	 boolean is_killer = refresh(kill_player, 0);
            	 
            	 return is_killer;
            }
            else 
            {
            	
            	ResultSet rs = con.createStatement()
                    .executeQuery("SELECT MAX(votes) FROM WHO_KILLS");
                if (rs.first())
            	 {
            	 	max_votes = (int)rs.getLong(1);
            	 	rs = con.createStatement()
                    .executeQuery("SELECT username FROM WHO_KILLS WHERE votes="+max_votes);
                    if (rs.first()==false)
            	 		return false;
                    
                    // Stored for getKiller, the same way kill_player is stored for getVictim.
                    kill_murder = rs.getString(1);
            	 }

            	 // Passing 1 makes refresh remove the suspect from WHO_KILLS and zero the
            	 // WHO_KILLS votes.
            	 boolean is_killer = refresh(kill_murder, 1);
            	 
            	 return is_killer;           
			}         
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally 
        {
        	try 
        	{
                s.close();
                con.close();
        	} 
        	catch (SQLException sqle) 
        	{
                System.out.println (sqle.getMessage());
        	}
        }
       return result;
   	}
   	
   	/**
   	 * Eliminates new_dead after a vote. listname 0 acts on TO_KILL and any other value on
   	 * WHO_KILLS. It returns finduser's answer on success and false otherwise.
   	 */
   	public boolean refresh(String new_dead, int listname)
   	{
   		boolean result = false;  
   		if(new_dead == null)
    	{ 	    
            throw new EJBException("Invalid arguments");
    	}
    	
    	Connection con = null;
        Statement s = null;
        
        try
        {
            con = connectDB();
            s = con.createStatement();
            
            int delete_list;
            int reset_list;
            
            // Sets isdead to 'Y' first; checkforalives and listalive use this flag to tell who is
            // still alive.
            PreparedStatement mark_dead = con.prepareStatement("UPDATE users SET isdead = 'Y' "+
                                       "WHERE username = ?;");
            mark_dead.setString(1, new_dead);
            int updated_DB = mark_dead.executeUpdate();
            
            if(listname==0)
            {
            	 // Removes the dead player from the victim list so they cannot be voted for again.
            	 PreparedStatement delete = con.prepareStatement("DELETE FROM TO_KILL WHERE username = ?;");
            	 delete.setString(1, new_dead);
            	 delete_list = delete.executeUpdate();
            	 // Every remaining TO_KILL count goes back to 0 so the next vote starts fresh.
            	 reset_list = con.createStatement()
            		.executeUpdate("UPDATE TO_KILL SET votes=0");
            }
            else
            {
            	 PreparedStatement delete = con.prepareStatement("DELETE FROM WHO_KILLS WHERE username = ?;");
            	 delete.setString(1, new_dead);
            	 delete_list = delete.executeUpdate();
            	 reset_list = con.createStatement()
            		.executeUpdate("UPDATE WHO_KILLS SET votes=0");
            }
            
            // Both counts must be exactly 1: one users row marked dead and one list row deleted.
            // If either differs, for example an unknown username that updates 0 rows, the method
            // reports false without checking the killer flag.
            if(updated_DB != 1 || delete_list != 1)
            {
            	result = false;
            }
            else
            {
            	 // Whether the eliminated player was the killer is looked up on a second
            	 // connection opened by finduser.
            	 boolean is_killer = finduser(new_dead);
    	         return is_killer;    	
            }
            
           
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally 
        {
        	try 
        	{
                s.close();
                con.close();
        	} 
        	catch (SQLException sqle) 
        	{
                System.out.println (sqle.getMessage());
        	}
        }
        return result;
   	}
   	
   	/**
   	 * Counts living players with killer 'Y' and with killer 'N', then stores and returns the game
   	 * state in gameover.
   	 */
   	public int checkforalives()
   	{   
    	Connection con = null;
        Statement s = null;
        
        try {
        		con = connectDB();
        		s = con.createStatement();
        		
        		ResultSet rs = s.executeQuery("SELECT COUNT(username) FROM users WHERE killer='Y' AND isdead='N';");
        		rs.first();
        		// COUNT always yields one row, so first() lands on it even when no users match.
        		int alive_killer_cnt = rs.getInt(1);
        		rs = s.executeQuery("SELECT COUNT(username) FROM users WHERE killer='N' AND isdead='N';");
        		rs.first();
        		int alive_villager_cnt = rs.getInt(1);
        		
        		/* Game over: villagers win */
        		if (alive_killer_cnt == 0 && alive_villager_cnt > 0)
        		{
        			// For example, 0 living killers and 3 living villagers gives 1.
        			gameover = 1;
        		}
        		else if (alive_killer_cnt > 0 && alive_villager_cnt == 0) {  /* Game over: killers win */
        			gameover = 0;
        		}
        		else {	/* still playing.. */
        			// Covers both sides still having living players, and also both counts being 0.
        			gameover=2;
        		}
        		
        } catch (SQLException e) {
        	// A database error reports the game as still playing rather than ending it.
        	gameover = 2;

		}
        finally 
        {
        	try 
        	{
                s.close();
                con.close();
        	} 
        	catch (SQLException sqle) 
        	{
                System.out.println (sqle.getMessage());
        	}
        }
        return gameover;    	
   	}
    /**
     * Returns true only when the user's killer column is exactly 'Y'. An unknown user, any other
     * value or an exception gives false.
     */
    public boolean finduser(String new_dead)
    {
    
    	boolean result=false;
    	if(new_dead == null)
    	{ 	    
      		throw new EJBException("Invalid arguments");
    	}
    	Connection con = null;
        Statement s = null;

    	try
        {
            con = connectDB();
            s = con.createStatement();
            
            PreparedStatement query = con.prepareStatement("SELECT killer FROM users "+
                                          "WHERE username = ?;");
            query.setString(1, new_dead);
            ResultSet rs = query.executeQuery();
                                          
                                          
            if(rs.first())
            {
            	  String local_user = rs.getString("killer");
            	  if(local_user.equals("Y"))
                	  return true;
                  return false;
            }
            else
            {
            	return false;
            }            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally 
        {
        	try 
        	{
                s.close();
                con.close();
        	} 
        	catch (SQLException sqle) 
        	{
                System.out.println (sqle.getMessage());
        	}
        }
       return result;   
    
    }
    
    
    /**
     * Logs a user in when the username and password match a row. It returns false when there is no
     * match, when the user is already logged in, or when the update does not change exactly one
     * row.
     */
    public boolean loginuser(String username,String password)
    {   

    	// Both values are required; either being null is rejected before a connection is opened.
    	if(username == null || password == null)
    	{ 	    
      		throw new EJBException("Invalid arguments");
    	}
    	Connection con = null;
        Statement s = null;
        try
        {
            con = connectDB();
            s = con.createStatement();
            
            // The password is compared with the stored column value inside the query, so a wrong
            // password looks the same as an unknown username.
            PreparedStatement query = con.prepareStatement("SELECT logged_in FROM users "+
                                        "WHERE username = ? AND " +
                                        "password = ?;");
            query.setString(1, username);
            query.setString(2, password);
            ResultSet rs = query.executeQuery();
                                        
            if(rs.first())
            {        
                  
                 String local_logged_in = rs.getString("logged_in");
                   
                  // A second login for a user already marked 'Y' is refused.
                  if(local_logged_in.equals("Y"))
                  {
                      return false;
                  }
                  
                  PreparedStatement update = con.prepareStatement("UPDATE users "+
                                                   "SET logged_in = 'Y' "+
                                                   "WHERE username = ?;");
                  update.setString(1, username);
                  int updated_DB = update.executeUpdate();
                                                   
                  if(updated_DB != 1)
                  {
                      return false;
                  }
              }
              else
              {
                  return false;
              }
            
        }
        catch(Exception e)
        {
            // Any failure goes to the caller as an EJBException with the original message, not as
            // a false return.
            throw new EJBException("Exception: " + e.getMessage());
        }   
        finally 
        {
        	try 
        	{
                s.close();
                con.close();
        	} 
        	catch (SQLException sqle) 
        	{
                System.out.println (sqle.getMessage());
        	}
        }
       // Reached only after exactly one row was set to 'Y', because every other path returns false
       // or throws.
       return true;   
    }
        
    

    
    /**
     * Collects the usernames of players who are both not dead and logged in, in the order the
     * database returns them. The list is empty when none match.
     */
    public ArrayList listalive() 
    {
		ArrayList AliveUsers = new ArrayList();
		Connection con = null;
		Statement s = null;
		ResultSet rs;
		try
		{
			con = connectDB();
			s = con.createStatement();
			
			rs = s.executeQuery("SELECT username FROM users WHERE isdead = 'N' AND logged_in = 'Y'; ");
			
			if (rs.first())
		    {
                do
                { 
                	String username = rs.getString(1);
                	AliveUsers.add(username);                
                }
                 while(rs.next());
		    }
			
		}
		catch(SQLException e)
        {
            // A SQL failure is only printed, so the caller gets whatever names were added before
            // it.
            e.printStackTrace();
        }
		catch(Exception e)
		{
			throw new EJBException("Exception: " + e.getMessage());
		}
		finally 
		{
			try 
			{
                s.close();
                con.close();
			} 
			catch (SQLException sqle) 
			{
                System.out.println (sqle.getMessage());
			}
		}
        return AliveUsers;
    }
    

    /**
     * Starts a game: it fills WHO_KILLS with all logged-in users, fills TO_KILL with logged-in
     * non-killers, zeroes TO_KILL votes, and picks one TO_KILL row at random as the killer. It
     * returns false on any SQL failure.
     */
    public boolean initialgame()
    {	
    	Connection con = null;
		Statement s = null;
		ResultSet rs;
		int sql_process;
		try
		{
			con = connectDB();
			s = con.createStatement();
			
			// Every logged-in player becomes a possible suspect; the killer chosen below stays in
			// this list.
			sql_process = s.executeUpdate("INSERT INTO WHO_KILLS(username) "+
                                          "(SELECT username FROM users WHERE logged_in = 'Y');");
			/* update users in TO_KILL list */
		    sql_process = s.executeUpdate("INSERT INTO TO_KILL(username) "+
                                          "(SELECT username FROM users WHERE killer='N' AND logged_in = 'Y');");

																		  
			// Votes are set to 0 explicitly so later increments in kill start from zero.
			sql_process = s.executeUpdate("UPDATE TO_KILL SET votes=0;");
		    
		    /* toss a dice to choose a killer */
		    int length; 
		    rs=s.executeQuery("SELECT COUNT(username) FROM TO_KILL");
		    
		    if (rs.first())
		    {
		        length = rs.getInt(1);
		    }
		    else 
		    	length = 0;
		    
		    
		    rs=s.executeQuery("SELECT * FROM TO_KILL;");
		    // Produces a 1-based row position in the range [1, length+1). For example, length 4
		    // with random 0.9 gives 4.6.
		    double randomchoose = length*Math.random()+1;
		    // Rounding 4.6 gives 5, one past the last row, which the next check pulls back to 4. A
		    // draw of 0.1 gives 1.4, which rounds to row 1.
		    int pointer = Math.round((float)randomchoose);
		    if (pointer > length)  // rounding may go one past the last row
		    	pointer--;
		    // With an empty TO_KILL, length is 0 and the pointer drops from 1 to 0. absolute(0)
		    // then sits before the first row, so the getString below throws SQLException and the
		    // method returns false.
		    rs.absolute(pointer);
		    String killer=rs.getString("username");
		    
		    // The chosen name is flagged as the killer in users. That flag is what finduser and
		    // checkforalives read.
		    sql_process = con.createStatement()
                       .executeUpdate("UPDATE users SET killer='Y' WHERE username='"+killer+"';");
            // The killer is removed from the victim list so the players cannot vote for the killer
            // as a victim.
            sql_process = con.createStatement()
                       .executeUpdate("DELETE FROM TO_KILL WHERE username='"+killer+"';");

		}
		catch(SQLException e)
		{
			return false;
		}
		finally
		{
			try 
			{
                s.close();
                con.close();
			}
			catch (SQLException sqle) 
			{
                System.out.println (sqle.getMessage());
			}
		}
		return true;
    }
    

    /**
     * Ends a game by emptying both vote lists, marking every player with killer 'N' or 'Y' alive
     * again, and clearing all killer flags. It returns false on the first SQL failure.
     */
    public boolean ternimategame()
    {	
    	Connection con = null;
        Statement s = null;
        int sql_process;
        
        try
        {
            con = connectDB();
            s = con.createStatement();
            
            sql_process = con.createStatement()
						  .executeUpdate("TRUNCATE WHO_KILLS;");
						  
			sql_process = con.createStatement()
						  .executeUpdate("TRUNCATE TO_KILL;");
            
            // Together with the next statement this revives players whose killer flag is 'N' or
            // 'Y'. Rows with any other value are left as they are.
            sql_process = con.createStatement()
                          .executeUpdate("UPDATE users SET isdead='N' WHERE killer='N';");

            sql_process = con.createStatement()
                          .executeUpdate("UPDATE users SET isdead='N' WHERE killer='Y';");

            // Runs after the isdead resets because those statements pick rows by killer; clearing
            // the flag first would make the 'Y' reset match nothing.
            sql_process = con.createStatement()
                          .executeUpdate("UPDATE users SET killer='N' WHERE killer='Y';");
            
        }
        catch(SQLException e)
        {
            return false;
        }
        finally 
        {
        	try 
        	{	
                s.close();
                con.close();
        	} 
        	catch (SQLException sqle) 
        	{
                System.out.println (sqle.getMessage());
        	}
        }
       return true;   
    }
    
    
    /**
     * Registers a new user who starts logged out. It returns false if the username already exists
     * or the insert does not add exactly one row, and it throws EJBException on errors.
     */
    public boolean registeruser(String username, String password)
    {   
        
        
        
        if(username == null || password == null)
        { 	    
            throw new EJBException("Invalid arguments");
        }
        Connection con = null;
        Statement s = null;
        try
        {      
            con = connectDB();
            s = con.createStatement();
            
            PreparedStatement query = con.prepareStatement("SELECT username FROM users "+
            						   "WHERE username = ?;");
            query.setString(1, username);
            ResultSet rs = query.executeQuery();
            
            // An existing row with the same username blocks registration, so names stay unique as
            // far as this check sees.
            if(rs.first())
            {
            	return false;
            }
                                        
            PreparedStatement insert = con.prepareStatement("INSERT INTO users (username, password, logged_in) "+
                            "VALUES (?, ?, " + "'N');");
            insert.setString(1, username);
            insert.setString(2, password);
            int updated_DB = insert.executeUpdate();
            
            if(updated_DB != 1)
            {
            	return false;
            }         
                       
        }
        catch(Exception e)
        {
            throw new EJBException("Exception: " + e.getMessage());
        }          	
        finally 
        {
        	try 
        	{
                s.close();
                con.close();
        	} 
        	catch (SQLException sqle) 
        	{
                System.out.println (sqle.getMessage());
        	}
        }
    	return true;
    }
    
    /**
     * Returns the number of users whose logged_in is 'Y'; a database failure is printed and then
     * rethrown as an EJBException.
     */
    public int countuser()
    {
    	int counter =0;
    	Connection con = null;
		Statement s = null;
		ResultSet rs; 
		try
		{
			con = connectDB();
			s = con.createStatement();
			rs=s.executeQuery("SELECT COUNT(username) FROM users WHERE logged_in='Y';");
		    
		    if (rs.first())
		    {
		        counter = rs.getInt(1);
		    }
		    else 
		    	counter = 0;    
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new EJBException("Exception: " + e.getMessage());
		}
		finally 
		{
			try {
                s.close();
                con.close();
			} catch (SQLException sqle) 
			{
                System.out.println (sqle.getMessage());
			}
		}
    	return counter;
    	
    }
    
    
    
    	/**
    	 * Returns the suspect chosen by the last voteresult(1) on this instance, or null if none
    	 * has run.
    	 */
    	public String getKiller(){
    	return kill_murder;
    	}
    	
    	/**
    	 * Returns the victim chosen by the last voteresult(0) on this instance, or null if none
    	 * has run.
    	 */
    	public String getVictim(){
    	return kill_player;
    	}
    
}
