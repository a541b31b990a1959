/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) kernel's Vault: a value holder.
 */
package matrix.db;

public class Vault {
	private final String name;

	public Vault(String name) {
		this.name = name;
	}
}
