package galnofen.android;

/**
 * Something that carries a text for the user.
 */
public interface TextSupport {

    /** The text, or defaultText when there is none. */
    String getText(String defaultText);
}
