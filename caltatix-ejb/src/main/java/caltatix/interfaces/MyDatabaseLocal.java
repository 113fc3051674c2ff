/*
 * Local EJB interface with no business methods, so clients get only what EJBLocalObject declares.
 */
package caltatix.interfaces;

import javax.ejb.EJBLocalObject;

public interface MyDatabaseLocal extends EJBLocalObject{
	
}
