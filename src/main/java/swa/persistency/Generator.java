package swa.persistency;

import swa.persistency.exceptions.GenericException;

/**
 * Gera códigos genéricos no banco e atualiza tb_generators
 * 
 * 
 */
public interface Generator {


	/**
	 * Consulta uma sequence por um código no banco e se não existir cria um.
	 * 
	 * @param gen
	 * @param trx: utiliza a transação para consultar utilizando a conexão da transação
	 * @return
	 * @exception GenericException
	 */
	public int getSequence(String gen, Transaction trx) throws GenericException;

	/**
	 * Consulta uma sequence por um código no banco e se não existir cria um.
	 * 
	 * @param gen
	 * @return
	 * @exception GenericException
	 */
	public int getSequence(String gen) throws GenericException;

	/**
	 * Consulta por um código no banco e incrementa
	 * 
	 * Se não existir registro para o gen na tabela tb_generators, ele é criado.
	 * 
	 * @param gen
	 * @param trx
	 * @return
	 * @exception GenericException
	 */
	public int getGen(String gen, Transaction trx) throws GenericException;

	/**
	 * Consulta por um código no banco e incrementa
	 * 
	 * Se não existir registro para o gen na tabela tb_generators, ele é criado.
	 * 
	 * @param gen
	 * @return
	 * @exception GenericException
	 */
	public int getGen(String gen) throws GenericException;

	/**
	 * Atualiza o valor no generator para o maior valor registrado para a
	 * tabela mais um. Assim evita inserir um valor que ja exista.
	 * 
	 * @param clazz classe desejada utilizar a annotation @Table e @Field
	 * @param trx: possibilidade de usar a mesma transação
	 */
	public void updateGen(Class clazz, Transaction trx) throws GenericException;

	/***
	 * Atualiza o generator para valor especifico
	 * 
	 * @param clazz
	 * @param id
	 * @throws GenericException
	 */
	public void updateGen(Class clazz, Integer id) throws GenericException;

	/***
	 * Atualiza o generator para valor especifico
	 * 
	 * @param clazz
	 * @param id
	 * @throws GenericException
	 */
	public void updateGen(Class clazz, Long id) throws GenericException;

	/**
	 * Atualiza o valor no generator para o maior valor registrado para a
	 * tabela mais um. Assim evita inserir um valor que ja exista.
	 * 
	 * @param clazz classe desejada utilizar a annotation @Table e @Field
	 */
	public void updateGen(Class clazz) throws GenericException;

}
