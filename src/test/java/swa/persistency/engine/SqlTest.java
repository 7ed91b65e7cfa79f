/*
 * Checks the SQL text the engine builds from annotated beans and runs some of it to prove that the
 * quoting holds. Covered are the insert, update, delete, select and create-table statements,
 * multi-row inserts and insert-or-update. The string helpers SqlBuilder, QueryUtil and SQLUtil are
 * checked too. Linha's annotations carry the match modes, ordering, null defaults and a field left
 * out of updates. ComMapa stores a Map through MapConverter, and Orcamento is used for clone and
 * key-name lookup.
 */
package swa.persistency.engine;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import swa.persistency.BancoTeste;
import swa.persistency.ObjectManagerTest.Item;
import swa.persistency.ValidacaoTest.Conta;
import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.OrderByColumn;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.ValorDefault;
import swa.persistency.annotation.OrderByColumn.OrderByType;
import swa.persistency.annotation.converters.MapConverter;
import swa.persistency.beans.Base;
import swa.persistency.builders.SqlBuilder;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.Query;
import swa.persistency.query.QueryFactory;
import swa.persistency.query.QueryUtil;

public class SqlTest extends BancoTeste {

	/**
	 * excludeFields keeps the org and audit columns out of generated SQL, so tb_sql is created
	 * without them. Because id is auto-increment, inserts leave it out.
	 */
	@Table(value = "tb_sql", excludeFields = { "id_org", "id_usuario_criacao", "id_usuario_alteracao", "data_criacao", "data_alteracao" })
	public static class Linha extends Base {
		private Integer id, quantidade; private String nome, fim, exato; private Timestamp criado;

		@Field(value = "id", isPrimaryKey = true, isAutoIncrement = true)
		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		@Field(matchMode = MatchMode.ANYWHERE)
		@OrderByColumn(ordem = 1, type = OrderByType.DESC)
		public String getNome() { return nome; }
		public void setNome(String nome) { this.nome = nome; }
		@Field(matchMode = MatchMode.END)
		public String getFim() { return fim; }
		public void setFim(String fim) { this.fim = fim; }
		@Field(matchMode = MatchMode.EXACT)
		public String getExato() { return exato; }
		public void setExato(String exato) { this.exato = exato; }
		@Field(typeValorDefault = ValorDefault.INTEGER_SE_NULL, valorDefault = "5")
		public Integer getQuantidade() { return quantidade; }
		public void setQuantidade(Integer quantidade) { this.quantidade = quantidade; }
		// The current timestamp is used when null, and updatable=false keeps criado out of every
		// generated update.
		@Field(typeValorDefault = ValorDefault.TIMESTAMP_SE_NULL, updatable = false)
		public Timestamp getCriado() { return criado; }
		public void setCriado(Timestamp criado) { this.criado = criado; }
	}

	@Table(value = "tb_mapa", excludeFields = { "id_org", "id_usuario_criacao", "id_usuario_alteracao", "data_criacao", "data_alteracao" })
	public static class ComMapa extends Base {
		private Map<String, String> extras;

		@Field
		public Map<String, String> getExtras() { return extras; }
		public void setExtras(Map<String, String> extras) { this.extras = extras; }
	}

	@Table(value = "tb_orcamento")
	public static class Orcamento extends Base {
		private Integer id; private java.util.Date prazo; private Double budget;

		@Field(isPrimaryKey = true)
		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		@Field
		public java.util.Date getPrazo() { return prazo; }
		public void setPrazo(java.util.Date prazo) { this.prazo = prazo; }
		@Field
		public Double getBudget() { return budget; }
		public void setBudget(Double budget) { this.budget = budget; }
	}

	static String n(String sql) {
		// Collapses every run of whitespace to one space and trims, so the asserts ignore the
		// layout of generated SQL.
		return sql.replaceAll("\\s+", " ").trim();
	}

	/** coluna -> valor de um "insert into t(a,b)values(x,y)" sem virgulas nos valores */
	static Map<String, String> valores(String insert) {
		// Columns are the text between the first '(' and ")values(". The values start 8 characters
		// later, the length of ")values(", and stop before the last ')'. So "t(a,b)values(x,y)"
		// maps a to x and b to y.
		String[] colunas = insert.substring(insert.indexOf('(') + 1, insert.indexOf(")values(")).split(",");
		String[] valores = insert.substring(insert.indexOf(")values(") + 8, insert.length() - 1).split(",");
		Map<String, String> mapa = new HashMap<String, String>();
		for (int i = 0; i < colunas.length; i++) {
			mapa.put(colunas[i], valores[i]);
		}
		return mapa;
	}

	static Linha linha(String nome) {
		Linha l = new Linha();
		l.setNome(nome);
		return l;
	}

	@Test
	public void insertUpdateEDeleteDoBean() throws Exception {
		// The name holds a quote and a backslash; toInsert doubles both, giving 'O''Brien \\ x' in
		// the SQL.
		Linha l = linha("O'Brien \\ x");
		Map<String, String> v = valores(l.toInsert());
		assertTrue(l.toInsert().startsWith("insert into tb_sql("));
		assertFalse(v.containsKey("id"));
		assertEquals("'O''Brien \\\\ x'", v.get("nome"));
		// quantidade was null, so the default 5 is written. criado gets a timestamp, and fim is
		// written as the SQL literal null.
		assertEquals("'5'", v.get("quantidade"));
		assertTrue(v.get("criado").matches("'\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*'"));
		assertEquals("null", v.get("fim"));

		ComMapa m = new ComMapa();
		m.setExtras(Map.of("cor", "azul"));
		String gravado = valores(m.toInsert()).get("extras");
		// The opening quote and the last two characters are cut off before MapConverter reads the
		// text back into the same one-entry map.
		assertEquals(Map.of("cor", "azul"), new MapConverter().convert(Map.class, gravado.substring(1, gravado.length() - 2)));

		l.setId(3);
		String update = l.toUpdate();
		assertTrue(update, update.startsWith("update tb_sql set "));
		assertTrue(update, update.contains("nome = 'O''Brien \\\\ x'") && update.contains("fim=null") && update.contains("quantidade = '5'"));
		// criado (updatable=false) and the key stay out of the set list; the key appears only in
		// the where.
		assertFalse(update, update.contains("criado") || update.contains("id ="));
		assertTrue(update, update.endsWith(" where id='3'"));
		assertEquals("delete from tb_sql where id='3'", l.toDelete());
	}

	@Test
	public void insertEUpdateMontadosPorCamposEValoresNaBase() throws Exception {
		executar("drop table if exists tb_sql", "create table tb_sql (id int auto_increment primary key, nome varchar(20), fim varchar(20), exato varchar(20), quantidade int, criado timestamp null)");
		String[] nome = { "nome" }, vazio = {};
		// The first getUpdate has empty where arrays, so it sets exato on every row. The second
		// one gets its where value already quoted ('O''Brien') with the operator "=", while its
		// set value is quoted by the method.
		executar(new Query().getInsert("tb_sql", new String[] { "nome", "fim" }, new String[] { "O'Brien", "null" }),
				new Linha().getInsert("tb_sql", nome, new String[] { "D'Avila \\" }),
				new Query().getUpdate("tb_sql", new String[] { "exato" }, new String[] { "Joana d'Arc" }, vazio, vazio, vazio, vazio),
				new Linha().getUpdate("tb_sql", new String[] { "fim" }, new String[] { "l'fim" }, nome, new String[] { "'O''Brien'" }, new String[] { "=" }, vazio));
		Linha filtro = new Linha();
		filtro.setExato("Joana d'Arc");
		ArrayList<Linha> lidas = QueryFactory.getInstance().newInstance(Linha.class).select(filtro);
		// Both rows match the exato filter and come back in nome DESC order, so O'Brien comes
		// before D'Avila. Only O'Brien's fim was updated.
		assertEquals(List.of("O'Brien|l'fim", "D'Avila \\|null"), lidas.stream().map(x -> x.getNome() + "|" + x.getFim()).toList());

		java.lang.reflect.Method quantidade = Linha.class.getMethod("getQuantidade");
		// A value of 3 is present, so it is returned instead of the annotated default 5.
		assertEquals(3, Util.getValorDefault(ValorDefault.INTEGER_SE_NULL, quantidade.getAnnotation(Field.class), 3));
		Orcamento orcamento = new Orcamento();
		orcamento.setId(1);
		orcamento.setPrazo(Date.valueOf("2026-12-31"));
		orcamento.setBudget(9.5);
		Orcamento copia = (Orcamento) orcamento.clone();
		// clone copies prazo and budget but leaves the primary key null.
		assertEquals(Arrays.asList(null, Date.valueOf("2026-12-31"), 9.5), Arrays.asList(copia.getId(), copia.getPrazo(), copia.getBudget()));
		// The key annotation has no column name, so the name comes from the getter: getId gives
		// id.
		assertEquals("id", Util.getPrimaryKeyName(Orcamento.class));
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void insercoesMultiplasEInsertOrUpdateNaBase() throws Exception {
		executar("drop table if exists tb_sql", "create table tb_sql (id int auto_increment primary key, nome varchar(20), fim varchar(20), exato varchar(20), quantidade int, criado timestamp null)");
		ArrayList linhas = new ArrayList(List.of(linha("a"), linha("b"), linha("c")));
		// One statement inserts all three beans, which get ids 1, 2 and 3 from auto-increment.
		executar(Insert.getMultipleInsert(linhas));
		((Linha) linhas.get(0)).setId(1);
		((Linha) linhas.get(0)).setNome("a2");
		((Linha) linhas.get(1)).setId(2);
		((Linha) linhas.get(1)).setNome("b2");
		((Linha) linhas.get(2)).setId(10);
		// With 2 per statement, three beans need two statements: ids 1 and 2 are renamed and id 10
		// is new.
		ArrayList<String> consultas = InsertOrUpdate.getInsertOrUpdate(linhas, 2);
		assertEquals(2, consultas.size());
		assertTrue(consultas.get(0).contains(" on duplicate key update "));
		executar(consultas.toArray(new String[0]));

		Linha filtro = new Linha();
		filtro.setQuantidade(5);
		ArrayList<Linha> lidas = QueryFactory.getInstance().newInstance(Linha.class).select(filtro);
		// Every row has quantidade 5 from the insert default. Ordered by nome DESC: c (id 3), c
		// (id 10), b2, a2.
		assertEquals(List.of("c", "c", "b2", "a2"), lidas.stream().map(Linha::getNome).toList());
		assertTrue(lidas.stream().anyMatch(x -> x.getId() == 10));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void selectComMatchModesOrdemQueryDefaultELookup() throws Exception {
		Linha l = new Linha();
		l.setNome("a b");
		l.setFim("z");
		l.setExato("O'Brien");
		l.setQuantidade(5);
		String sql = n(l.toSelect());
		assertTrue(sql, sql.startsWith("select "));
		assertTrue(sql, sql.contains(" from tb_sql tb_sql where 1=1 "));
		// The match modes pick the pattern: ANYWHERE gives '%a b%', END gives '%z', and EXACT
		// gives a bracketed equality with the quote doubled. quantidade has no match mode and gets
		// a plain equality.
		assertTrue(sql, sql.contains(" and upper(tb_sql.nome) like upper('%a b%')"));
		assertTrue(sql, sql.contains(" and upper(tb_sql.fim) like upper('%z')"));
		assertTrue(sql, sql.contains(" and (tb_sql.exato) = ('O''Brien')"));
		assertTrue(sql, sql.contains(" and tb_sql.quantidade='5'"));
		// The order comes from the OrderByColumn on getNome. getOrderBy below builds the same
		// clause for a caller-chosen alias.
		assertTrue(sql, sql.endsWith(" order by tb_sql.nome DESC"));
		assertEquals("l.nome DESC", Util.getOrderBy(Linha.class, "l"));

		Item item = new Item();
		item.setCategoria("gra os");
		// The caller's where goes before the QueryDefault where, and the order is the caller's.
		// The Lookup property is matched by prefix, giving 'gra os%', against c.nome.
		String comDefault = n(item.toSelect("i.id_item > 0", "i.id_item"));
		assertTrue(comDefault, comDefault.contains("c.nome AS categoria") && comDefault.contains(" from tb_item i left join tb_categoria c on (c.id_categoria = i.id_categoria) where i.id_item > 0 and 1=1 and upper(c.nome) like upper('gra os%') order by i.id_item"));

		executar("drop table if exists tb_sql", "create table tb_sql (id int auto_increment primary key, nome varchar(20), fim varchar(20), exato varchar(20), quantidade int, criado timestamp null)",
				"insert into tb_sql (nome, exato) values ('a', 'O''Brien')");
		Linha exato = new Linha();
		exato.setExato("O'Brien");
		assertEquals(1, QueryFactory.getInstance().newInstance(Linha.class).select(exato).size());
		// equal escapes the quote, so the fragment can be pasted into a raw query and still find
		// the row.
		String where = SqlBuilder.builder().equal("exato", "O'Brien").getSqlFinal();
		assertEquals(1, new ObjectManagerImpl().searchByQuery("select * from tb_sql where " + where, Linha.class, USUARIO).size());
	}

	@Test
	public void createTable() throws Exception {
		String create = CreateTable.getCreateTable(new Conta());
		assertTrue(create, create.startsWith("create table tb_conta("));
		// String maps to varchar(500) and Integer to int(11). The audit column data_criacao is
		// kept and id_org is left out. The statement is then executed to show that it is valid.
		assertTrue(create, create.contains("nome varchar(500) default null") && create.contains("saldo int(11) default null")
				&& create.contains("data_criacao timestamp") && !create.contains("id_org"));
		executar("drop table if exists tb_conta", create, "insert into tb_conta (id_conta, nome) values (1, 'x')");
		create = CreateTable.getCreateTable(new Produto());
		// The statement for Produto has no ativo column and no empty slot between or after its
		// commas.
		assertTrue(create, create.contains("preco double") && !create.contains("ativo") && !create.contains(",,") && !create.contains(",)"));
		executar("drop table if exists tb_produto", create);
	}

	enum Cor { AZUL, VERDE }

	@Test
	public void sqlBuilder() {
		// equal with "" adds nothing. like wraps the value in %...% and upper(). and() and or()
		// join the conditions.
		assertEquals("a = 1 and b = 'x' or c like upper('%v%')",
				n(SqlBuilder.builder().equal("a", 1).and().equal("b", "x").equal("b", "").or().like("c", "v").getSqlFinal()));
		// The constructor strips a leading or trailing and/or from the raw text.
		assertEquals("a = 1", n(new SqlBuilder(" and a = 1 or").getSqlFinal()));
		assertEquals("a = 1", n(new SqlBuilder("or a = 1 and").getSqlFinal()));
		// A nested builder passed to and() is wrapped in parentheses.
		assertEquals("a = 1 and (b = 2 or c = 3)", n(SqlBuilder.builder().equal("a", 1).and(SqlBuilder.builder().equal("b", 2).or().equal("c", 3)).getSqlFinal()));
		assertEquals("c like upper('v%') c like upper('%v') c = ('v')", n(SqlBuilder.builder().like("c", "v", MatchMode.START)
				.like("c", "v", MatchMode.END).like("c", "v", MatchMode.EXACT).getSqlFinal()));
		// Each in/notIn list starts with -999999999 before the given values; a null list adds
		// nothing.
		assertEquals("id IN (-999999999,1,2) id NOT IN (-999999999,3)", n(SqlBuilder.builder().in("id", List.of(1, 2)).notIn("id", List.of(3)).in("id", null).getSqlFinal()));
		// String lists are quoted with quotes doubled, and enum lists use the constant names.
		assertEquals("s IN ('a','b''c') s NOT IN ('d') e IN ('AZUL','VERDE') e NOT IN ('AZUL')", n(SqlBuilder.builder().inString("s", List.of("a", "b'c"))
				.notInString("s", List.of("d")).inEnum("e", List.of(Cor.AZUL, Cor.VERDE)).notInEnum("e", List.of(Cor.AZUL)).getSqlFinal()));
		// Numbers stay bare, dates are wrapped in date() and strings are quoted. A null bound
		// drops the whole clause, as with x.
		assertEquals("n between 1 and 5 d between date('2026-01-01') and date('2026-01-31') s between 'a' and 'b''c'",
				n(SqlBuilder.builder().between("n", 1, 5).between("d", Date.valueOf("2026-01-01"), Date.valueOf("2026-01-31"))
						.between("s", "a", "b'c").between("x", null, 1).getSqlFinal()));
		// Long and BigDecimal stay bare; java.util.Date and Timestamp both render as a date with
		// no time part.
		assertEquals("n between 1 and 2.5 d between date('2026-01-01') and date('2026-01-02')", n(SqlBuilder.builder().between("n", 1L, new BigDecimal("2.5"))
				.between("d", new java.util.Date(Date.valueOf("2026-01-01").getTime()), Timestamp.valueOf("2026-01-02 10:00:00")).getSqlFinal()));
		// append puts the escaped value where :VALUE stands and drops the fragment when the value
		// is null. appendWhen adds its text only when the flag is true.
		assertEquals("x = 'O''Brien' y is null", n(SqlBuilder.builder().append("x = ':VALUE'", "O'Brien").append(" nada", null)
				.appendWhen(" y is null", true).appendWhen(" z", false).getSqlFinal()));
	}

	@Test
	public void queryUtilESqlUtil() {
		// The search text is split on whitespace, so the double space still gives two terms. Each
		// term becomes a like over the concatenated, coalesced columns cast to char, with the
		// quote in y' doubled.
		assertEquals("and upper(cast( concat( coalesce(a, '') , coalesce(b, '') ) as char)) like (upper('%x%')) and upper(cast( concat( coalesce(a, '') , coalesce(b, '') ) as char)) like (upper('%y''%'))",
				n(QueryUtil.getFieldsToWhereSearch(new String[] { "a", "b" }, "x  y'")));
		// Blank search text yields an empty string, not a clause.
		assertEquals("", QueryUtil.getFieldsToWhereSearch(new String[] { "a" }, " "));
		// The cast type is given by the caller, and with false the clause has no leading "and".
		assertEquals("upper(cast( concat( coalesce(a, '') ) as text)) like (upper('%x%')) and upper(cast( concat( coalesce(a, '') ) as text)) like (upper('%y%'))",
				n(QueryUtil.getFieldsToWhereSearchV2(new String[] { "a" }, "x y", "text", false)));
		Date inicio = Date.valueOf("2026-01-01"), fim = Date.valueOf("2026-01-31");
		// The date helpers quote the date as yyyy-mm-dd. The upper and lower bound forms compare
		// through date() on both sides.
		assertEquals("d >= '2026-01-01' and d <= '2026-01-31'", n(SQLUtil.toWhereBetweenDates("d", inicio, fim)));
		assertEquals("d = '2026-01-01'", n(SQLUtil.toWhereDate("d", inicio)));
		assertEquals("date(d) <= date('2026-01-31')", n(SQLUtil.toWhereDateMenor("d", fim)));
		assertEquals("date(d) >= date('2026-01-01')", n(SQLUtil.toWhereDateMaior("d", inicio)));
		assertEquals("'2026-01-01'", n(SQLUtil.toSql(inicio)));
	}
}
