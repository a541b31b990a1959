/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) server's kernel Context: it is not the real product.
 * The database is a plain text file (see ../shared/HOST.md): one [section] per business object,
 * key=value lines of selectables, [schema] holding the schema's symbolic names.
 * start() keeps a copy of the data, abort() puts it back, commit() writes the file.
 * The context also keeps, in order, the notices ("notice: TEXT") and mails
 * ("mail to PERSON: SUBJECT - TEXT") that a call produced. Its user starts as the JVM's user.name;
 * pushUser(null) switches to the super user "User Agent". An emptied list removes its key.
 * Reads of an object that is not there answer "" (or an empty list); writes to it throw.
 */
package matrix.db;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.util.MatrixException;

public class Context {
	private static final String SCHEMA = "schema";
	private static final String SUPER_USER = "User Agent";

	private final File file;
	private Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
	private Map<String, Map<String, String>> saved;
	private final Map<String, String> customData = new HashMap<String, String>();
	private final List<String> messages = new ArrayList<String>();
	private final Deque<String> formerUsers = new ArrayDeque<String>();
	private String user = System.getProperty("user.name");

	public Context(String dbFile) throws MatrixException {
		file = new File(dbFile);
		sections.put(SCHEMA, new LinkedHashMap<String, String>());
		if (!file.exists()) {
			return;
		}
		Map<String, String> section = null;
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String text = line.trim();
				if (text.isEmpty() || text.startsWith("#")) {
					continue;
				}
				if (text.startsWith("[") && text.endsWith("]")) {
					String name = text.substring(1, text.length() - 1);
					section = sections.get(name);
					if (section == null) {
						section = new LinkedHashMap<String, String>();
						sections.put(name, section);
					}
				} else if (section != null && text.contains("=")) {
					int at = text.indexOf('=');
					section.put(text.substring(0, at).trim(), text.substring(at + 1).trim());
				} else {
					throw new MatrixException("bad line in " + dbFile + ": " + line);
				}
			}
		} catch (IOException e) {
			throw new MatrixException("cannot read " + dbFile + ": " + e.getMessage());
		}
	}

	/**
	 * The parameters are ignored, so every transaction here may write; in the real kernel the
	 * update flag chooses a read-only or an update transaction.
	 */
	public void start(TransactionParameters parameters) {
		saved = copy(sections);
	}

	public void abort() {
		if (saved != null) {
			sections = saved;
		}
		saved = null;
	}

	public void commit() throws MatrixException {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
			text.append('[').append(section.getKey()).append("]\n");
			for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
				text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
			}
		}
		try {
			Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new MatrixException("cannot write " + file + ": " + e.getMessage());
		}
		saved = null;
	}

	public boolean isTransactionActive() {
		return saved != null;
	}

	public void setCustomData(String key, String value) {
		customData.put(key, value);
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	public String getUser() {
		return user;
	}

	/** Switches to the user, or to the super user when null, keeping the former one. */
	public void pushUser(String newUser) {
		formerUsers.push(user);
		user = newUser == null ? SUPER_USER : newUser;
	}

	public void popUser() throws MatrixException {
		if (formerUsers.isEmpty()) {
			throw new MatrixException("no context was pushed");
		}
		user = formerUsers.pop();
	}

	/** The notices and mails of this context, in order. */
	public List<String> getMessages() {
		return messages;
	}

	public void notice(String text) {
		messages.add("notice: " + text);
	}

	public void mail(String to, String subject, String text) {
		messages.add("mail to " + to + ": " + subject + " - " + text);
	}

	public String schema(String key) {
		String value = sections.get(SCHEMA).get(key);
		return value == null ? "" : value;
	}

	public boolean has(String id) {
		return id != null && !SCHEMA.equals(id) && sections.containsKey(id);
	}

	/** The ids of every business object, in the file's order. */
	public List<String> ids() {
		List<String> ids = new ArrayList<String>(sections.keySet());
		ids.remove(SCHEMA);
		return ids;
	}

	public String get(String id, String key) {
		String value = has(id) ? sections.get(id).get(key) : null;
		return value == null ? "" : value;
	}

	public void set(String id, String key, String value) throws MatrixException {
		object(id).put(key, value);
	}

	public void remove(String id, String key) throws MatrixException {
		object(id).remove(key);
	}

	/** A comma-separated value as a list. */
	public List<String> list(String id, String key) {
		List<String> values = new ArrayList<String>();
		for (String value : get(id, key).split(",")) {
			if (!value.trim().isEmpty()) {
				values.add(value.trim());
			}
		}
		return values;
	}

	/** Stores the list comma-separated; an empty list removes the key. */
	public void setList(String id, String key, List<String> values) throws MatrixException {
		if (values.isEmpty()) {
			remove(id, key);
			return;
		}
		StringBuilder text = new StringBuilder();
		for (String value : values) {
			text.append(text.length() == 0 ? "" : ",").append(value);
		}
		set(id, key, text.toString());
	}

	public void addToList(String id, String key, String value) throws MatrixException {
		List<String> values = list(id, key);
		values.add(value);
		setList(id, key, values);
	}

	/** A new business object of that type, its id the type's name and the first free number. */
	public String create(String type) throws MatrixException {
		int number = 1;
		String prefix = type.toLowerCase(Locale.ROOT).replace(' ', '-');
		while (sections.containsKey(prefix + number)) {
			number++;
		}
		String id = prefix + number;
		sections.put(id, new LinkedHashMap<String, String>());
		set(id, "type", type);
		set(id, "name", id);
		return id;
	}

	private Map<String, String> object(String id) throws MatrixException {
		if (!has(id)) {
			throw new MatrixException("business object " + id + " does not exist");
		}
		return sections.get(id);
	}

	private static Map<String, Map<String, String>> copy(Map<String, Map<String, String>> from) {
		Map<String, Map<String, String>> to = new LinkedHashMap<String, Map<String, String>>();
		for (Map.Entry<String, Map<String, String>> entry : from.entrySet()) {
			to.put(entry.getKey(), new LinkedHashMap<String, String>(entry.getValue()));
		}
		return to;
	}
}
