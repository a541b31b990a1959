/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) kernel's BusinessObject: it is not the real product.
 * It answers from the Context's database (../shared/HOST.md): physicalid is the id;
 * interface[X] is TRUE when the object holds interface[X]=TRUE; type.kindof[X] is TRUE when X is
 * its type or it holds type.kindof[X]=TRUE; any other selectable is its stored value, "" when absent.
 * A connection is stored on both ends: from[REL] on the one, to[REL] on the other. Two objects are
 * connected when the from[REL] side holds the pair; disconnecting also cleans the to[REL] side.
 */
package matrix.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject {
	private final String id;

	public BusinessObject(String id) {
		this.id = id;
	}

	public String getObjectId() {
		return id;
	}

	public boolean exists(Context context) {
		return context.has(id);
	}

	public BusinessObjectWithSelect select(Context context, StringList selects) throws MatrixException {
		mustExist(context, id);
		Map<String, String> answers = new LinkedHashMap<String, String>();
		for (String select : selects) {
			answers.put(select, answer(context, select));
		}
		return new BusinessObjectWithSelect(answers);
	}

	public static List<BusinessObjectWithSelect> getSelectBusinessObjectData(Context context, String[] ids,
			StringList selects) throws MatrixException {
		List<BusinessObjectWithSelect> result = new ArrayList<BusinessObjectWithSelect>();
		for (String id : ids) {
			result.add(new BusinessObject(id).select(context, selects));
		}
		return result;
	}

	public void addBusinessInterface(Context context, BusinessInterface businessInterface) throws MatrixException {
		context.set(id, "interface[" + businessInterface.getName() + "]", "TRUE");
	}

	public void setAttributeValues(Context context, AttributeList attributes) throws MatrixException {
		for (Attribute attribute : attributes) {
			context.set(id, "attribute[" + attribute.getName() + "]", attribute.getValue());
		}
	}

	/** Values are written when they are set: nothing is left to write, but the object must be there. */
	public void update(Context context) throws MatrixException {
		mustExist(context, id);
	}

	public void connect(Context context, RelationshipType type, boolean isFrom, BusinessObject other)
			throws MatrixException {
		String from = isFrom ? id : other.id;
		String to = isFrom ? other.id : id;
		mustExist(context, to);
		context.addToList(from, "from[" + type.getName() + "]", to);
		context.addToList(to, "to[" + type.getName() + "]", from);
	}

	public void disconnect(Context context, RelationshipType type, boolean isFrom, BusinessObject other)
			throws MatrixException {
		String from = isFrom ? id : other.id;
		String to = isFrom ? other.id : id;
		List<String> targets = context.list(from, "from[" + type.getName() + "]");
		List<String> sources = context.list(to, "to[" + type.getName() + "]");
		if (!targets.remove(to)) {
			throw new MatrixException(from + " and " + to + " are not connected by " + type.getName());
		}
		sources.remove(from);
		context.setList(from, "from[" + type.getName() + "]", targets);
		context.setList(to, "to[" + type.getName() + "]", sources);
	}

	private static void mustExist(Context context, String id) throws MatrixException {
		if (!context.has(id)) {
			throw new MatrixException("business object " + id + " does not exist");
		}
	}

	private String answer(Context context, String select) {
		if (select.equals("physicalid")) {
			return id;
		}
		if (select.startsWith("interface[")) {
			return context.get(id, select).equalsIgnoreCase("TRUE") ? "TRUE" : "FALSE";
		}
		if (select.startsWith("type.kindof[")) {
			String type = select.substring("type.kindof[".length(), select.length() - 1);
			boolean kind = context.get(id, "type").equals(type) || context.get(id, select).equalsIgnoreCase("TRUE");
			return kind ? "TRUE" : "FALSE";
		}
		return context.get(id, select);
	}
}
