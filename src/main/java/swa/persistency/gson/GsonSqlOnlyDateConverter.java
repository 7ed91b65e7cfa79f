/*
 * Gson serializer that writes a java.sql.Date as a JSON string holding only year, month and day.
 * HistoricoTest checks this form inside the stored history JSON.
 */
package swa.persistency.gson;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.SimpleDateFormat;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Serializa java.sql.Date apenas com a data: yyyy-MM-dd
 */
public class GsonSqlOnlyDateConverter implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		// A new SimpleDateFormat is made on each call, so no formatter is shared between threads.
		// It uses the JVM's default time zone.
		return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd").format(src));
	}
}
