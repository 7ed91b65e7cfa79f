-- Tabelas gravadas pela propria biblioteca (MySQL/MariaDB)

-- GeneratorImpl: proximo valor de cada generator
create table if not exists tb_generators (
	gen varchar(100) not null,
	valor int not null,
	primary key (gen)
) ENGINE=InnoDB;

-- LogController/GerenciadorLog: logs do sistema na base (LogObject)
create table if not exists tb_log (
	id_log int(10) NOT NULL auto_increment,
	id_usuario int(10) DEFAULT NULL,
	nome varchar(1000) DEFAULT NULL,
	entidade varchar(1000) DEFAULT NULL,
	mensagem text,
	stack_trace text,
	data timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,
	id_org int(10) DEFAULT NULL,
	descricao text,
	operacao text,
	id_registro int(10) DEFAULT NULL,
	PRIMARY KEY (id_log)
) ENGINE=InnoDB DEFAULT CHARSET=latin1;

-- DataHistoryManagerImpl: historico de dados (DataHistory)
create table if not exists tb_data_history (
	id_data_history int NOT NULL auto_increment,
	id_owner int DEFAULT NULL,
	id_referencia int DEFAULT NULL,
	tipo_referencia varchar(255) DEFAULT NULL,
	id_usuario int DEFAULT NULL,
	data_evento date DEFAULT NULL,
	data_object longtext,
	evento varchar(20) DEFAULT NULL,
	descricao text,
	id_org int DEFAULT NULL,
	id_usuario_criacao int DEFAULT NULL,
	data_criacao timestamp NULL DEFAULT NULL,
	PRIMARY KEY (id_data_history)
) ENGINE=InnoDB;
