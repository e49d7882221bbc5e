/*
 * Implemented by plugins that can be asked to check for messages.
 */
package galnofen.android.core.plugin.interfaces;

public interface MessagesPlugin {

    void checkMessages();
}
