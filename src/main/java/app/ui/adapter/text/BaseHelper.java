/*
 * Empty abstract base class with no members.
 */
package app.ui.adapter.text;

public abstract class BaseHelper {
}
