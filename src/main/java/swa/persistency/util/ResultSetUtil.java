/*
 * Converts every remaining row of a ResultSet into a pretty-printed JSON array with one object per
 * row and one key per column. Each non-null value becomes its toString() text, so numbers and
 * dates appear as JSON strings, and SQL NULL becomes JSON null, which serializeNulls keeps in the
 * output.
 */
package swa.persistency.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetUtil {
	
	public String toJson(final ResultSet rs) throws SQLException {
		final ResultSetMetaData resultSetMetaData = rs.getMetaData();
		final int columnCount = resultSetMetaData.getColumnCount();
		final JsonArray js = new JsonArray();
		while (rs.next()) {
			final JsonObject obj = new JsonObject();
			for (int i = 0; i < columnCount; i++) {
				final Object value = rs.getObject(i + 1);
				JsonElement o = JsonNull.INSTANCE;
				if (value != null) {
					o = new JsonPrimitive(value.toString());
				}
				// Keys are lowercased column labels, so two columns with the same label leave only
				// the later value.
				obj.add(resultSetMetaData.getColumnLabel(i + 1).toLowerCase(), o);
			}
			js.add(obj);
		}
		final Gson gson = new GsonBuilder().setPrettyPrinting().serializeNulls().create();
		return gson.toJson(js);
	}
}
