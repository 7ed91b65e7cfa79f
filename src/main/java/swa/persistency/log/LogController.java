package swa.persistency.log;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

import swa.persistency.Entity;
import swa.persistency.Transaction;
import swa.persistency.annotation.log.LogDescricaoDelete;
import swa.persistency.annotation.log.LogDescricaoErro;
import swa.persistency.annotation.log.LogDescricaoInsert;
import swa.persistency.annotation.log.LogDescricaoUpdate;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.engine.Util;

/**
 * Classe principal responsável pelo controle de Logs.
 * 
 */
public class LogController {

	/**
	 * Public and mutable, so it can be replaced, or read while still null, without going through
	 * getInstance.
	 */
	public static LogController instance = null;

	/**
	 * Interface de logs.
	 */
	private ILogger iLogger = null;

	private boolean gravarLogsDoSistemaNaBase = false;

	private boolean debug = false;

	private ArrayList<String> filters = new ArrayList<String>();

	/**
	 * Se configurada para guardar logs na base, irá ignorar as classes da black
	 * list.
	 */
	private ArrayList<String> blackListForDatabaseLogs = new ArrayList<String>(0);

	public void addBlackListDatabaseLog(Class<? extends Base> clazz) {
		this.blackListForDatabaseLogs.add(clazz.getName());
	}

	public void printLogBlackListClasses() {
		System.out.println("OBJETOS NEGADOS PARA INSERCAO NA TB_LOG - inicio");
		for (String s : blackListForDatabaseLogs) {
			System.out.println(s);
		}
		System.out.println("OBJETOS NEGADOS PARA INSERCAO NA TB_LOG - fim");
	}

	public boolean isGravarLogsDoSistemaNaBase() {
		return gravarLogsDoSistemaNaBase;
	}

	public void setGravarLogsDoSistemaNaBase(boolean gravarLogsDoSistemaNaBase) {
		this.gravarLogsDoSistemaNaBase = gravarLogsDoSistemaNaBase;
	}

	private LogController() {
		// Only the exact values "true" or "1" turn debug on; any other value, or none, leaves it
		// off.
		String str = System.getProperty("jacad.db.log.debug");
		if (str != null) {
			if ("true".equals(str) || "1".equals(str)) {
				// ativa flag para debug apenas quando a propriedade estiver ativa
				setDebug(true);
			}
		}
	}

	/**
	 * Recupera a instancia unica da aplicacao
	 * @return
	 */
	public static synchronized LogController getInstance(){
		if(instance == null){
			instance = new LogController();
		}

		return instance;
	}

	public ILogger getILogger() {
		return iLogger;
	}

	public void setILogger(ILogger logger) {
		this.iLogger = logger;
	}

	/**
	 * Imprime conteudo no log caso o debug esteja ativo
	 * @param obj
	 */
	public void debug(Object obj){
		if (!debug) {
			return;
		}
		print(obj);
	}

	/**
	 * Imprime conteudo no log
	 * @param obj
	 */
	public void print(Object obj){
		// Filters apply only here and only to String messages: any filter that is a substring of
		// the message suppresses it.
		if (obj instanceof String && filters.size() > 0) {
			for (String str : filters) {
				if (((String) obj).contains(str)) {
					return;
				}
			}
		}
		//Verifica se o logger em uso está definido para imprimir
		if(iLogger!=null && iLogger.isPrint())
			iLogger.print(obj);
	}

	/**
	 * Imprime conteudo no log
	 * @param obj
	 * @param usuario
	 */
	public void print(Object obj, IUsuario usuario){
		//Verifica se o logger em uso está definido para imprimir
		if(iLogger!=null && iLogger.isPrint())
			iLogger.print(obj);

		// Database logging must never throw into the caller, so any failure here is swallowed.
		try
		{
			if(gravarLogsDoSistemaNaBase)
			{
				log(obj, usuario, obj.toString(), (Exception)null, null);
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Imprime conteudo no log
	 * @param ex
	 */
	public void print(Exception ex){
		if(iLogger!=null && iLogger.isPrint())
			iLogger.print(ex);
	}

	/**
	 * Imprime conteudo no log
	 * @param ex
	 */
	public void print(Exception ex,IUsuario usuario){
		if(iLogger!=null && iLogger.isPrint())
			iLogger.print(ex);

		if(gravarLogsDoSistemaNaBase)
		{
			log(usuario, ex, null);
		}
	}

	/**
	 * Imprime conteudo no log
	 * @param obj
	 * @param ex
	 */
	public void print(Object obj , Exception ex){
		//Verifica se o logger em uso está definido para imprimir
		if(iLogger!=null && iLogger.isPrint())
			iLogger.print(obj , ex);
	}

	/**
	 * Imprime conteudo no log
	 * @param obj
	 * @param ex
	 */
	public void print(Object obj , Exception ex , IUsuario usuario){
		//Verifica se o logger em uso está definido para imprimir
		if(iLogger!=null && iLogger.isPrint())
			iLogger.print(obj , ex);

		try
		{
			if(gravarLogsDoSistemaNaBase)
			{
				log(obj, usuario, ex.getMessage(), ex, null);
			}
		}
		catch (Exception e) {}
	}

	/**
	 * ex must not be null; its message becomes the stored text.
	 */
	public void log(Exception ex, Transaction tr)
	{
		log(null,	null,	ex.getMessage(),	ex, tr);
	}

	public void log(IUsuario usuario, Exception ex, Transaction tr)
	{
		log(null,	usuario,	ex.getMessage(),	ex, tr);
	}

	public void log(IUsuario usuario, String msg, Exception ex, Transaction tr)
	{
		log(null,	usuario,	msg,	ex, tr);
	}

	public void log(Object obj, IUsuario usuario, String msg, Transaction tr)
	{
		log(obj, usuario, msg, (Exception)null, tr);
	}

	public void log(Object obj, IUsuario usuario, String msg, Exception ex, Transaction tr)
	{
		StackTraceElement[] s = null;
		if(ex!=null){
			s = ex.getStackTrace();
		}
		log(obj, usuario, msg, s, tr);
	}

	/**
	 * Every stored entry passes through here. The early returns keep writes to tb_log, and
	 * failures that mention tb_log, from queuing more log entries in a loop.
	 */
	public void log(Object obj, IUsuario usuario, String msg, StackTraceElement[] s, Transaction tr)
	{
		if(!gravarLogsDoSistemaNaBase){
			return;
		}
		// objeto a ser salvo na tabela de log
		LogObject log = null;
		// classe do objeto em processo de insert, update ou select
		String logClass = null;
		/*
		 * nao salva logs do próprio objeto LogObject
		 * nao trata operacoes em tb_log executadas automaticamente a cada erro a partir de logs do sistema
		 */
		if(obj != null){
			if (obj instanceof LogObject) {
				return;
			}else{
				logClass = obj.getClass().getName();
			}
		}

		if(msg!=null && msg.contains("tb_log")){
			return;
		}

		// nao salva logs das classes na black list
		if(blackListForDatabaseLogs.contains(logClass)){
			return;
		}

		log = new LogObject();

		// configura operacao e dados do usuario
		if(usuario != null){
			log.setId_org(usuario.idOrganizacao());
			log.setIdUsuario(usuario.idUsuario());
			log.setNome(usuario.nome());

			// The operation is set only when a user is given. A stack trace wins as ERRO;
			// otherwise the first case-sensitive SQL match decides, so uppercase SQL leaves it
			// null.
			if(s!=null ){
				log.setOperacao("ERRO");
			}else if(StringUtils.contains(msg, "insert into ")){
				log.setOperacao("INSERT");
			}else if(StringUtils.contains(msg, "update ")){
				log.setOperacao("UPDATE");
			}else if(StringUtils.contains(msg, "delete from ")){
				log.setOperacao("DELETE");
			}
		}

		// configura classe do objeto em processo de insert, update ou select
		if(obj instanceof Entity){
			Integer id = Util.getPrimaryKeyValue((Entity)obj);
			log.setEntidade(obj.getClass().getName());
			log.setIdRegistro(id);
			String descricao = null;
			try {
				descricao = getDescricaoLog(obj,log.getOperacao(),id,tr);
				log.setDescricao(descricao);
				log.set_trx(tr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		log.setData(new Timestamp(Calendar.getInstance().getTimeInMillis()));

		// configura mensagem e stack trace do erro
		log.setMensagem(msg);
		if(s!=null){
			String ex = "";
			// Frames are joined with no line break, e.g. two frames give "\tat A.b(A.java:1)\tat
			// C.d(C.java:2)"; an empty array stores an empty string.
			for(int i=0; i<s.length; i++){
				ex += "\tat " + s[i];
			}
			log.setStackTrace(ex);
		}

		GerenciadorLog.getInstance().addLog(log);
	}

	/**
	 * Verifica se as entidades estão marcadas com as anotações para recuperar a descrição do log
	 * @param obj
	 * @param operacao
	 * @param id
	 * @param tr
	 * @return descricao do log
	 * @throws Exception
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private String getDescricaoLog(Object obj, String operacao, Integer id, Transaction tr) throws Exception
	{
		// The default text depends on the operation; a null or unknown operation yields an empty
		// string and skips the annotation lookup.
		String className = obj.getClass().getSimpleName();
		String descricao = "";
		Class clazz = null;
		if("ERRO".equalsIgnoreCase(operacao))
		{
			clazz = LogDescricaoErro.class;
			descricao = "Erro ao persistir registro da classe "+className+" com a chave primária "+id;
		}
		else if("INSERT".equalsIgnoreCase(operacao))
		{
			clazz = LogDescricaoInsert.class;
			descricao = "Inserção de registro da classe "+className+" com a chave primária "+id;
		}
		else if("UPDATE".equalsIgnoreCase(operacao))
		{
			clazz = LogDescricaoUpdate.class;
			descricao = "Alteração de registro da classe "+className+" com a chave primária "+id;
		}
		else if("DELETE".equalsIgnoreCase(operacao))
		{
			clazz = LogDescricaoDelete.class;
			descricao = "Remoção de registro da classe "+className+" com a chave primária "+id;
		}

		// The annotation must expose query() and message(). When it is present, its message
		// replaces the default even if no query runs; ":pk" is replaced by the id, and only the
		// first row fills the message.
		if (obj!=null && obj.getClass()!=null && clazz!=null && obj.getClass().isAnnotationPresent(clazz)) {
			Object o = obj.getClass().getAnnotation(clazz);
			String query = o.getClass().getMethod("query").invoke(o).toString();
			String message = o.getClass().getMethod("message").invoke(o).toString();
			if(query!=null && !"".equals(query) && tr!=null)
			{
				query = query.replaceAll(":pk", id.toString());
				ResultSet rs = tr.executeQuery(query);
				try {
					if (rs.next())
						message = Util.replaceStringValuesForValidate(rs,message);
				} finally {
					rs.close();
				}
			}
			descricao = message;
		}
		return descricao;
	}

	/**
	 * Returns the live list, so changes made through it affect print at once.
	 */
	public ArrayList<String> getFilters()
	{
		return filters;
	}

	public void setFilters(ArrayList<String> filters)
	{
		this.filters = filters;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
