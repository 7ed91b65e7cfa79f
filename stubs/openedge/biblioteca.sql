-- Amostra da base OpenEdge "biblioteca" (schema PUB) que MigrationProgressToMysql migra,
-- para carregar no stand-in stubs/com/ddtek/jdbc/openedge/OpenEdgeDriver (H2).
drop schema if exists PUB cascade;
create schema PUB;
create table PUB.AreasDoConhecimento (CodArea integer, Descricao varchar(60));
create table PUB.Assuntos (CodAssunto integer, Descricao varchar(60), CodArea integer);
create table PUB.AssuntosDaObra (CodObra integer, CodAssunto integer);
create table PUB.Autores (CodAutor integer, Nome varchar(80), DataNascimento date);
create table PUB.AutoresDaObra (CodObra integer, CodAutor integer, CodTipoAutor integer);
create table PUB.Bibliotecas (CodBiblioteca integer, Nome varchar(60), Ativa boolean);
create table PUB.Dominios (CodDominio integer, Descricao varchar(40));
create table PUB.Editoras (CodEditora integer, Nome varchar(60), Cidade varchar(40));
create table PUB.Emprestimos (CodEmprestimo integer, CodObra integer, Retirada timestamp, Devolucao date, Multa decimal(8,2), Devolvido boolean, Taxa double precision);
create table PUB.Feriados (Dia date, Descricao varchar(40));
create table PUB.Idiomas (CodIdioma integer, Descricao varchar(30));
create table PUB.Obras (CodObra integer, Titulo varchar(120), CodEditora integer, CodIdioma integer, Ano integer, Preco decimal(10,2), Cadastro date, Disponivel boolean);
create table PUB.Origens (CodOrigem integer, Descricao varchar(30));
create table PUB.Series (CodSerie integer, Descricao varchar(60));
create table PUB.TiposDeAutores (CodTipoAutor integer, Descricao varchar(30));
create table PUB.TiposDeObra (CodTipoObra integer, Descricao varchar(30));

insert into PUB.AreasDoConhecimento values (1, 'Literatura'), (2, 'Historia');
insert into PUB.Autores values (1, 'Machado de Assis', date '1839-06-21'), (2, 'Jose de Alencar', date '1829-05-01');
insert into PUB.AutoresDaObra values (1, 1, 1), (2, 1, 1), (3, 2, 1);
insert into PUB.Bibliotecas values (1, 'Central', true), (2, 'Setorial', false);
insert into PUB.Editoras values (1, 'Garnier', 'Rio de Janeiro');
insert into PUB.Emprestimos values (1, 1, timestamp '2024-03-04 10:15:00', date '2024-03-18', 0.00, true, 0.5),
	(2, 3, timestamp '2024-03-05 16:40:30', null, 2.50, false, 0.25), (3, 2, timestamp '2024-03-06 12:00:00', null, 0.00, null, null);
insert into PUB.Feriados values (date '2024-09-07', 'Independencia');
insert into PUB.Idiomas values (1, 'Portugues'), (2, 'Ingles');
insert into PUB.Obras values (1, 'Dom Casmurro', 1, 1, 1899, 39.90, date '2023-02-10', true),
	(2, 'Memorias Postumas de Bras Cubas', 1, 1, 1881, 42.50, date '2023-02-10', false),
	(3, 'Iracema', 1, 1, 1865, 25.00, date '2023-05-22', true);
insert into PUB.TiposDeAutores values (1, 'Autor'), (2, 'Tradutor');
