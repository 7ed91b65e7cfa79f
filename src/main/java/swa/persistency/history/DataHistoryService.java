/*
 * Lazy singleton holding one Gson instance, built once in the private constructor and shared
 * through getGson(). The instance pretty-prints, writes null fields, and uses custom converters
 * for java.sql.Date and Timestamp.
 */
package swa.persistency.history;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Date;
import java.sql.Timestamp;

import swa.persistency.gson.GsonSqlOnlyDateConverter;
import swa.persistency.gson.GsonSqlTimestampNoTZDataConverter;

public class DataHistoryService {

	private static DataHistoryService instance = null;
	private Gson gson;

	private DataHistoryService() {
		this.gson = getGsonBuilder().create();
	}

	public synchronized static DataHistoryService getInstance() {
		if (instance == null) {
			instance = new DataHistoryService();
		}
		return instance;
	}

	private GsonBuilder getGsonBuilder() {
		GsonBuilder builder = new GsonBuilder();

		// This pattern applies to plain java.util.Date values. java.sql.Date and Timestamp,
		// together with their subclasses, go through the hierarchy adapters registered below.
		builder = builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		builder = builder.serializeNulls();
		builder = builder.setPrettyPrinting();
		builder.registerTypeHierarchyAdapter(Date.class, new GsonSqlOnlyDateConverter());
		builder.registerTypeHierarchyAdapter(Timestamp.class, new GsonSqlTimestampNoTZDataConverter());
		return builder;
	}

	public Gson getGson() {
		return gson;
	}

}
