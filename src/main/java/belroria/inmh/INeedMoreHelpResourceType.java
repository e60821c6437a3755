/*
 * Groups help items under one type definition. addResource appends in call order, and getResources
 * returns the list itself, so changes made through it alter the group.
 */
package belroria.inmh;

import java.util.ArrayList;
import java.util.List;

/** A resource type with the help items of that type. */
public class INeedMoreHelpResourceType {

	INeedMoreHelpResourceTypeDef _typeDef;
	List<INeedMoreHelpItem> _resources = new ArrayList<INeedMoreHelpItem>();

	public INeedMoreHelpResourceType(INeedMoreHelpResourceTypeDef typeDef) {
		_typeDef = typeDef;
	}

	public INeedMoreHelpResourceTypeDef getTypeDef() {
		return _typeDef;
	}

	public void addResource(INeedMoreHelpItem item) {
		_resources.add(item);
	}

	public List<INeedMoreHelpItem> getResources() {
		return _resources;
	}
}
