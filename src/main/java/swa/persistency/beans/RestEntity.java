/*
 * An Entity with no write statements: insert, update and delete return null, and the log flag
 * always reads false and ignores sets. Both select forms are built by Select from this object.
 */
package swa.persistency.beans;

import java.io.Serializable;

import swa.persistency.Entity;
import swa.persistency.engine.Select;

public class RestEntity implements Entity, Serializable {

    @Override
    public boolean isIgnorarLog() {
        return false;
    }

    @Override
    public void setIgnorarLog(boolean isIgnorarLog) {

    }

    @Override
    public String toDelete() {
        return null;
    }

    @Override
    public String toInsert() {
        return null;
    }

    @Override
    public String toUpdate() {
        return null;
    }

    @Override
    public String toSelect() {

        return Select.getSelect(this);
    }

    @Override
    public String toSelect(String where, String orderBy) {

        return Select.getSelect(this, where, orderBy);
    }

}
