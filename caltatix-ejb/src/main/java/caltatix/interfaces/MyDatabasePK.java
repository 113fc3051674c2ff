package caltatix.interfaces;

/**
 * Primary key for MyDatabase, taken by both homes' findByPrimaryKey; it must stay Serializable to
 * cross remote calls.
 */
public class MyDatabasePK implements java.io.Serializable {
           /**
            * Public and mutable; the one-argument constructor stores the given name as is, null
            * included.
            */
           public String mName;
   /* Default constructor. Set all fields to null */ 
   public MyDatabasePK() {
      mName = null;
    }
      public MyDatabasePK (String Name) {
      mName = Name;
    }
    /**
     * @return this primary key's hashcode
     */
    public int hashCode() {
        int _hashCode = 0;
        return _hashCode;
    }
    
    /**
     * @return true if this primary key equals <code>obj</code>, or false if not
     */
    public boolean equals(Object obj) {
     if (! (obj instanceof MyDatabasePK)) return false;
     MyDatabasePK pk = (MyDatabasePK) obj;
     boolean eq = true;
          if (obj == null) eq = false;
          else eq = (mName == null) ? pk.mName == null : mName.equals(pk.mName);
     return eq;
    }
    
    public String toString() {
         StringBuffer toStringValue = new StringBuffer("[.");
        toStringValue.append(mName).append('.');
        toStringValue.append(']');

     return toStringValue.toString();
    }
}
