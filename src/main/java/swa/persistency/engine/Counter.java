/*
 * Bean extending Base that maps a single number_of_rows result column to an Integer through the
 * @Field annotation on its getter.
 */
package swa.persistency.engine;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="none")
public class Counter extends Base {

	private Integer numberOfRows;
		
	@Field(value="number_of_rows")
	public Integer getNumberOfRows() {
		return this.numberOfRows;
	}

	public void setNumberOfRows(Integer numberOfRows) {
		this.numberOfRows = numberOfRows;
	}
	
}
