/*
 * Gives message handlers the Galnofen services they use and a logger named after the concrete
 * subclass, since getClass() is resolved per instance.
 */
package galnofen.android.core.messages.handler;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.messages.MessageHandler;
import galnofen.android.util.Logger;

public abstract class BaseMessageHandler implements MessageHandler {

    protected GalnofenServices galnofenServices;
    protected Logger logger = new Logger(getClass());

    public BaseMessageHandler(GalnofenServices galnofenServices) {
        this.galnofenServices = galnofenServices;
    }
}
