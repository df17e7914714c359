// Stand-in for the company's feedback API and the Google Places details call, written for local runs and tests: its JSON reader and writer.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON into LinkedHashMap, ArrayList, String, Long, Double, Boolean and null, and writes
 * those (and any Number) back. Malformed text throws IllegalArgumentException.
 */
public final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	public static Object parse(String text) {
		Json p = new Json(text);
		Object value = p.value();
		if (p.peek() != 0) {
			throw p.error();
		}
		return value;
	}

	/** The next character after white space, or 0 at the end. */
	private char peek() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return i < s.length() ? s.charAt(i) : 0;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + i);
	}

	private Object value() {
		char c = peek();
		if (c == '{' || c == '[') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			List<Object> list = new ArrayList<Object>();
			char close = c == '{' ? '}' : ']';
			i++;
			if (peek() == close) {
				i++;
				return c == '{' ? map : list;
			}
			do {
				if (c == '{') {
					String key = string();
					expect(':');
					map.put(key, value());
				} else {
					list.add(value());
				}
			} while (next(close));
			return c == '{' ? map : list;
		}
		if (c == '"') {
			return string();
		}
		for (String word : new String[] { "true", "false", "null" }) {
			if (s.startsWith(word, i)) {
				i += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		try {
			String number = s.substring(start, i);
			// Unlike the JSON standard, an integer beyond long range fails as bad JSON, and a
			// leading plus is accepted, so +5 is read as 5.0.
			return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
		} catch (NumberFormatException ex) {
			throw error();
		}
	}

	/** Returns true after a comma, false after the closing character. */
	private boolean next(char close) {
		char c = peek();
		if (c != ',' && c != close) {
			throw error();
		}
		i++;
		return c == ',';
	}

	private void expect(char c) {
		if (peek() != c) {
			throw error();
		}
		i++;
	}

	private String string() {
		expect('"');
		StringBuilder out = new StringBuilder();
		while (i < s.length()) {
			char c = s.charAt(i++);
			if (c == '"') {
				return out.toString();
			}
			if (c == '\\' && i < s.length()) {
				c = s.charAt(i++);
				if (c == 'u' && i + 4 <= s.length()) {
					c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
					i += 4;
				} else if ("bfnrt".indexOf(c) >= 0) {
					c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
				}
			}
			out.append(c);
		}
		throw error();
	}

	public static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private static void write(Object value, StringBuilder out) {
		if (value instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.append(sep);
				write(String.valueOf(e.getKey()), out);
				out.append(':');
				write(e.getValue(), out);
				sep = ",";
			}
			out.append(sep.equals("{") ? "{}" : "}");
		} else if (value instanceof List) {
			String sep = "[";
			for (Object item : (List<?>) value) {
				out.append(sep);
				write(item, out);
				sep = ",";
			}
			out.append(sep.equals("[") ? "[]" : "]");
		} else if (value instanceof String) {
			out.append('"');
			for (char c : ((String) value).toCharArray()) {
				if (c == '"' || c == '\\') {
					out.append('\\').append(c);
				} else if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
			out.append('"');
		} else {
			out.append(value); // Number, Boolean or null
		}
	}
}
