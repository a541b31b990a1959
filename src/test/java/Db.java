import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import matrix.db.Context;

/** Writes a database text (HOST.md format, one line an argument) to a temporary file and opens a Context on it. */
final class Db {
	static Context open(String... lines) throws Exception {
		return new Context(write(lines));
	}

	/** The path of a new temporary file holding the lines. */
	static String write(String... lines) throws Exception {
		File file = File.createTempFile("ecm", ".db");
		// The file lives until the JVM exits, so a test can open a second Context on the same path
		// and see what the first one saved.
		file.deleteOnExit();
		// Lines are joined by "\n" with no newline at the end; each argument must be one whole
		// line of the database text.
		Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	static String[] args(String... values) {
		return values;
	}

	/** The recipients of the mails the context kept, in order. */
	static List<String> recipients(Context context) {
		List<String> recipients = new ArrayList<String>();
		for (String message : context.getMessages()) {
			if (message.startsWith("mail to ")) {
				// The recipient is the text between "mail to " and the first ": ". A mail message
				// without ": " makes indexOf give -1, and substring throws.
				recipients.add(message.substring("mail to ".length(), message.indexOf(": ")));
			}
		}
		return recipients;
	}

	/** The text of that key of the JPOs' bundle. */
	static String text(String key) {
		return ResourceBundle.getBundle("emxEnterpriseChangeMgtStringResource").getString(key);
	}

	/** The notice the JPOs show for that key of their bundle, {0} given as name. */
	static String notice(String key, String... name) {
		// Only the first name is used. Only the literal "{0}" is replaced, so the bundle text is
		// not passed through MessageFormat.
		return "notice: " + (name.length == 0 ? text(key) : text(key).replace("{0}", name[0]));
	}
}
