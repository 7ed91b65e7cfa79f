/*
 * Strategy that turns a query's ResultSet into the list View returns.
 */
package swa.persistency.view;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public interface ViewFormataSaida {

    ArrayList<Object> formataSaidaView(ResultSet rs) throws SQLException;

}
