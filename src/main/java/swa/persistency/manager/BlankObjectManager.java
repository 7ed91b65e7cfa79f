/*
 * Adds no methods to ObjectManager; @RMI names the class the factories instantiate for it.
 */
package swa.persistency.manager;

import swa.persistency.annotation.RMI;
import swa.persistency.manager.impl.BlankObjectManagerImpl;

@RMI(BlankObjectManagerImpl.class)
public interface BlankObjectManager extends ObjectManager {
	
	

}
