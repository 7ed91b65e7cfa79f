/*
 * Serves as the base of persistent entities: it holds the organization id, the creating and
 * modifying user ids and their timestamps, and hands statement building for the Entity methods to
 * the engine's Insert, Update, Delete and Select. Callers stamp the audit fields through
 * setDadosBasicos or setUsuario before saving, and the annotated getters describe each column to
 * the engine. It also keeps hand-written builders: getInsert, getDelete and getUpdate assemble SQL
 * from parallel arrays, and getDelete and getUpdate share geraWhere for the condition. clone
 * copies annotated properties reflectively into a fresh instance of the runtime class.
 */
package swa.persistency.beans;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Calendar;

import swa.persistency.Entity;
import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.ValorDefault;
import swa.persistency.engine.Delete;
import swa.persistency.engine.Insert;
import swa.persistency.engine.Select;
import swa.persistency.engine.Update;
import swa.persistency.engine.Util;

public class Base implements Serializable, Entity
{
    /**
     * setId_org ignores null, so a user without an organization leaves an existing value in place;
     * setAll and the constructors assign this field directly.
     */
    private Integer id_org;
    public Integer id_usuario_criacao;
    public Integer id_usuario_alteracao;
    public Timestamp data_criacao;
    public Timestamp data_alteracao;
    private boolean buscaIndexada = false;
    private boolean isIgnorarLog = false;
    private boolean isNewObjectInCache = false;
    /**
     * Names of the five audit columns, in the same order as the fields declared above.
     */
    public static final String[] base =
    {"id_org", "id_usuario_criacao", "id_usuario_alteracao", "data_criacao", "data_alteracao"};

    public Base()
    {
        super();
    }

    public Base(
            Integer id_usuario_criacao,
            Integer id_usuario_alteracao,
            Timestamp data_criacao,
            Timestamp data_alteracao)
    {
        super();
        this.id_usuario_criacao = id_usuario_criacao;
        this.id_usuario_alteracao = id_usuario_alteracao;
        this.data_criacao = data_criacao;
        this.data_alteracao = data_alteracao;
    }

    public Base(Integer id_org,
            Integer id_usuario_criacao,
            Integer id_usuario_alteracao)
    {
        super();
        this.id_org = id_org;
        this.id_usuario_criacao = id_usuario_criacao;
        this.id_usuario_alteracao = id_usuario_alteracao;
    }

    public Base(Integer id_usuario_criacao,
            Integer id_usuario_alteracao)
    {
        super();
        this.id_usuario_criacao = id_usuario_criacao;
        this.id_usuario_alteracao = id_usuario_alteracao;
    }

    public Base(
            Integer id_org,
            Integer id_usuario_criacao,
            Integer id_usuario_alteracao,
            Timestamp data_criacao,
            Timestamp data_alteracao)
    {
        super();
        this.id_org = id_org;
        this.id_usuario_criacao = id_usuario_criacao;
        this.id_usuario_alteracao = id_usuario_alteracao;
        this.data_criacao = data_criacao;
        this.data_alteracao = data_alteracao;
    }

    public void setId_usuarios(Integer id_usuario_criacao,
            Integer id_usuario_alteracao)
    {
        this.id_usuario_criacao = id_usuario_criacao;
        this.id_usuario_alteracao = id_usuario_alteracao;
    }

    public void setAll(
            Integer id_org,
            Integer id_usuario_criacao,
            Integer id_usuario_alteracao,
            Timestamp data_criacao,
            Timestamp data_alteracao)
    {
        this.id_org = id_org;
        this.id_usuario_criacao = id_usuario_criacao;
        this.id_usuario_alteracao = id_usuario_alteracao;
        this.data_criacao = data_criacao;
        this.data_alteracao = data_alteracao;
    }

    public void setId_usuario_criacao(Integer id_usuario_criacao)
    {
        this.id_usuario_criacao = id_usuario_criacao;
    }

    public void setId_usuario_alteracao(Integer id_usuario_alteracao)
    {
        this.id_usuario_alteracao = id_usuario_alteracao;
    }

    public void setData_criacao(Timestamp data_criacao)
    {
        this.data_criacao = data_criacao;
    }

    public void setData_alteracao(Timestamp data_alteracao)
    {
        this.data_alteracao = data_alteracao;
    }

    @Field(updatable = false, ignoreForChangeInspection = true)
    public Integer getId_usuario_criacao()
    {
        return id_usuario_criacao;
    }

    @Field(ignoreForChangeInspection = true)
    public Integer getId_usuario_alteracao()
    {
        return id_usuario_alteracao;
    }

    @Field(typeValorDefault = ValorDefault.TIMESTAMP_SE_NULL, updatable = false, ignoreForChangeInspection = true)
    public Timestamp getData_criacao()
    {
        return data_criacao;
    }

    @Field(typeValorDefault = ValorDefault.TIMESTAMP, ignoreForChangeInspection = true)
    public Timestamp getData_alteracao()
    {
        return data_alteracao;
    }

    /**
     * Null is skipped rather than assigned, which lets setDadosBasicos pass the user's
     * organization id without checking it.
     */
    public void setId_org(Integer id_org)
    {
        if (id_org != null)
        {
            this.id_org = id_org;
        }
    }

    /**
     * On insert this also fills the organization, the creator and the creation time; on every call
     * it fills the modifying user and the modification time. The two times come from separate
     * Calendar reads, so on insert they can differ by a few milliseconds. A null user changes
     * nothing.
     */
    public void setDadosBasicos(IUsuario usuario, boolean insert)
    {
        if (usuario == null)
        {
            return;
        }
        if (insert)
        {
            setId_org(usuario.idOrganizacao());
            setId_usuario_criacao(usuario.idUsuario());
            setData_criacao(new Timestamp(Calendar.getInstance().getTimeInMillis()));
        }
        setId_usuario_alteracao(usuario.idUsuario());
        setData_alteracao(new Timestamp(Calendar.getInstance().getTimeInMillis()));
    }

    @Field(isIndex = true, updatable = false, ignoreForChangeInspection = true)
    public Integer getId_org()
    {
        return id_org;
    }

    /**
     * Gives only the runtime class name, with no field values.
     */
    @Override
    public String toString()
    {
        return getClass().getName();
    }

    /**
     * The four statement methods pass this object, as its runtime subclass, to the engine's static
     * builders.
     */
    @Override
    public String toInsert()
    {
        return Insert.getInsert(this);
    }

    @Override
    public String toUpdate()
    {
        return Update.getUpdate(this);
    }

    @Override
    public String toDelete()
    {
        return Delete.getDelete(this);
    }

    @Override
    public String toSelect()
    {
        return Select.getSelect(this);
    }

    @Override
    public String toSelect(String where, String orderBy)
    {
        return Select.getSelect(this, where, orderBy);
    }

    /**
     * Cria um O script de insert SQL.
     * 
     * @param table
     *            Tabela que se quer inserir.
     * @param campos
     *            Campos que se quer inserir.
     * @param valores
     *            Valores correspondentes aos campos.
     * @return Retorna o script SQL.
     */
    public String getInsert(String table, String[] campos, String[] valores)
    {
        // The arrays pair by index, and a mismatch fails before any text is built. Both arrays
        // must be non-empty for the column list and the values list to be closed.
        if (campos.length != valores.length)
        {
            throw new IllegalArgumentException("insert()-Número de Campos diferente do número de Valores");
        }
        String query = "insert into " + table + "(";
        for (int i = 0; i < campos.length; i++)
        {
            query += campos[i];
            if (campos.length - 1 != i)
            {
                query += ",";
            }
            else
            {
                query += ") values(";
            }
        }
        for (int i = 0; i < valores.length; i++)
        {
            // The literal text "null" becomes an unquoted SQL null; every other value is formatted
            // by Util.getFieldValue. Example: table t, campos {a,b} and valores {"5","null"} give
            // insert into t(a,b) values(<getFieldValue of "5">,null).
            if (valores[i].equals("null"))
            {
                query += "null";
            }
            else
            {
                query += Util.getFieldValue(valores[i]);
            }
            if (valores.length - 1 != i)
            {
                query += ",";
            }
            else
            {
                query += ")";
            }
        }
        return query;
    }

    /**
     * Cria um O script de delete SQL.
     * 
     * @param table
     *            Tabela de onde se quer excluir.
     * @param campos
     *            Campos usados na condição.
     * @param valores
     *            Valores dos respectivos campos.
     * @param opera
     *            Condicional:éIgual, < >..., verifique a lista de opções.
     * @param condi
     *            Operadores AND ou OR entre as condições.
     * @return Retorna o script SQL.
     */
    public String getDelete(String table, String[] campos, String[] valores,
            String[] opera, String[] condi)
    {
        if ((campos.length == valores.length) && (campos.length == opera.length))
        {
            // Conditions need one fewer connector than fields. With no fields condi would need
            // length -1, so an empty field list always throws.
            if (condi.length != (valores.length - 1))
            {
                throw new IllegalArgumentException("delete()-Condições erro");
            }
            // A single space separates the table name from the leading space that geraWhere adds.
            String query = "delete from " + table + " ";
            query += geraWhere(campos, valores, opera, condi);
            return query;
        }
        throw new IllegalArgumentException("delete()-Número de Campos diferente do número de Valores ou op");
    }

    /**
     * Cria um O script de update SQL.
     * 
     * @param table
     *            Tabela que se quer atualizar.
     * @param campos
     *            Campos que será modificados.
     * @param valores
     *            Novos valores dos campos.
     * @param camposWhere
     *            Campos para ser utilizado no where.
     * @param valoresWhere
     *            Valores do where.
     * @param operadores
     *            Condicional:éIgual, < >..., verifique a lista de opções.
     * @param condicional
     *            Operadores AND ou OR entre as condições.
     * @return Retorna o script SQL.
     */
    public String getUpdate(String table, String[] campos, String[] valores,
            String[] camposWhere,
            String[] valoresWhere, String[] operadores, String[] condicional)
    {
        // Only the set lists are checked here; geraWhere checks the where arrays.
        if (campos.length != valores.length)
        {
            throw new IllegalArgumentException("update()-Número de Campos diferente do número de Valores");
        }
        String query = "update " + table + " set ";
        for (int i = 0; i < campos.length; i++)
        {
            query += campos[i];
            // Every value goes through Util.getFieldValue.
            query += "=" + Util.getFieldValue(valores[i]);
            if (campos.length - 1 != i)
            {
                query += ",";
            }
        }
        query += " ";
        // With empty where arrays geraWhere returns an empty string, so the statement then has no
        // where clause and applies to every row of the table.
        query += geraWhere(camposWhere, valoresWhere, operadores, condicional);
        return query;
    }

    /**
     * Este método gera a condição de WHERE bem como AND e OR.
     * 
     * @param campos
     *            Campos que serão usados na condição de WHERE.
     * @param valores
     *            Valores correspondente aos campos.
     * @param operadores
     *            Condicional:éIgual, < >..., verifique a lista de opções.
     * @param condicional
     *            Operador AND ou OR
     * @return String que representa a condição do WHERE.
     */
    protected String geraWhere(String[] campos, String[] valores,
            String[] operadores,
            String[] condicional)
    {
        // Fields, values and operators must match one to one.
        if (campos.length != valores.length || operadores.length != valores.length)
        {
            throw new IllegalArgumentException("geraWhere()-Número de Campos diferente do número de Valores ou Operadores");
        }
        // Connectors sit between conditions, so n conditions need n-1 of them; this check is
        // skipped when there are no fields.
        if (condicional.length != campos.length - 1 && campos.length != 0)
        {
            throw new IllegalArgumentException("geraWhere()-Número de condicinais incorreto!");
        }
        if ((condicional.length == 0) && (campos.length == 0))
        {
            return "";
        }
        String where = " where ";
        if (valores == null)
        {
            return where;
        }

        // Values are concatenated verbatim, not passed through Util.getFieldValue, so callers
        // supply them already formatted. Example: campos {a,b}, valores {1,'x'}, operadores {=,<>}
        // and condicional {and} give " where a = 1 and b <> 'x'".
        for (int i = 0; i < campos.length; i++)
        {
            where += (campos[i] + " " + operadores[i] + " " + valores[i]);
            if (campos.length - 1 != i)
            {
                where += (" " + condicional[i] + " ");
            }
        }
        return where;
    }

    /**
     * Sets creator and modifier to the same user id but touches neither the organization nor the
     * timestamps, unlike setDadosBasicos.
     */
    public void setUsuario(IUsuario usuario)
    {
        if (usuario != null)
        {
            this.setId_usuario_alteracao(usuario.idUsuario());
            this.setId_usuario_criacao(usuario.idUsuario());
        }
    }

    public boolean isBuscaIndexada()
    {
        return buscaIndexada;
    }

    public void setBuscaIndexada(boolean buscaIndexada)
    {
        this.buscaIndexada = buscaIndexada;
    }

    @Override
    public Object clone()
    {
        try
        {
            Class<? extends Base> clazz = getClass();
            Object clone = clazz.newInstance();
            Method[] methods = clazz.getMethods();
            for (Method method : methods)
            {
                if (method.isAnnotationPresent(Field.class) || method.isAnnotationPresent(Lookup.class))
                {
                    Field field = method.getAnnotation(Field.class);
                    if (field == null || (!field.isPrimaryKey()))
                    {
                        Object value = method.invoke(this);
                        // For example, getId_org maps to setId_org. The setter must accept exactly
                        // the getter's return type, or getMethod throws NoSuchMethodException.
                        String setter = "set" + method.getName().substring(3);
                        // Null values are skipped, so the clone keeps whatever its constructor set
                        // for those properties.
                        if (value != null)
                        {
                            Method set = clazz.getMethod(setter, method.getReturnType());
                            set.invoke(clone, value);
                        }
                    }
                }
            }
            return clone;
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        // Every reflective failure is printed above and then reported as this exception, so clone
        // never returns null.
        throw new IllegalStateException("Erro ao clonar " + getClass().getName());
    }

    @Override
    public boolean isIgnorarLog()
    {
        // NENHUM PROBLEMA APENAS EM CASO EXTREMO UTILIZE PARA EVITAR
        // REGISTROS DE LOGS.
        return isIgnorarLog;
    }

    @Override
    public void setIgnorarLog(boolean isIgnorarLog)
    {
        this.isIgnorarLog = isIgnorarLog;
    }

    public boolean isNewObjectInCache()
    {
        return isNewObjectInCache;
    }

    public void setNewObjectInCache(boolean isNewObjectInCache)
    {
        this.isNewObjectInCache = isNewObjectInCache;
    }

}
