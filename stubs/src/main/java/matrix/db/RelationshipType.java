/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) kernel's RelationshipType: a value holder.
 */
package matrix.db;

public class RelationshipType {
	private final String name;

	public RelationshipType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
