/*
 * Commons BeanUtils converter that never converts: every call logs the target class and value,
 * then throws a RuntimeException.
 */
package swa.persistency.annotation.converters;

import org.apache.commons.beanutils.Converter;

import swa.persistency.log.LogController;

public class BlobConverter implements Converter {

	@SuppressWarnings("unchecked")
	@Override
	public Object convert(Class clazz, Object value) {
		LogController.getInstance().print("Converter Blob:" +clazz+ " value "+value);
		throw new RuntimeException("nao implementado!!! Converter Blob:" +clazz+ " value "+value);
	}

}
