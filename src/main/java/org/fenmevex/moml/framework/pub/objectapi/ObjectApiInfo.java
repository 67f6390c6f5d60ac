package org.fenmevex.moml.framework.pub.objectapi;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * The script API of an object type: its methods (script name and argument count to Java name) and
 * properties (script name to the name behind get/set), with those of its parent.
 */
public class ObjectApiInfo
{
	private final String name;
	private final ObjectApiInfo parent;
	private final HashMap<String, String> methods = new HashMap<String, String>();
	private final HashMap<String, String> properties = new HashMap<String, String>();

	private ObjectApiInfo(String name, ObjectApiInfo parent)
	{
		this.name = name;
		this.parent = parent;
	}

	public static ObjectApiInfo createObjectApiInfo(String name, String version, String compatVersion, String desc, ObjectApiInfo parent)
	{
		return new ObjectApiInfo(name, parent);
	}

	/**
	 * The parent API is the one the class's public static getObjectApiInfo() gives, if it has one.
	 */
	public static ObjectApiInfo createObjectApiInfo(String name, String version, String compatVersion, String desc, Class<?> parentClass)
	{
		return new ObjectApiInfo(name, of(parentClass));
	}

	/**
	 * The API of a class: what its (or its nearest superclass's) static getObjectApiInfo() returns.
	 */
	public static ObjectApiInfo of(Class<?> cls)
	{
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod("getObjectApiInfo");
				if (java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
					return (ObjectApiInfo) method.invoke(null);
				}
			} catch (NoSuchMethodException e) {
				// try the superclass
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * A null javaName means the Java method has the script name.
	 */
	public void registerMethod(String scriptName, String javaName, int argCount, String version, String compatVersion, String desc)
	{
		methods.put(scriptName + "/" + argCount, javaName == null ? scriptName : javaName);
	}

	/**
	 * As registerMethod; the flag is not used.
	 */
	public void registerMethod(String scriptName, String javaName, boolean flag, int argCount, String version, String compatVersion, String desc)
	{
		registerMethod(scriptName, javaName, argCount, version, compatVersion, desc);
	}

	public void registerProperty(String scriptName, String javaName, String version, String compatVersion, String desc)
	{
		properties.put(scriptName, javaName == null ? scriptName : javaName);
	}

	/**
	 * The Java name of the method with this argument count, here or in a parent; null if none.
	 */
	public String findMethod(String scriptName, int argCount)
	{
		String javaName = methods.get(scriptName + "/" + argCount);
		if (javaName == null && parent != null) {
			return parent.findMethod(scriptName, argCount);
		}
		return javaName;
	}

	/**
	 * The name behind the property's getter and setter, here or in a parent; null if none.
	 */
	public String findProperty(String scriptName)
	{
		String javaName = properties.get(scriptName);
		if (javaName == null && parent != null) {
			return parent.findProperty(scriptName);
		}
		return javaName;
	}

	/**
	 * The name scripts know the type by.
	 */
	public String getName()
	{
		return name;
	}
}
