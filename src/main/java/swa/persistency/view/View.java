/*
 * Runs a query string through the held Transaction and passes the resulting ResultSet to the
 * formatter, returning whatever list it builds.
 */
package swa.persistency.view;

import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.Transaction;

public class View {
    private Transaction trx;
    private ViewFormataSaida vfs;

    public View(ViewFormataSaida formatadorSaidaView, Transaction t) {
        this.trx = t;
        this.vfs = formatadorSaidaView;
    }

    public ArrayList executa(String cmdview) throws SQLException {
        return this.vfs.formataSaidaView(this.trx.executeQuery(cmdview));
    }
}
