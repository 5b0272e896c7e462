/*
 * Stand-in for the host application's class of this name, which can't be had here; written from
 * this project's callers, with only the members that they call.
 */
package net.dirtt.icelib.main;

import java.util.ArrayList;
import java.util.List;

public class TypeObject {
	private final String id;
	private final EntityClass entityClass;
	private final List<OptionObject> possibleOptions = new ArrayList<OptionObject>();

	public TypeObject(String id, String entityClassName) {
		this.id = id;
		this.entityClass = new EntityClass(entityClassName);
	}

	public String getId() {
		return id;
	}

	public List<OptionObject> getPossibleOptions() {
		return possibleOptions;
	}

	public EntityClass getMyEntityClass() {
		return entityClass;
	}

	/** The name of the type's entity class, loaded on demand. */
	public static class EntityClass {
		private final String className;

		public EntityClass(String className) {
			this.className = className;
		}

		public Class<?> getEntityClass() throws ClassNotFoundException {
			return Class.forName(className);
		}
	}
}
