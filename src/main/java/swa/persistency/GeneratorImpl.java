/*
 * Hands out numbers either from database sequences (nextval/setval) or from rows of tb_generators,
 * and realigns them with the highest primary key in an entity's table. getSequence and getGen
 * create a missing sequence or row and then call themselves again to read it. Methods without a
 * Transaction argument open their own through DataModulo.newTransaction, commit or roll back, and
 * close it in finally. Methods given a Transaction never commit or close it; updateGen(Class,
 * Transaction) rolls it back on failure. The updateGen variants take the table name, generator
 * name, sequence flag and key column from @Table and @Field, found through Util.getPrimaryKey.
 */
package swa.persistency;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.ResultSet;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;

/**
 * Gera códigos genéricos no banco
 *
 * 
 */
public class GeneratorImpl implements Generator, Serializable {

    /**
     * Draws the next sequence value inside the caller's transaction, which stays open and
     * uncommitted. If the query returns no row, the sequence is created and the method calls
     * itself to read the first value.
     */
    public synchronized int getSequence(String gen, Transaction trx) throws GenericException {
        LogController.getInstance().print("sequence: " + gen + " - entrou");
        ResultSet rs = null;
        int valor = -1;
        try {

            rs = trx.executeQuery("select nextval('" + gen + "') as valor");

            if (!rs.next()) {
                LogController.getInstance().print("Sequence não encontrado=" + gen);
                LogController.getInstance().print("Criando novo sequence=" + gen);
                trx.execute("create sequence " + gen);
                try {
                    rs.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return getSequence(gen, trx);
            }

            try {
                valor = rs.getInt("valor");
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    rs.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // This GenericException is caught by the outer catch below and rethrown with an
                // Erro: prefix, so callers see both messages.
                throw new GenericException("Erro recuperando valor de resultset sequence=" + gen + " " + e.getMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();
            try {
                rs.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            throw new GenericException("Erro: " + e.getMessage());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        LogController.getInstance().print("sequence: " + gen + " valor: " + valor + " - saiu");
        return valor;
    }

    /**
     * Same lookup as above but in a transaction of its own, committed before the connection is
     * closed. The value is therefore consumed even if the caller's later work fails.
     */
    public int getSequence(String gen) throws GenericException {
        LogController.getInstance().print("sequence: " + gen + " - entrou");
        ResultSet rs = null;
        int valor = -1;
        Transaction trx = DataModulo.newTransaction();
        try {

            trx.setTransactionIsolation();
            trx.startTransaction();

            rs = trx.executeQuery("select nextval('" + gen + "') as valor");

            if (!rs.next()) {
                LogController.getInstance().print("Sequence não encontrado gen=" + gen);
                LogController.getInstance().print("Criando novo Sequence=" + gen);
                trx.execute("create sequence " + gen);
                // The creation is committed first so that the recursive call can see the new
                // sequence. That call opens a second connection while this one is still open; this
                // one is closed in finally.
                trx.commitTransaction();
                return getSequence(gen);
            }

            try {
                valor = rs.getInt("valor");
            } catch (Exception e) {
                e.printStackTrace();
                throw new GenericException("Erro recuperando valor de resultset sequence=" + gen + " " + e.getMessage());
            }

            trx.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                trx.rollbackTransaction();
            } catch (Exception e1) {
            }
            e.printStackTrace();
            throw new GenericException("Erro: " + e.getMessage());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                trx.closeConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogController.getInstance().print("sequence: " + gen + " valor: " + valor + " - saiu");
        return valor;
    }

    /**
     * Returns the stored value and then adds one to it, all in a separate committed transaction.
     * Example: a row holding 5 returns 5 and leaves 6. synchronized orders callers of this
     * instance only.
     */
    public synchronized int getGen(String gen) throws GenericException {

        boolean useForUpdateStatement = false;
        // When the system property equals 1, the select gets for update, which holds a row lock
        // from the read until commit.
        if ("1".equals(System.getProperties().get("jacad.db.generator.use.for.update.statement")))
            useForUpdateStatement = true;

        ResultSet rs = null;
        int valor = -1;
        Transaction trx = DataModulo.newTransaction();
        try {

            trx.setTransactionIsolation();
            trx.startTransaction();

            rs = trx.executeQuery("select valor from tb_generators where gen='" + gen + "' "
                    + (useForUpdateStatement ? " for update " : ""));

            if (!rs.next()) {
                LogController.getInstance().print("Gen não encontrado gen=" + gen);
                LogController.getInstance().print("Criando novo generator=" + gen);
                // A new row starts at 1 and is committed; the recursive call then returns 1 and
                // stores 2.
                trx.execute("insert into tb_generators(gen, valor) values('" + gen + "', '1')");
                trx.commitTransaction();
                return getGen(gen);
            }

            try {
                valor = rs.getInt("valor");
            } catch (Exception e) {
                e.printStackTrace();
                throw new GenericException("Erro recuperando valor de resultset gen=" + gen + " " + e.getMessage());
            }

            // The increment follows the read, so the number returned is the one stored before it.
            trx.execute("update tb_generators set valor=valor+1 where gen='" + gen + "'");

            trx.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                trx.rollbackTransaction();
            } catch (Exception e1) {
            }
            e.printStackTrace();
            throw new GenericException("Erro: " + e.getMessage());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                trx.closeConnection();
            } catch (Exception e) {
            }
        }
        LogController.getInstance().print("generator: " + gen + " valor: " + valor);
        return valor;
    }

    /**
     * The given transaction is not used: the value comes from getGen(String), which commits on its
     * own connection.
     */
    public synchronized int getGen(String gen, Transaction trx) throws GenericException {
        return getGen(gen);
    }

    public void updateGen(Class clazz, Transaction trx) throws GenericException {
        if (clazz == null) {
            return;
        }

        if (!clazz.isAnnotationPresent(Table.class)) {
            return;
        }

        Table table = (Table) clazz.getAnnotation(Table.class);
        if (table.generator() == null || table.value() == null) {
            return;
        }
        String gen = table.generator();

        Method[] met = Util.getPrimaryKey(clazz);

        if (met == null || met.length == 0) {
            return;
        }

        // Only the first primary key method's @Field value is used as the key column.
        Field fieldPrimaryKey = met[0].getAnnotation(Field.class);

        try {

            if (!table.isSequence()) {
                // Example: a highest key of 41 sets valor to 42, so the next getGen returns 42; an
                // empty table gives coalesce 1 plus 1, that is 2.
                trx.execute("update tb_generators set valor = " + "coalesce((select " +
                        fieldPrimaryKey.value() + " from " + table.value() + " order by " + fieldPrimaryKey.value() +
                        " desc limit 1), 1) + 1" + " where gen='" + gen + "'");
            } else {
                // setval receives the highest key plus one, 42 in that example. PostgreSQL's next
                // nextval after setval(n) returns n + 1, here 43.
                trx.executeQuery("SELECT setval('" + gen + "', (select coalesce(max(x." + fieldPrimaryKey.value() +
                        "),1) +1 from " + table.value() + " x))");
            }

        } catch (Exception e) {
            e.printStackTrace();
            try {
                // On failure the caller's transaction is rolled back here before rethrowing, so
                // earlier work done in it is undone too.
                trx.rollbackTransaction();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            throw new GenericException("Erro atualizando o generator " + gen + ": " + e.getMessage());

        }
    }

    /**
     * Sets the generator from an explicit last-used id in its own transaction. Example: id 99
     * stores valor 100 in tb_generators, or calls setval 99 on a sequence; either way the next
     * value handed out is 100.
     */
    public void updateGen(Class clazz, Long id) throws GenericException {
        if (clazz == null) {
            return;
        }

        if (!clazz.isAnnotationPresent(Table.class)) {
            return;
        }

        Table table = (Table) clazz.getAnnotation(Table.class);
        if (table.generator() == null || table.value() == null) {
            return;
        }
        String gen = table.generator();

        Method[] met = Util.getPrimaryKey(clazz);

        if (met == null || met.length == 0) {
            return;
        }

        Transaction trx = DataModulo.newTransaction();

        try {

            trx.startTransaction();
            trx.setTransactionIsolation();
            if (!table.isSequence()) {
                trx.execute("update tb_generators set valor = " + (id + 1) + " where gen='" + gen + "'");
            } else {
                trx.executeQuery("SELECT setval('" + gen + "', " + id + ")");
            }
            trx.commitTransaction();

        } catch (Exception e) {
            try {
                trx.rollbackTransaction();
            } catch (Exception e1) {
            }
            e.printStackTrace();
            throw new GenericException("Erro atualizando o generator " + gen + ": " + e.getMessage());
        } finally {
            try {
                trx.closeConnection();
            } catch (Exception e1) {
            }

        }
    }

    /**
     * Integer counterpart of the Long version, with the same steps and results.
     */
    public void updateGen(Class clazz, Integer id) throws GenericException {
        if (clazz == null) {
            return;
        }

        if (!clazz.isAnnotationPresent(Table.class)) {
            return;
        }

        Table table = (Table) clazz.getAnnotation(Table.class);
        if (table.generator() == null || table.value() == null) {
            return;
        }
        String gen = table.generator();

        Method[] met = Util.getPrimaryKey(clazz);

        if (met == null || met.length == 0) {
            return;
        }

        Transaction trx = DataModulo.newTransaction();

        try {

            trx.startTransaction();
            trx.setTransactionIsolation();
            if (!table.isSequence()) {
                trx.execute("update tb_generators set valor = " + (id + 1) + " where gen='" + gen + "'");
            } else {
                trx.executeQuery("SELECT setval('" + gen + "', " + id + ")");
            }
            trx.commitTransaction();

        } catch (Exception e) {
            try {
                trx.rollbackTransaction();
            } catch (Exception e1) {
            }
            e.printStackTrace();
            throw new GenericException("Erro atualizando o generator " + gen + ": " + e.getMessage());
        } finally {
            try {
                trx.closeConnection();
            } catch (Exception e1) {
            }

        }

    }

    /**
     * Same realignment as updateGen(Class, Transaction), but in its own committed transaction.
     * Failures are printed and rolled back, and the method then returns normally, so callers get
     * no exception.
     */
    public synchronized void updateGen(Class clazz) throws GenericException {
        if (clazz == null) {
            return;
        }

        if (!clazz.isAnnotationPresent(Table.class)) {
            return;
        }

        Table table = (Table) clazz.getAnnotation(Table.class);
        if (table.generator() == null || table.value() == null) {
            return;
        }
        String gen = table.generator();

        Method[] met = Util.getPrimaryKey(clazz);

        if (met == null || met.length == 0) {
            return;
        }

        Field fieldPrimaryKey = met[0].getAnnotation(Field.class);

        Transaction trx = DataModulo.newTransaction();

        try {

            trx.startTransaction();
            trx.setTransactionIsolation();

            if (!table.isSequence()) {
                trx.execute("update tb_generators set valor = " + "coalesce((select " +
                        fieldPrimaryKey.value() + " from " + table.value() + " order by " + fieldPrimaryKey.value() +
                        " desc limit 1), 1) + 1" + " where gen='" + gen + "'");
            } else {
                trx.executeQuery("SELECT setval('" + gen + "', (select coalesce(max(x." + fieldPrimaryKey.value() +
                        "),1) +1 from " + table.value() + " x))");
            }
            trx.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                trx.rollbackTransaction();
            } catch (Exception e1) {
            }
            return;

        } finally {
            try {
                trx.closeConnection();
            } catch (Exception e1) {
            }
        }

    }

}
