/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) kernel's AttributeList: a list of Attribute.
 */
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute> {
}
