/*
 * Commons BeanUtils converter that builds a HashMap from a value's text; a null value gives null.
 */
package swa.persistency.annotation.converters;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

public class MapConverter implements Converter {

	@SuppressWarnings("unchecked")
	@Override
	public Object convert(Class c, Object value) {

		if(value == null)
			return null;

		// Passes only when c is Map or one of its supertypes, so Object works but HashMap throws.
		if(c.isAssignableFrom(Map.class)){
			Map m = new HashMap();
			// cada linha no formato chave=valor
			String[] strS = value.toString().split("\n");
			for (int i = 0; i < strS.length; i++ ) {
				// A limit of 2 keeps later '=' signs in the value, so "a=b=c" maps a to "b=c";
				// lines without '=' are skipped.
				String[] s = strS[i].split("=",2);
				if (s.length == 2)
					m.put(s[0],s[1]);
			}
			return m;
		}

		throw new ConversionException("Conversão de " + value.getClass()+ " para " + c  + " não encontrado!");
	}

}
