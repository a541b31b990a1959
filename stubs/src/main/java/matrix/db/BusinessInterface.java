/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) kernel's BusinessInterface: a value holder.
 */
package matrix.db;

public class BusinessInterface {
	private final String name;
	private final Vault vault;

	public BusinessInterface(String name, Vault vault) {
		this.name = name;
		this.vault = vault;
	}

	public String getName() {
		return name;
	}
}
