/*
 * Reads and writes one IrMC object store through an OBEX session: "telecom/pb" or "telecom/cal",
 * chosen by the VType given to the constructor. Every read goes through get, which adds the store
 * prefix and decodes the body as UTF-8. Log bodies are parsed line by line into IrMCInfoLog and
 * IrMCChangeLog, and object bodies into VCard lists through VCard.read. Every write goes through
 * put, which packs the optional change-counter limit and hard-delete flag as tag, length, value
 * application parameters. It then decodes the LUID and new change counter from the tag, length,
 * value answer. Apart from the fixed store and extension, nothing is kept between calls.
 */
package local.tomas.irmc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import local.tomas.obex.api.ObexConnection;
import local.tomas.vcard.VCard;
import local.tomas.vcard.VCardException;
import local.tomas.vcard.VCardProperty;
import local.tomas.vcard.VType;
import local.tomas.vcard.impl.VCardConfiguration;

/**
 * IrMC level-4 client for one object store of the phone: "pb" (contacts, .vcf) or "cal" (events
 * and tasks, .vcs), reached by object names relative to the IRMC-SYNC target.
 */
public class IrMCConnection {

	/**
	 * Application-parameter tags: LUID and change counter are read from PUT answers, and the other
	 * two are sent with PUT requests.
	 */
	private static final int TAG_LUID = 0x01;
	private static final int TAG_CHANGE_COUNTER = 0x02;
	private static final int TAG_MAX_CHANGE_COUNTER = 0x11;
	private static final int TAG_HARD_DELETE = 0x12;

	private final ObexConnection obex;

	private final VType type;

	private final String store;

	private final String extension;

	public IrMCConnection(ObexConnection obex, VType type) {
		this.obex = obex;
		this.type = type;
		// Every type other than CONTACT maps to the calendar store, so events and tasks share
		// "cal" and ".vcs".
		this.store = type == VType.CONTACT ? "pb" : "cal";
		this.extension = type == VType.CONTACT ? ".vcf" : ".vcs";
	}

	private String get(String name, boolean required) throws IrMCException {
		try {
			byte[] body = obex.get("telecom/" + store + name);
			// A missing object is an error only for required reads; optional reads return null, so
			// callers can tell "not found" from a failed request, which always throws.
			if (body == null && required) {
				throw new IrMCException("not found: telecom/" + store + name);
			}
			return body == null ? null : new String(body, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IrMCException("GET telecom/" + store + name + " failed", e);
		}
	}

	private static Map<String, String> keyValues(String text) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		// Keys are trimmed and upper-cased so IrMCInfoLog can look them up without case. Lines
		// with no colon, or starting with one, are dropped. A repeated key keeps its last value in
		// its first position.
		for (String line : text.split("\r\n|\r|\n")) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				values.put(line.substring(0, colon).trim().toUpperCase(), line.substring(colon + 1).trim());
			}
		}
		return values;
	}

	public IrMCInfoLog getInfoLog() throws IrMCException {
		return new IrMCInfoLog(keyValues(get("/info.log", true)), type);
	}

	public Long getChangeCounter() throws IrMCException {
		// cc.log holds only the current counter as decimal text; trimming removes the line end
		// before parsing.
		return Long.valueOf(get("/luid/cc.log", true).trim());
	}

	/**
	 * The changes made since the given change counter.
	 */
	public IrMCChangeLog getChangeLog(long changeCounter) throws IrMCException {
		IrMCChangeLog log = new IrMCChangeLog();
		// The log's name is the counter itself, e.g. counter 42 reads "telecom/pb/luid/42.log".
		for (String line : get("/luid/" + changeCounter + ".log", true).split("\r\n|\r|\n")) {
			String[] parts = line.split(":", 2);
			String key = parts[0].trim();
			// The lone "*" line has no colon, so it is checked before the parts test that would
			// skip it.
			if ("*".equals(line.trim())) {
				log.setTooOld(true);
			} else if (parts.length < 2) {
				continue;
			} else if ("SN".equalsIgnoreCase(key)) {
				log.setSerial(parts[1].trim());
			} else if ("DID".equalsIgnoreCase(key)) {
				log.setDatabaseID(parts[1].trim());
			} else if ("Total-Records".equalsIgnoreCase(key)) {
				log.setTotalRecords(Integer.parseInt(parts[1].trim()));
			} else if ("Maximum-Records".equalsIgnoreCase(key)) {
				log.setMaximumRecords(Integer.parseInt(parts[1].trim()));
			} else if (key.length() == 1 && "MSH".contains(key)) {
				// M:<cc>::<luid>
				String[] entry = parts[1].split("::", 2);
				// For "M:42::7", parts[1] is "42::7", which splits into counter 42 and LUID "7".
				// Any key in M, S, H that is neither M nor S is H.
				IrMCLogEntry.Type t = "M".equals(key) ? IrMCLogEntry.Type.MODIFIED
						: "S".equals(key) ? IrMCLogEntry.Type.SOFT_DELETE : IrMCLogEntry.Type.HARD_DELETE;
				// Keying by counter lets the TreeMap return entries in counter order; a repeated
				// counter keeps only the last line's entry.
				log.addEntry(Long.valueOf(entry[0].trim()), new IrMCLogEntry(t, entry[1].trim()));
			}
		}
		return log;
	}

	/**
	 * The object with that LUID, or null when the phone has none.
	 */
	public VCard getVCard(VCardConfiguration conf, String luid) throws IrMCException {
		// An optional read, so a LUID the phone no longer has gives null rather than an exception.
		String text = get("/luid/" + luid + extension, false);
		if (text == null) {
			return null;
		}
		List<VCard> cards = read(conf, text);
		// When the body holds several objects, only the first card is kept.
		return cards.isEmpty() ? null : cards.get(0);
	}

	/**
	 * Every object of this connection's type in the store, by LUID.
	 */
	public Map<String, VCard> getAllVCards(VCardConfiguration conf) throws IrMCException {
		Map<String, VCard> cards = new HashMap<String, VCard>();
		// The whole store is read as one object, e.g. "telecom/pb.vcf".
		String text = get(extension, false);
		if (text != null) {
			for (VCard card : read(conf, text)) {
				VCardProperty luid = card.getProperty("X-IRMC-LUID");
				// Cards without X-IRMC-LUID cannot be keyed, and cards whose types differ from
				// this connection's are dropped; this matters in the shared "cal" store.
				if (luid != null && card.hasType(type)) {
					// A later card with the same LUID replaces the earlier one.
					cards.put((String) luid.getValue(), card);
				}
			}
		}
		return cards;
	}

	private static List<VCard> read(VCardConfiguration conf, String text) throws IrMCException {
		try {
			return VCard.read(conf, text);
		} catch (VCardException e) {
			throw new IrMCException("bad object from phone", e);
		}
	}

	private static String write(VCard vCard) throws IrMCException {
		try {
			return vCard.write();
		} catch (VCardException e) {
			throw new IrMCException("card cannot be written", e);
		}
	}

	public IrMCWriteResponse addVCard(VCardConfiguration conf, VCard vCard) throws IrMCException {
		// The bare "luid/" name carries no LUID and no counter limit; the new object's LUID comes
		// back in the answer.
		return put("/luid/" + extension, write(vCard), null, false);
	}

	/**
	 * Replaces the object with that LUID; the phone refuses when its change counter is past
	 * maxChangeCounter.
	 */
	public IrMCWriteResponse updateVCard(VCardConfiguration conf, String luid, VCard vCard, Long maxChangeCounter)
			throws IrMCException {
		return put("/luid/" + luid + extension, write(vCard), maxChangeCounter, false);
	}

	public IrMCWriteResponse deleteVCard(String luid, boolean hard, Long maxChangeCounter) throws IrMCException {
		// A null body makes the PUT a delete under the ObexConnection contract; hard adds the
		// hard-delete flag.
		return put("/luid/" + luid + extension, null, maxChangeCounter, hard);
	}

	private IrMCWriteResponse put(String name, String body, Long maxChangeCounter, boolean hard)
			throws IrMCException {
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		// A null or zero counter leaves the limit parameter out of the request.
		if (maxChangeCounter != null && maxChangeCounter != 0) {
			// The counter is sent as ASCII decimal, e.g. 42 as the bytes '4','2' with length 2.
			writeParameter(params, TAG_MAX_CHANGE_COUNTER, maxChangeCounter.toString().getBytes(StandardCharsets.US_ASCII));
		}
		if (hard) {
			// The hard-delete flag is only a tag with length 0.
			writeParameter(params, TAG_HARD_DELETE, new byte[0]);
		}
		byte[] response;
		try {
			response = obex.put("telecom/" + store + name,
					body == null ? null : body.getBytes(StandardCharsets.UTF_8), params.toByteArray());
		} catch (IOException e) {
			throw new IrMCException("PUT telecom/" + store + name + " failed", e);
		}
		String luid = null;
		Long changeCounter = null;
		// Walks tag, length, value triples, each step skipping the 2 header bytes plus the
		// unsigned length. E.g. 01 02 '1' '7' 02 01 '9' gives LUID "17" and counter 9. Unknown
		// tags are skipped, and a repeated tag keeps its last value.
		for (int i = 0; i + 1 < response.length; i += 2 + (response[i + 1] & 0xff)) {
			String value = new String(response, i + 2, response[i + 1] & 0xff, StandardCharsets.US_ASCII);
			if (response[i] == TAG_LUID) {
				luid = value;
			} else if (response[i] == TAG_CHANGE_COUNTER) {
				changeCounter = Long.valueOf(value);
			}
		}
		// Either field stays null when the answer has no such tag.
		return new IrMCWriteResponse(luid, changeCounter);
	}

	private static void writeParameter(ByteArrayOutputStream out, int tag, byte[] value) {
		out.write(tag);
		// The length takes one byte, matching how the answer parser reads lengths.
		out.write(value.length);
		out.write(value, 0, value.length);
	}

}
