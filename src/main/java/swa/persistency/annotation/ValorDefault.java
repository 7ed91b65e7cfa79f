package swa.persistency.annotation;

/**
 * Chosen through Field.typeValorDefault. INTEGER_SE_NULL takes its value from Field.valorDefault.
 */
public enum ValorDefault {
	
	NONE, //Não faz nada
	TIMESTAMP_SE_NULL, //Insere o tempo de timestampnow + interval SE estiver null
	TIMESTAMP, //Insere sempre o timestamp 
	INTEGER_SE_NULL //Insere o valor DEFINIDO em Atributo valorDefault se o campo estiver null;

}
