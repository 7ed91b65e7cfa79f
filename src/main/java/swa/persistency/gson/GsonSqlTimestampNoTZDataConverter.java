/*
 * Gson serializer that writes a java.sql.Timestamp as a string in the JVM's local time, with no
 * zone suffix and whole seconds only.
 */
package swa.persistency.gson;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Serializa java.sql.Timestamp no horario local, sem fuso: yyyy-MM-dd HH:mm:ss
 */
public class GsonSqlTimestampNoTZDataConverter implements JsonSerializer<Timestamp> {

	@Override
	public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
		// Fractional seconds are dropped, so a timestamp at 10:30:00.5 is written as 10:30:00.
		return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(src));
	}
}
