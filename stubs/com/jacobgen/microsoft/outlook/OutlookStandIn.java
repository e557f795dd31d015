/*
 * STAND-IN for Microsoft Outlook, which cannot run here. It answers the COM members that the
 * project's Outlook wrappers use, over a folder (system property outlook.dir, default
 * data/outlook):
 *   <dir>/Contacts, <dir>/Calendar, <dir>/Tasks   the default folders 10, 9 and 13; any other
 *                                                 directory below <dir> is a folder too
 *   <dir>/<folder>/<EntryID>.txt                  one item per file, "Property: value" lines
 * Property names ignore case, as COM does. Dates are local "yyyy-MM-dd HH:mm[:ss]", flags
 * true/false, numbers decimal; "\n" and "\\" escape line breaks and backslashes. Unset properties
 * read as Outlook reads them: strings empty, numbers 0, flags false, dates 4501-01-01. A
 * recurrence pattern is kept in the item as "Recurrence.<Property>" lines. EntryID is the file
 * name, given on the first Save; LastModificationTime is the file's own time.
 */
package com.jacobgen.microsoft.outlook;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

final class OutlookStandIn {

	private static final String STORE_ID = "0000000038A1BB1005E5101AA1BB08002B2A56C2";

	private static final Map<Integer, String> DEFAULT_FOLDERS = new HashMap<Integer, String>();

	/** Java type of each property, by lower-cased name, read off the item classes' getters. */
	private static final Map<String, Class<?>> TYPES = new HashMap<String, Class<?>>();

	static {
		DEFAULT_FOLDERS.put(9, "Calendar");
		DEFAULT_FOLDERS.put(10, "Contacts");
		DEFAULT_FOLDERS.put(13, "Tasks");
		for (Class<?> c : Arrays.asList(_ContactItem.class, _AppointmentItem.class, _TaskItem.class,
				RecurrencePattern.class)) {
			for (Method m : c.getMethods()) {
				if (m.getName().startsWith("get") && m.getParameterCount() == 0) {
					String name = m.getName().substring(3).toLowerCase();
					TYPES.put(c == RecurrencePattern.class ? "recurrence." + name : name, m.getReturnType());
				}
			}
		}
	}

	private OutlookStandIn() {
	}

	static Dispatch start(String programId) {
		if (!"Outlook.Application".equals(programId)) {
			throw new ComFailException("Invalid class string: " + programId);
		}
		return new Reference(new App(new File(System.getProperty("outlook.dir", "data/outlook"))));
	}

	/** Hands a stand-in object out as a Dispatch. */
	private static class Reference extends Dispatch {
		Reference(Server server) {
			super(server);
		}
	}

	private static Variant of(Object o) {
		Variant v = new Variant();
		if (o instanceof Dispatch.Server) {
			v.putDispatch(new Reference((Dispatch.Server) o));
		} else {
			v = new Variant(o);
		}
		return v;
	}

	/** Outlook's "no date": 4501-01-01 00:00 local time. */
	static Date nullDate() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(4501, Calendar.JANUARY, 1);
		return cal.getTime();
	}

	private abstract static class Base implements Dispatch.Server {

		@Override
		public Variant get(String name) {
			throw new ComFailException("Unknown name: " + name);
		}

		@Override
		public void put(String name, Variant value) {
			throw new ComFailException("Property is read-only: " + name);
		}

		@Override
		public Variant call(String name, Object[] args) {
			throw new ComFailException("Unknown name: " + name);
		}

	}

	private static class App extends Base {

		final File dir;

		App(File dir) {
			this.dir = dir;
		}

		@Override
		public Variant call(String name, Object[] args) {
			// The namespace-type argument is ignored here, whereas Outlook accepts only "MAPI".
			if ("GetNamespace".equalsIgnoreCase(name)) {
				return of(new Namespace(this));
			}
			return super.call(name, args);
		}

		/** Every directory below dir, the given one first. */
		List<File> folders(File from) {
			List<File> result = new ArrayList<File>();
			result.add(from);
			File[] subs = from.listFiles(File::isDirectory);
			for (File sub : subs == null ? new File[0] : subs) {
				result.addAll(folders(sub));
			}
			return result;
		}

	}

	private static class Namespace extends Base {

		final App app;

		Namespace(App app) {
			this.app = app;
		}

		@Override
		public Variant get(String name) {
			if ("Folders".equalsIgnoreCase(name)) {
				return of(new Folders(app, null));
			}
			return super.get(name);
		}

		@Override
		public Variant call(String name, Object[] args) {
			if ("GetDefaultFolder".equalsIgnoreCase(name)) {
				// Only the calendar, contacts and tasks folders (9, 10 and 13) exist here. Any
				// other default-folder constant that Outlook knows, such as the inbox, throws.
				String folder = DEFAULT_FOLDERS.get(((Number) args[0]).intValue());
				if (folder == null) {
					throw new ComFailException("No default folder " + args[0]);
				}
				File dir = new File(app.dir, folder);
				dir.mkdirs();
				return of(new Folder(app, dir));
			} else if ("GetItemFromID".equalsIgnoreCase(name)) {
				// The optional store ID argument that Outlook takes is ignored; every folder below
				// the store directory is searched for a file named after the entry ID.
				for (File dir : app.folders(app.dir)) {
					File file = new File(dir, args[0] + ".txt");
					if (file.isFile()) {
						return of(new Item(app, dir, file));
					}
				}
				throw new ComFailException("The operation failed. An object could not be found.");
			}
			return super.call(name, args);
		}

	}

	/** The folders in a folder; a null parent stands for the root of the store. */
	private static class Folders extends Base {

		final App app;

		final File parent;

		Folders(App app, File parent) {
			this.app = app;
			this.parent = parent;
		}

		@Override
		public Variant call(String name, Object[] args) {
			if ("Item".equalsIgnoreCase(name)) {
				File dir;
				if (parent == null) {
					// For the root, the name or index argument is ignored and the store directory
					// itself comes back, whereas Outlook returns the top-level folder the argument
					// names.
					dir = app.dir;
					dir.mkdirs();
				} else {
					dir = new File(parent, args[0].toString());
				}
				if (!dir.isDirectory()) {
					throw new ComFailException("The operation failed. An object could not be found.");
				}
				return of(new Folder(app, dir));
			}
			return super.call(name, args);
		}

	}

	private static class Folder extends Base {

		final App app;

		final File dir;

		Folder(App app, File dir) {
			this.app = app;
			this.dir = dir;
		}

		@Override
		public Variant get(String name) {
			if ("EntryID".equalsIgnoreCase(name)) {
				// A folder's EntryID here is its path below the store directory with forward
				// slashes, not the opaque identifier that Outlook gives.
				return of(app.dir.toPath().relativize(dir.toPath()).toString().replace(File.separatorChar, '/'));
			} else if ("StoreID".equalsIgnoreCase(name)) {
				// Every folder reports the same fixed StoreID.
				return of(STORE_ID);
			} else if ("Folders".equalsIgnoreCase(name)) {
				return of(new Folders(app, dir));
			} else if ("Items".equalsIgnoreCase(name)) {
				return of(new Items(this));
			}
			return super.get(name);
		}

		File[] files() {
			File[] files = dir.listFiles((d, n) -> n.endsWith(".txt"));
			Arrays.sort(files);
			return files;
		}

	}

	private static class Items extends Base {

		final Folder folder;

		Items(Folder folder) {
			this.folder = folder;
		}

		@Override
		public Variant get(String name) {
			if ("Count".equalsIgnoreCase(name)) {
				return of(folder.files().length);
			}
			return super.get(name);
		}

		@Override
		public Variant call(String name, Object[] args) {
			if ("Item".equalsIgnoreCase(name)) {
				return of(new Item(folder.app, folder.dir, folder.files()[((Number) args[0]).intValue() - 1]));
			} else if ("Add".equalsIgnoreCase(name)) {
				// The item-type argument that Outlook's Items.Add takes is ignored; the new item
				// is blank and gets a file only on its first Save.
				return of(new Item(folder.app, folder.dir, null));
			}
			return super.call(name, args);
		}

	}

	private static class Item extends Base {

		final App app;

		File dir;

		/** Null until the first Save. */
		File file;

		final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

		Item(App app, File dir, File file) {
			this.app = app;
			this.dir = dir;
			this.file = file;
			if (file != null) {
				try {
					for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
						int colon = line.indexOf(':');
						if (colon > 0) {
							properties.put(line.substring(0, colon).trim(),
									line.substring(colon + 1).trim().replace("\\n", "\n").replace("\\\\", "\\"));
						}
					}
				} catch (IOException e) {
					throw new ComFailException(e.toString());
				}
			}
		}

		@Override
		public Variant get(String name) {
			if ("EntryID".equalsIgnoreCase(name)) {
				return of(file == null ? "" : file.getName().substring(0, file.getName().length() - 4));
			} else if ("LastModificationTime".equalsIgnoreCase(name)) {
				return of(file == null ? nullDate() : new Date(file.lastModified()));
			} else if ("Parent".equalsIgnoreCase(name)) {
				return of(new Folder(app, dir));
			} else if ("Application".equalsIgnoreCase(name)) {
				return of(app);
			} else if ("FileAs".equalsIgnoreCase(name) && !properties.containsKey(name)) {
				String fileAs = String.join(", ", Arrays.stream(new String[] {value("LastName"), value("FirstName")})
						.filter(s -> !s.isEmpty()).toArray(String[]::new));
				return of(fileAs.isEmpty() ? value("CompanyName") : fileAs);
			} else if ("Complete".equalsIgnoreCase(name) && !properties.containsKey(name)) {
				return of("2".equals(value("Status")));
			}
			// Any name not handled above is read as a stored or unset property, so an unknown name
			// gives an empty string here, where Outlook fails the call.
			return read(name);
		}

		private String value(String name) {
			return properties.containsKey(name) ? properties.get(name) : "";
		}

		/** A stored property as a Variant of its type, or Outlook's value for an unset one. */
		Variant read(String name) {
			Class<?> type = TYPES.get(name.toLowerCase());
			String text = properties.get(name);
			if (type == int.class) {
				return of(text == null || text.isEmpty() ? 0 : Integer.parseInt(text));
			} else if (type == boolean.class) {
				return of(Boolean.parseBoolean(text));
			} else if (type == Date.class) {
				return of(text == null || text.isEmpty() ? nullDate() : parseDate(text));
			}
			return of(text == null ? "" : text);
		}

		@Override
		public void put(String name, Variant value) {
			Object o = value.toJavaObject();
			if ("EntryID".equalsIgnoreCase(name) || "LastModificationTime".equalsIgnoreCase(name)) {
				super.put(name, value);
			}
			// Any name is accepted and stored here, whereas Outlook rejects names that the item
			// does not have.
			if (!properties.containsKey(name)) {
				name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
			}
			if (o == null || o instanceof Date && !((Date) o).before(nullDate())) {
				properties.remove(name);
			} else if (o instanceof Date) {
				properties.put(name, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) o));
			} else if (o instanceof Number && TYPES.get(name.toLowerCase()) == int.class) {
				properties.put(name, Integer.toString(((Number) o).intValue()));
			} else {
				properties.put(name, o.toString());
			}
		}

		@Override
		public Variant call(String name, Object[] args) {
			if ("Save".equalsIgnoreCase(name)) {
				save();
				return new Variant();
			} else if ("Delete".equalsIgnoreCase(name)) {
				// The file is removed outright, whereas Outlook moves a deleted item into its
				// Deleted Items folder unless it is already there.
				if (file != null && !file.delete()) {
					throw new ComFailException("Cannot delete " + file);
				}
				file = null;
				return new Variant();
			} else if ("Copy".equalsIgnoreCase(name)) {
				Item copy = new Item(app, dir, null);
				copy.properties.putAll(properties);
				copy.save();
				return of(copy);
			} else if ("Move".equalsIgnoreCase(name)) {
				Folder target = (Folder) ((Dispatch) args[0]).getServer();
				save();
				File moved = new File(target.dir, file.getName());
				if (!file.renameTo(moved)) {
					throw new ComFailException("Cannot move " + file);
				}
				return of(new Item(app, target.dir, moved));
			} else if ("GetRecurrencePattern".equalsIgnoreCase(name)) {
				properties.put("IsRecurring", "true");
				return of(new Pattern(this));
			} else if ("ClearRecurrencePattern".equalsIgnoreCase(name)) {
				properties.keySet().removeIf(k -> k.toLowerCase().startsWith("recurrence."));
				properties.remove("IsRecurring");
				return new Variant();
			}
			return super.call(name, args);
		}

		private void save() {
			if (file == null) {
				file = new File(dir, UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase() + ".txt");
			}
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : properties.entrySet()) {
				sb.append(e.getKey()).append(": ")
						.append(e.getValue().replace("\\", "\\\\").replace("\r", "").replace("\n", "\\n")).append('\n');
			}
			try {
				Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new ComFailException(e.toString());
			}
		}

	}

	/** An item's recurrence, kept in the item as Recurrence.<Property>. */
	private static class Pattern extends Base {

		final Item item;

		Pattern(Item item) {
			this.item = item;
		}

		@Override
		public Variant get(String name) {
			if ("PatternStartDate".equalsIgnoreCase(name) && !item.properties.containsKey("Recurrence." + name)) {
				Calendar start = Calendar.getInstance();
				Date itemStart = item.read("Start").getJavaDate();
				if (itemStart.before(nullDate())) {
					start.setTime(itemStart);
				}
				start.set(Calendar.HOUR_OF_DAY, 0);
				start.set(Calendar.MINUTE, 0);
				start.set(Calendar.SECOND, 0);
				start.set(Calendar.MILLISECOND, 0);
				return of(start.getTime());
			}
			return item.read("Recurrence." + name);
		}

		@Override
		public void put(String name, Variant value) {
			item.put("Recurrence." + name, value);
		}

	}

	private static Date parseDate(String text) {
		for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(pattern);
				f.setLenient(false);
				return f.parse(text);
			} catch (ParseException e) {
				// try the next form
			}
		}
		throw new ComFailException("Type mismatch: not a date: " + text);
	}

}
