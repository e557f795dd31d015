/*
 * read splits text into unfolded lines and tracks nested BEGIN/END blocks through the root
 * configuration. It gathers the outer block's properties and copies them into each inner
 * component's card. parseProperty decodes quoted-printable values and turns each value into a
 * structured value, unescaped text or an implementation's parsed object, according to the
 * configuration. write rebuilds the chain of blocks from the deepest subtype up to the base and
 * puts each property in the innermost block that declares it. It encodes values outside printable
 * ASCII as quoted-printable UTF-8. getProperty and addProperty match properties by name without
 * case, and by their TYPE values.
 */
package local.tomas.vcard;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import local.tomas.vcard.impl.VCardConfiguration;

/**
 * One card: a contact, or one event or task of a calendar. It has a base configuration (VCARD or
 * VCALENDAR), the nested blocks it is written in (e.g. VEVENT) as subtypes, and one flat list of
 * properties. Cards are read from and written as vCard 2.1 and vCalendar 1.0 text.
 */
public class VCard {

	/**
	 * Every written line ends this way, whatever line ends the input had.
	 */
	private static final String CRLF = "\r\n";

	private final VCardConfiguration configuration;

	private final List<VCardConfiguration> subtypes = new ArrayList<VCardConfiguration>();

	/**
	 * All blocks' properties in one list in card order; read records in each property the block it
	 * came from.
	 */
	private final List<VCardProperty> properties = new ArrayList<VCardProperty>();

	public VCard(VCardConfiguration configuration) {
		this.configuration = configuration;
	}

	public VCardConfiguration getConfiguration() {
		return configuration;
	}

	public void addSubtype(VCardConfiguration subtype) {
		// Keeps the list free of the base configuration and of repeats.
		if (subtype != configuration && !subtypes.contains(subtype)) {
			subtypes.add(subtype);
		}
	}

	/**
	 * True when the base configuration or a subtype is of the given type.
	 */
	public boolean hasType(VType type) {
		if (configuration.getType() == type) {
			return true;
		}
		for (VCardConfiguration subtype : subtypes) {
			if (subtype.getType() == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first property of that name, or null.
	 */
	public VCardProperty getProperty(String name) {
		return getProperty(name, null);
	}

	/**
	 * The first property of that name whose TYPE values hold type, ignoring case; a null type
	 * matches any.
	 */
	public VCardProperty getProperty(String name, String type) {
		for (VCardProperty p : getPropertyList(name)) {
			// type is upper-cased before the lookup, e.g. getProperty("TEL", "work") looks for
			// "WORK" in the TYPE set.
			if (type == null || p.getTypes().contains(type.toUpperCase())) {
				return p;
			}
		}
		return null;
	}

	/**
	 * All properties of that name, in card order; never null.
	 */
	public List<VCardProperty> getPropertyList(String name) {
		List<VCardProperty> result = new ArrayList<VCardProperty>();
		for (VCardProperty p : properties) {
			if (p.getName().equalsIgnoreCase(name)) {
				result.add(p);
			}
		}
		return result;
	}

	/**
	 * Sets the value of the property of that name with the same TYPE values (or else the first one
	 * whose TYPE values include them, as TEL;WORK;VOICE for TEL{WORK}), adding one if there is
	 * none. A null or empty value removes that property.
	 */
	public void addProperty(String name, VCardParameters params, Object value) {
		VCardProperty p = new VCardProperty(name, params, value);
		Set<String> types = p.getTypes();
		VCardProperty current = null;
		for (VCardProperty q : getPropertyList(name)) {
			// An exact TYPE-set match wins and ends the search; otherwise the first superset is
			// kept. E.g. TEL{WORK} against TEL;WORK;VOICE then TEL;HOME picks TEL;WORK;VOICE.
			if (q.getTypes().equals(types)) {
				current = q;
				break;
			} else if (current == null && q.getTypes().containsAll(types)) {
				current = q;
			}
		}
		// With no match, current is null and removing it leaves the list as it was.
		if (isEmpty(value)) {
			properties.remove(current);
		} else if (current != null) {
			// Only the value changes: the matched property keeps its own parameters, so
			// TEL;WORK;VOICE keeps VOICE.
			current.setValue(value);
		} else {
			properties.add(p);
		}
	}

	private static boolean isEmpty(Object value) {
		if (value instanceof VCardStructuredValue) {
			// A structured value is empty when all its components are.
			return isEmpty(((VCardStructuredValue) value).values().toArray());
		} else if (value instanceof Object[]) {
			for (Object o : (Object[]) value) {
				if (!isEmpty(o)) {
					return false;
				}
			}
			return true;
		}
		// Leaves count as empty only when null or ""; any other object, e.g. a Date, is not empty.
		return value == null || "".equals(value);
	}

	// ------------------------------------------------------------------ reading

	/**
	 * Reads every card in the text. A calendar that holds several events or tasks gives one card
	 * for each, each with the calendar's own properties.
	 */
	public static List<VCard> read(VCardConfiguration root, String text) throws VCardException {
		List<VCard> cards = new ArrayList<VCard>();
		// Properties of the outer block seen so far; each new component card gets copies of them.
		List<VCardProperty> outer = new ArrayList<VCardProperty>();
		VCard current = null;
		// Tells the root block's END whether it already produced component cards; if none, the
		// outer properties become one card, as for a plain vCard.
		boolean hadComponents = false;
		// Stack of open blocks; a property line belongs to the last one.
		List<VCardConfiguration> blocks = new ArrayList<VCardConfiguration>();
		for (String line : unfold(text)) {
			int colon = line.indexOf(':');
			// Lines without a colon are ignored.
			if (colon < 0) {
				continue;
			}
			String head = line.substring(0, colon).trim();
			String value = line.substring(colon + 1);
			if ("BEGIN".equalsIgnoreCase(head) || "END".equalsIgnoreCase(head)) {
				// Names are resolved through the root configuration, so an unknown BEGIN or END
				// name fails the whole read.
				VCardConfiguration block = root.findSubConfiguration(value.trim());
				if (block == null) {
					throw new VCardException("Unknown block " + value);
				}
				if ("BEGIN".equalsIgnoreCase(head)) {
					blocks.add(block);
					if (block == root) {
						// A new root block starts afresh: outer properties and the component flag
						// are reset.
						outer.clear();
						hadComponents = false;
					} else {
						// The card copies only the outer properties read so far; outer properties
						// after a component reach only later components.
						current = new VCard(root);
						current.addSubtype(block);
						for (VCardProperty p : outer) {
							current.properties.add(copy(p));
						}
					}
				} else {
					// Removes the first occurrence of that block from the stack.
					blocks.remove(block);
					// Closing a component emits its card; e.g. a calendar with two VEVENTs gives
					// two cards and none for the calendar itself.
					if (block != root && current != null) {
						cards.add(current);
						current = null;
						hadComponents = true;
					} else if (block == root && !hadComponents) {
						VCard card = new VCard(root);
						card.properties.addAll(outer);
						cards.add(card);
					}
				}
				continue;
			}
			// A property before any BEGIN is rejected.
			if (blocks.isEmpty()) {
				throw new VCardException("Property outside of a block: " + line);
			}
			VCardProperty p = parseProperty(root, head, value);
			// The innermost open block is recorded; write uses it to place properties no block
			// declares.
			p.block = blocks.get(blocks.size() - 1);
			if (current != null) {
				current.properties.add(p);
			} else {
				outer.add(p);
			}
		}
		return cards;
	}

	private static VCardProperty copy(VCardProperty p) {
		VCardProperty c = new VCardProperty(p.getName(), p.getParameters(), p.getValue());
		c.block = p.block;
		return c;
	}

	/**
	 * Joins folded lines (a line starting with white space) and quoted-printable soft line breaks
	 * (a line ending with '=').
	 */
	private static List<String> unfold(String text) {
		List<String> lines = new ArrayList<String>();
		for (String line : text.split("\r\n|\r|\n")) {
			int last = lines.size() - 1;
			String previous = last < 0 ? null : lines.get(last);
			// A quoted-printable soft break is joined first: the trailing '=' is dropped and the
			// next line appended as it is, so "NOTE;ENCODING=QUOTED-PRINTABLE:ab=" then "cd" gives
			// "...:abcd".
			if (previous != null && previous.endsWith("=") && previous.toUpperCase().contains("QUOTED-PRINTABLE")) {
				lines.set(last, previous.substring(0, previous.length() - 1) + line);
			} else if (previous != null && (line.startsWith(" ") || line.startsWith("\t"))) {
				// A folded line loses exactly one leading space or tab.
				lines.set(last, previous + line.substring(1));
			} else {
				lines.add(line);
			}
		}
		return lines;
	}

	private static VCardProperty parseProperty(VCardConfiguration root, String head, String raw)
			throws VCardException {
		String[] parts = head.split(";");
		// A group prefix such as "item1.TEL" is cut at the last dot, and the name upper-cased.
		String name = parts[0].substring(parts[0].lastIndexOf('.') + 1).toUpperCase();
		VCardParameters params = new VCardParameters();
		for (int i = 1; i < parts.length; ++i) {
			int eq = parts[i].indexOf('=');
			if (eq < 0) {
				// A bare vCard 2.1 parameter is a type, e.g. TEL;WORK gives TYPE=WORK.
				params.addParameter("TYPE", parts[i].trim());
			} else {
				// Comma lists give one value each, e.g. TYPE=WORK,VOICE adds WORK and VOICE.
				for (String v : parts[i].substring(eq + 1).split(",")) {
					params.addParameter(parts[i].substring(0, eq).trim(), v.trim());
				}
			}
		}
		// Properties the configuration does not know keep their raw text and all parameters, so
		// write can emit them unchanged.
		if (!root.isKnown(name)) {
			return new VCardProperty(name, params, raw);
		}
		Set<String> types = params.getParameters("TYPE");
		String text = raw;
		// Using | rather than || makes both operands run, so the remove call is made even when
		// ENCODING already names quoted-printable.
		if (types.remove("QUOTED-PRINTABLE") | params.getParameters("ENCODING").contains("QUOTED-PRINTABLE")) {
			Set<String> charsets = params.getParameters("CHARSET");
			// Without CHARSET the bytes are read as UTF-8; only the first CHARSET value is used.
			text = decodeQuotedPrintable(raw, charsets.isEmpty()
					? StandardCharsets.UTF_8 : Charset.forName(charsets.iterator().next()));
		}
		// ENCODING and CHARSET are dropped once the value is decoded; write adds its own when the
		// text needs them.
		params.setParameters("ENCODING", null);
		params.setParameters("CHARSET", null);
		Object value;
		if ("structured".equals(root.getFormat(name))) {
			VCardStructuredValue sv = new VCardStructuredValue();
			List<String> components = splitStructured(text);
			String[] componentNames = root.getComponentNames(name);
			// Components past the configured names are dropped and missing ones stay absent, e.g.
			// "Doe;John" fills only the first two names.
			for (int i = 0; i < componentNames.length && i < components.size(); ++i) {
				sv.put(componentNames[i], components.get(i));
			}
			value = sv;
		} else if ("text".equals(root.getFormat(name))) {
			value = unescape(text);
		} else {
			// A blank value becomes null instead of being passed to the parser.
			value = text.trim().length() == 0 ? null : root.getImplementation(name).parse(text);
		}
		return new VCardProperty(name, params, value);
	}

	private static List<String> splitStructured(String text) {
		List<String> result = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			// A backslash keeps its next character, so an escaped ';' does not split; e.g.
			// "a\;b;c" gives "a;b" and "c" after unescaping.
			if (c == '\\' && i + 1 < text.length()) {
				sb.append(c).append(text.charAt(++i));
			} else if (c == ';') {
				result.add(unescape(sb.toString()));
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		// The last component is always added, even when empty, so "a;" gives "a" and "".
		result.add(unescape(sb.toString()));
		return result;
	}

	private static String unescape(String s) {
		return s.replace("\\;", ";").replace("\\,", ",").replace("\\\\", "\\");
	}

	private static String decodeQuotedPrintable(String s, Charset charset) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			// Only '=' followed by two hex digits is decoded, e.g. "=3D" gives '='; any other '='
			// is kept as it is.
			if (c == '=' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				// Other characters are written as single bytes before the whole buffer is decoded
				// in the charset.
				out.write(c);
			}
		}
		return new String(out.toByteArray(), charset);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	// ------------------------------------------------------------------ writing

	/**
	 * Writes the card with CRLF line ends. Each property goes in the block that declares it (an
	 * unknown one where it was read); empty values are left out, and VERSION is added where a
	 * block needs one.
	 */
	public String write() throws VCardException {
		List<VCardConfiguration> chain = new ArrayList<VCardConfiguration>();
		// Picks the deepest configuration among the base and its subtypes; e.g. VEVENT, one parent
		// below VCALENDAR, wins over the base.
		VCardConfiguration innermost = configuration;
		for (VCardConfiguration subtype : subtypes) {
			if (depth(subtype) > depth(innermost)) {
				innermost = subtype;
			}
		}
		// Walking parents up and then reversing gives outermost first, e.g. VCALENDAR then VEVENT.
		for (VCardConfiguration c = innermost; c != null; c = c.getParentConfiguration()) {
			chain.add(c);
		}
		Collections.reverse(chain);
		StringBuilder sb = new StringBuilder();
		for (VCardConfiguration block : chain) {
			sb.append("BEGIN:").append(block.getName()).append(CRLF);
			// The configured VERSION is written only when the card has no VERSION property;
			// otherwise the card's own VERSION is written with its block's properties.
			if (block.getVersion() != null && getProperty("VERSION") == null) {
				sb.append("VERSION:").append(block.getVersion()).append(CRLF);
			}
			for (VCardProperty p : properties) {
				// Each property is written once, in the block blockOf picks; empty values are left
				// out.
				if (blockOf(p, chain) == block && !isEmpty(p.getValue())) {
					writeProperty(sb, block, p);
				}
			}
		}
		// Blocks close in reverse order, after every block's properties are written.
		for (int i = chain.size() - 1; i >= 0; --i) {
			sb.append("END:").append(chain.get(i).getName()).append(CRLF);
		}
		return sb.toString();
	}

	private static int depth(VCardConfiguration c) {
		int depth = 0;
		// Depth counts parent links, so a configuration with no parent has depth 0.
		for (; c.getParentConfiguration() != null; c = c.getParentConfiguration()) {
			++depth;
		}
		return depth;
	}

	private static VCardConfiguration blockOf(VCardProperty p, List<VCardConfiguration> chain) {
		// The innermost block that declares the name wins. Otherwise the property stays in the
		// block it was read in when that block is in the chain, or else goes to the innermost
		// block.
		for (int i = chain.size() - 1; i >= 0; --i) {
			if (chain.get(i).declares(p.getName())) {
				return chain.get(i);
			}
		}
		return chain.contains(p.block) ? p.block : chain.get(chain.size() - 1);
	}

	private static void writeProperty(StringBuilder sb, VCardConfiguration block, VCardProperty p)
			throws VCardException {
		String text;
		// Unknown properties are written from their value's text, with no escaping or
		// quoted-printable encoding.
		if (!block.isKnown(p.getName())) {
			text = p.getValue().toString();
		} else if ("structured".equals(block.getFormat(p.getName()))) {
			// Each configured component is written in order, joined by ';'; a missing one becomes
			// "" through escape(null).
			VCardStructuredValue sv = (VCardStructuredValue) p.getValue();
			String[] components = block.getComponentNames(p.getName());
			StringBuilder v = new StringBuilder(escape(sv.get(components[0])));
			for (int i = 1; i < components.length; ++i) {
				v.append(';').append(escape(sv.get(components[i])));
			}
			text = v.toString();
		} else {
			Object value = p.getValue();
			// Array values become comma lists; other values go through the configured
			// implementation's format.
			text = value instanceof Object[] ? escape(value) : block.getImplementation(p.getName()).format(value);
		}
		sb.append(p.getName());
		for (String name : p.getParameters().getNames()) {
			for (String value : p.getParameters().getParameters(name)) {
				sb.append(';');
				// TYPE values are written bare, as TEL;WORK, and other parameters as NAME=value.
				if (!"TYPE".equals(name)) {
					sb.append(name).append('=');
				}
				sb.append(value);
			}
		}
		// Any character outside 32..126, tabs and line breaks included, switches a known property
		// to quoted-printable UTF-8.
		if (block.isKnown(p.getName()) && needsEncoding(text)) {
			sb.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8");
			text = encodeQuotedPrintable(text);
		}
		sb.append(':').append(text).append(CRLF);
	}

	private static String escape(Object value) {
		if (value == null) {
			return "";
		} else if (value instanceof Object[]) {
			StringBuilder sb = new StringBuilder();
			for (Object o : (Object[]) value) {
				sb.append(sb.length() > 0 ? "," : "").append(escape(o));
			}
			return sb.toString();
		}
		// Backslashes are doubled before ';' is escaped, so the added backslashes are not doubled
		// again.
		return value.toString().replace("\\", "\\\\").replace(";", "\\;");
	}

	private static boolean needsEncoding(String text) {
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c > 126 || c < 32) {
				return true;
			}
		}
		return false;
	}

	private static String encodeQuotedPrintable(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			// '=' is always encoded, as =3D, so the decoder never misreads it; every byte of a
			// multi-byte UTF-8 character becomes its own =XX.
			if (c >= 32 && c <= 126 && c != '=') {
				sb.append((char) c);
			} else {
				sb.append('=').append(String.format("%02X", c));
			}
		}
		return sb.toString();
	}

}
