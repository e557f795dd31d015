/*
 * STAND-IN for the phone. No phone is attached to the machines this is built on, so this class
 * answers the OBEX requests of IrMC level-4 synchronization itself, as a Sony Ericsson K750-class
 * phone would, over a folder:
 *   <folder>/pb/<luid>.vcf    one contact (vCard 2.1) per file
 *   <folder>/cal/<luid>.vcs   one event or task (vCalendar 1.0) per file
 *   <folder>/pb.state, <folder>/cal.state   change counter, database id, serial number, change
 *                             log and what it last saw of each file
 * A file a person adds, edits or removes by hand counts as a change made on the handset: the next
 * request raises the change counter and logs it (M or H). Change counters are supported,
 * timestamps are not; the maximum expected change counter is not enforced.
 */
package local.tomas.obex.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import local.tomas.obex.api.ObexConnection;

/**
 * Every get and put first checks that the connect target is IRMC-SYNC and that the name fits NAME,
 * then builds a fresh Store, which reloads the state file and rescans the folder. So the counters
 * carry over between requests only through that file, and never through this object. A record that
 * is asked for by LUID but has no file gives null, while a name that does not fit NAME throws.
 */
public class FolderPhone implements ObexConnection {

	private static final int MAXIMUM_RECORDS = 1000;

	private static final Pattern NAME = Pattern.compile("telecom/(pb|cal)(?:/luid/([^/]*?)\\.(log|vcf|vcs)|/info\\.log|\\.(vcf|vcs))");

	private File folder = new File("data/phone");

	private String target = null;

	public void setFolder(String folder) {
		this.folder = new File(folder);
	}

	@Override
	public void setConnectTarget(String target) {
		this.target = target;
	}

	/**
	 * One object store (pb or cal) with its persisted state, brought up to date with the folder.
	 */
	private class Store {

		final String name;

		final String extension;

		final File dir;

		final File stateFile;

		final Properties state = new Properties();

		Store(String name) throws IOException {
			this.name = name;
			this.extension = "pb".equals(name) ? ".vcf" : ".vcs";
			this.dir = new File(folder, name);
			this.stateFile = new File(folder, name + ".state");
			dir.mkdirs();
			if (stateFile.exists()) {
				try (InputStream in = new FileInputStream(stateFile)) {
					state.load(in);
				}
			} else {
				state.setProperty("cc", "0");
				state.setProperty("base", "0");
				state.setProperty("next", "1");
				state.setProperty("did", UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
				state.setProperty("serial", "K750-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase());
			}
			scan();
		}

		long cc() {
			return Long.parseLong(state.getProperty("cc"));
		}

		long change(String type, String luid) {
			long cc = cc() + 1;
			state.setProperty("cc", Long.toString(cc));
			state.setProperty("log." + cc, type + ":" + luid);
			return cc;
		}

		File file(String luid) {
			return new File(dir, luid + extension);
		}

		/** Counts what a person changed in the folder since the last request. */
		void scan() throws IOException {
			File[] files = dir.listFiles((d, n) -> n.endsWith(extension));
			for (File f : files) {
				String luid = f.getName().substring(0, f.getName().length() - extension.length());
				String hash = hash(Files.readAllBytes(f.toPath()));
				if (!hash.equals(state.getProperty("seen." + luid))) {
					state.setProperty("seen." + luid, hash);
					change("M", luid);
				}
			}
			for (String key : state.stringPropertyNames()) {
				if (key.startsWith("seen.") && !file(key.substring(5)).exists()) {
					state.remove(key);
					change("H", key.substring(5));
				}
			}
			save();
		}

		void save() throws IOException {
			try (OutputStream out = new FileOutputStream(stateFile)) {
				state.store(out, "IrMC phone stand-in state");
			}
		}

		int total() {
			return dir.listFiles((d, n) -> n.endsWith(extension)).length;
		}

		String header() {
			return "DID:" + state.getProperty("did") + "\r\nTotal-Records:" + total()
					+ "\r\nMaximum-Records:" + MAXIMUM_RECORDS + "\r\n";
		}

		String changeLog(long since) {
			StringBuilder sb = new StringBuilder("SN:" + state.getProperty("serial") + "\r\n" + header());
			if (since < Long.parseLong(state.getProperty("base")) || since > cc()) {
				return sb.append("*\r\n").toString();
			}
			Map<Long, String> log = new TreeMap<Long, String>();
			for (String key : state.stringPropertyNames()) {
				if (key.startsWith("log.") && Long.parseLong(key.substring(4)) > since) {
					log.put(Long.valueOf(key.substring(4)), state.getProperty(key));
				}
			}
			for (Map.Entry<Long, String> e : log.entrySet()) {
				String[] entry = e.getValue().split(":", 2);
				sb.append(entry[0]).append(':').append(e.getKey()).append("::").append(entry[1]).append("\r\n");
			}
			return sb.toString();
		}

		/** The object as the phone sends it: with its LUID. */
		String read(String luid) throws IOException {
			String text = new String(Files.readAllBytes(file(luid).toPath()), StandardCharsets.UTF_8);
			StringBuilder sb = new StringBuilder();
			boolean added = false;
			for (String line : text.split("\r\n|\r|\n")) {
				if (!added && line.toUpperCase().startsWith("END:")) {
					sb.append("X-IRMC-LUID:").append(luid).append("\r\n");
					added = true;
				}
				if (!line.toUpperCase().startsWith("X-IRMC-LUID") && line.length() > 0) {
					sb.append(line).append("\r\n");
				}
			}
			return sb.toString();
		}

		long write(String luid, byte[] body) throws IOException {
			StringBuilder sb = new StringBuilder();
			for (String line : new String(body, StandardCharsets.UTF_8).split("\r\n|\r|\n")) {
				if (!line.toUpperCase().startsWith("X-IRMC-LUID")) {
					sb.append(line).append("\r\n");
				}
			}
			byte[] content = sb.toString().getBytes(StandardCharsets.UTF_8);
			Files.write(file(luid).toPath(), content);
			state.setProperty("seen." + luid, hash(content));
			return change("M", luid);
		}
	}

	@Override
	public byte[] get(String name) throws IOException {
		Matcher m = match(name);
		Store store = new Store(m.group(1));
		String answer;
		if (m.group(4) != null) {
			StringBuilder sb = new StringBuilder();
			for (String luid : luids(store)) {
				sb.append(store.read(luid));
			}
			answer = sb.toString();
		} else if (m.group(3) == null) {
			answer = "IEL:0x10\r\nHD:YES\r\nSAT:CC\r\n" + store.header();
		} else if ("cc".equals(m.group(2)) && "log".equals(m.group(3))) {
			answer = store.cc() + "\r\n";
		} else if ("log".equals(m.group(3))) {
			answer = store.changeLog(Long.parseLong(m.group(2)));
		} else {
			answer = store.file(m.group(2)).exists() ? store.read(m.group(2)) : null;
		}
		return answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
	}

	private static Set<String> luids(Store store) {
		Set<String> luids = new TreeSet<String>();
		for (String key : store.state.stringPropertyNames()) {
			if (key.startsWith("seen.")) {
				luids.add(key.substring(5));
			}
		}
		return luids;
	}

	@Override
	public byte[] put(String name, byte[] body, byte[] applicationParameters) throws IOException {
		Matcher m = match(name);
		if (m.group(2) == null || !m.group(3).equals(m.group(1).equals("pb") ? "vcf" : "vcs")) {
			throw new IOException("Forbidden: " + name);
		}
		Store store = new Store(m.group(1));
		String luid = m.group(2);
		long cc;
		if (luid.length() == 0) {
			long next = Long.parseLong(store.state.getProperty("next"));
			do {
				luid = String.format("%06d", next++);
			} while (store.file(luid).exists());
			store.state.setProperty("next", Long.toString(next));
			cc = store.write(luid, body);
		} else if (!store.file(luid).exists()) {
			throw new IOException("Not found: " + name);
		} else if (body == null || body.length == 0) {
			boolean hard = false;
			for (int i = 0; applicationParameters != null && i + 1 < applicationParameters.length;
					i += 2 + (applicationParameters[i + 1] & 0xff)) {
				hard |= applicationParameters[i] == 0x12;
			}
			Files.delete(store.file(luid).toPath());
			store.state.remove("seen." + luid);
			cc = store.change(hard ? "H" : "S", luid);
		} else {
			cc = store.write(luid, body);
		}
		store.save();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String[] p : new String[][] {{"1", luid}, {"2", Long.toString(cc)}}) {
			byte[] value = p[1].getBytes(StandardCharsets.US_ASCII);
			out.write(Integer.parseInt(p[0]));
			out.write(value.length);
			out.write(value);
		}
		return out.toByteArray();
	}

	private Matcher match(String name) throws IOException {
		if (!"IRMC-SYNC".equals(target)) {
			throw new IOException("Not connected to IRMC-SYNC");
		}
		Matcher m = NAME.matcher(name);
		if (!m.matches()) {
			throw new IOException("Not found: " + name);
		}
		return m;
	}

	private static String hash(byte[] content) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

}
