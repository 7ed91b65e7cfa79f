/*
 * Callback that fills an object from one DynaBean row; LookupDyna implements it.
 */
package swa.persistency;

import org.apache.commons.beanutils.DynaBean;

public interface IDyna {
	
	public void trata(Object obj, DynaBean row);
	
	
}
