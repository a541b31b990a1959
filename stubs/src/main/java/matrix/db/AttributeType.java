/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) kernel's AttributeType: a value holder; open() has
 * nothing to load.
 */
package matrix.db;

public class AttributeType {
	private final String name;

	public AttributeType(String name) {
		this.name = name;
	}

	public void open(Context context) {
	}

	public String getName() {
		return name;
	}
}
