/*
 * Keeps one registry of delete validations, each a query with a message, grouped by class name.
 * Callers get the lazily created instance through getInstance, add items with either overload, and
 * read them back per class. A class's list is created on its first add and keeps insertion order,
 * duplicates included.
 */
package swa.persistency.engine;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.log.LogController;

public class ValidateDBSingleton {

	private static ValidateDBSingleton instance = null;

	/**
	 * Plain HashMap, so adds and reads are not synchronized; only getInstance is.
	 */
	private Map<String, List<ValidateItem>> deleteValidations = new HashMap<String, List<ValidateItem>>(0);

	private ValidateDBSingleton() {
	}

	public static synchronized ValidateDBSingleton getInstance() {
		if (instance == null) {
			instance = new ValidateDBSingleton();
		}
		return instance;
	}

	public void addDeleteValidation(String className, ValidateItem validate) {
		LogController.getInstance().print("addDeleteValidation - " + className + " | " + validate);
		if (!deleteValidations.containsKey(className)) {
			deleteValidations.put(className, new ArrayList<ValidateItem>(0));
		}

		deleteValidations.get(className).add(validate);
	}

	/**
	 * @param className
	 * @param query
	 * @param message
	 * 
	 * adiciona validacao para delete (manual) 
	 * 
	 */
	public void addDeleteValidation(String className, final String query, final String message) {
		LogController.getInstance().print("addDeleteValidation - " + className + " | " + query);
		if (!deleteValidations.containsKey(className)) {
			deleteValidations.put(className, new ArrayList<ValidateItem>(0));
		}

		// Builds a ValidateItem by hand rather than from an annotation. Its annotationType is
		// null, so only query and message carry values.
		deleteValidations.get(className).add(new ValidateItem() {

			@Override
			public Class<? extends Annotation> annotationType() {
				return null;
			}

			@Override
			public String query() {
				return query;
			}

			@Override
			public String message() {
				return message;
			}
		});
	}

	/**
	 * Returns null, not an empty list, for a class with no validations; hasDeleteValidationsFor
	 * tells the two cases apart.
	 */
	public List<ValidateItem> getDeleteValidationsFor(String className) {
		return deleteValidations.get(className);
	}

	public boolean hasDeleteValidationsFor(String className) {
		return deleteValidations.containsKey(className);
	}

}
