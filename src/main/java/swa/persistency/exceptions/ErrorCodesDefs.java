/*
 * Central catalogue of error codes, each kept as a pair: a public static code string and an
 * ErrorCode built from that string plus a user-facing Portuguese message. The ErrorCode constants
 * are the values meant to be attached to exceptions through GenericException.setErrorCode. The
 * class holds only static members, so nothing is ever instantiated.
 */
package swa.persistency.exceptions;

import java.io.Serializable;

public class ErrorCodesDefs implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each ErrorCode is built once, during class initialization, from the string declared just
	 * above it. These strings are not final, but reassigning one later leaves the ErrorCode that
	 * already exists unchanged.
	 */
	public static String EML01 = "EML01";
	public static ErrorCode AUTH_MAIL_INVALID = new ErrorCode(EML01, "E-mail não validado pelo usuário");

	public static String AUTHI01 = "AUTHI01";
	public static ErrorCode AUTH_USER_INACTIVE = new ErrorCode(AUTHI01, "Usuário inativo");

	public static String EXPTK01 = "EXPTK01";
	public static ErrorCode AUTH_TOKEN_EXPIRED = new ErrorCode(EXPTK01, "Token inválido ou expirado");

	public static String ACDND01 = "ACDND01";
	public static ErrorCode ACCESS_DENIED = new ErrorCode(ACDND01, "Acesso negado");

	public static String VFLD01 = "VFLD01";
	public static ErrorCode VALIDATION_FIELD = new ErrorCode(VFLD01, "Valor informado inválido");

	public static String VORG01 = "VORG01";
	public static ErrorCode VALIDATION_ORG_NOT_FOUND = new ErrorCode(VORG01, "Org não informada");

	public static String ERDB01 = "ERDB01";
	public static ErrorCode SQL_ERROR = new ErrorCode(ERDB01, "Erro SQL");

	public static String DNF01 = "DNF01";
	public static ErrorCode DATA_NOT_FOUND = new ErrorCode(DNF01, "Registro não encontrado na base de dados");

	public static String REL01 = "REL01";
	public static ErrorCode REL_NOT_FOUND = new ErrorCode(REL01, "Relatório não encontrado no servidor");

	public static String REL02 = "REL02";
	public static ErrorCode REL_EXECUTION_ERROR = new ErrorCode(REL02, "Erro ao executar o relatório");

	public static String PRINTER01 = "PRINTER01";
	public static ErrorCode PRINTER_ERROR = new ErrorCode(PRINTER01, "Erro ao realizar impressão");

	public static String PRINTER02 = "PRINTER02";
	public static ErrorCode PRINTER_NOT_FOUND_ERROR = new ErrorCode(PRINTER02, "Impressora não encontrada");

}
