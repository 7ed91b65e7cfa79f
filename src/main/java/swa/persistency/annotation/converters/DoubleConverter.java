/*
 * Commons BeanUtils converter that turns Double, Long or BigDecimal values into Double, returning
 * null for null and rejecting anything else.
 */
package swa.persistency.annotation.converters;

import java.math.BigDecimal;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

public class DoubleConverter implements Converter {

	@SuppressWarnings("unchecked")
	public Object convert(Class c, Object value) {
		if(value == null)
			return null;
	    if(value instanceof Double)
	        return value;
	    if( value instanceof Long)
	    	return new Double(((Long)value).longValue());
	    if( value instanceof BigDecimal)
	    	return new Double(((BigDecimal)value).doubleValue());
	    // Any other type ends here, e.g. an Integer or the String "1.5"; c is used only in this
	    // message.
	    throw new ConversionException("Conversão de " + value.getClass()+ " para " + c  + " não encontrado! - "+ value);
	}
}
