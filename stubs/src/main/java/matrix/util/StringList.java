/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) kernel's StringList: a list of String.
 */
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {
}
