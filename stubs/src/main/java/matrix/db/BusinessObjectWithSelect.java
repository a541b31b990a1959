/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) kernel's BusinessObjectWithSelect: the answers to the
 * selectables asked for; null for a key that was not asked for.
 */
package matrix.db;

import java.util.Map;

public class BusinessObjectWithSelect {
	private final Map<String, String> answers;

	BusinessObjectWithSelect(Map<String, String> answers) {
		this.answers = answers;
	}

	public String getSelectData(String key) {
		return answers.get(key);
	}
}
