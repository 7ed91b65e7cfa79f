/*
 * Splits the SQL into tokens with one regex, recording for each token whether whitespace came
 * before it, then rebuilds the text in a single pass. Clause keywords start new lines, and AND or
 * OR inside where or having get indented lines of their own. A parenthesis that opens a sub-select
 * pushes the enclosing clause onto a stack, which adds a level of indentation; the clause is
 * restored at the matching close. A plain parenthesis pushes an empty marker, and that marker
 * turns off clause and AND/OR handling until it closes.
 */
package swa.persistency.log.formatter.query;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formata uma instrucao SQL para o log: cada clausula em uma linha, as condicoes do where
 * em linhas indentadas e cada sub-consulta entre parenteses um nivel mais a direita.
 * Literais entre aspas ficam como estao.
 */
public class Formatter {

	private static final String INDENT = "    ";
	/**
	 * Alternatives in order: a single-quoted literal, a double-quoted name, a backtick name (each
	 * may lack its closing quote at the end of input), a run of word characters with $ . :, or any
	 * single non-space character. So 'a b' stays one token and :pk is one token.
	 */
	private static final Pattern TOKEN = Pattern.compile(
			"'(?:[^'\\\\]|\\\\.|'')*'?|\"(?:[^\"\\\\]|\\\\.)*\"?|`[^`]*`?|[\\w$.:]+|\\S");
	/**
	 * Phrases of up to four words, such as on duplicate key update, which is why clauseAt tries
	 * four words first.
	 */
	private static final Set<String> CLAUSES = Set.of("select", "from", "where", "group by", "having", "order by",
			"limit", "union", "union all", "insert into", "values", "update", "set", "delete from", "join",
			"inner join", "left join", "right join", "cross join", "full join", "left outer join",
			"right outer join", "on duplicate key update");

	private final String sql;

	public Formatter(String sql) {
		this.sql = sql;
	}

	public String format() {
		if (sql == null) {
			return null;
		}
		List<String> tokens = new ArrayList<String>();
		List<Boolean> spaced = new ArrayList<Boolean>();
		Matcher m = TOKEN.matcher(sql);
		int end = 0;
		while (m.find()) {
			tokens.add(m.group());
			// Remembering the gap lets the output join tokens the way the input did, so count(*)
			// stays without spaces.
			spaced.add(m.start() > end);
			end = m.end();
		}

		StringBuilder sb = new StringBuilder();
		Deque<String> parens = new ArrayDeque<String>(); // clausula de fora de cada sub-consulta, ou "" num parentese comum
		String clause = "";
		boolean between = false;
		for (int i = 0; i < tokens.size(); i++) {
			String token = tokens.get(i);
			String lower = token.toLowerCase();
			// Inside an ordinary parenthesis, such as in (1, 2) or a function call, no clause or
			// AND/OR line breaks are made.
			boolean plain = !parens.isEmpty() && parens.peek().isEmpty();
			int words = plain ? 0 : clauseAt(tokens, i, clause);
			if (words > 0) {
				// The clause is stored in lower case, so ORDER BY is kept as order by for the
				// values and AND/OR checks.
				clause = String.join(" ", tokens.subList(i, i + words)).toLowerCase();
				newLine(sb, parens);
				sb.append(String.join(" ", tokens.subList(i, i + words)));
				// Skips the remaining words of a multi-word clause.
				i += words - 1;
			} else if (!plain && (lower.equals("and") || lower.equals("or")) && !between
					&& (clause.equals("where") || clause.equals("having"))) {
				newLine(sb, parens);
				sb.append(INDENT).append(token);
			} else if (token.equals("(")) {
				boolean subSelect = i + 1 < tokens.size() && tokens.get(i + 1).equalsIgnoreCase("select");
				// The sub: prefix is four characters long and is removed again with substring(4)
				// at the closing parenthesis.
				parens.push(subSelect ? "sub:" + clause : "");
				sb.append(spaced.get(i) ? " (" : "(");
			} else if (token.equals(")")) {
				// An unmatched closing parenthesis counts as a plain one.
				String outer = parens.isEmpty() ? "" : parens.pop();
				if (!outer.isEmpty()) {
					clause = outer.substring(4);
					// The close goes onto its own line at the outer level, because the sub-select
					// marker has already been popped.
					newLine(sb, parens);
				}
				sb.append(")");
			} else {
				// The very first token never gets a leading space.
				sb.append(spaced.get(i) && sb.length() > 0 ? " " : "").append(token);
			}
			// Set on between and kept until the and that ends the range has been read.
			between = lower.equals("between") || (between && !lower.equals("and"));
		}
		return sb.toString();
	}

	/** quantas palavras a partir de i formam uma clausula (0 se nenhuma) */
	private static int clauseAt(List<String> tokens, int i, String clause) {
		// Longest match first, so union all is taken as one clause and not as union followed by
		// all.
		for (int n = 4; n > 0; n--) {
			if (i + n > tokens.size()) {
				continue;
			}
			String phrase = String.join(" ", tokens.subList(i, i + n)).toLowerCase();
			// values counts as a clause only right after insert into, so values(col) inside on
			// duplicate key update stays inline.
			if (CLAUSES.contains(phrase) && (!phrase.equals("values") || clause.equals("insert into"))) {
				return n;
			}
		}
		return 0;
	}

	private static void newLine(StringBuilder sb, Deque<String> parens) {
		// No newline before the first line of output.
		if (sb.length() > 0) {
			sb.append("\n");
		}
		// One indent for each enclosing sub-select. Plain parentheses add none.
		for (String p : parens) {
			if (!p.isEmpty()) {
				sb.append(INDENT);
			}
		}
	}
}
