/*
 * Contract for wrappers that render themselves as JSON text through toJsonString.
 */
package galnofen.ccobject;

public interface CCGalnofenObject {
	public String toJsonString();

}
