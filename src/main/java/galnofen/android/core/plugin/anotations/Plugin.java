package galnofen.android.core.plugin.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plugin class. preload: created and initialised at boot (else on first use);
 * ensureExist: a class the plugin needs, without which the plugin is skipped.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {

    boolean preload() default false;

    String version() default "";

    /**
     * A fully qualified name for Class.forName. Empty, the default, means no class is checked.
     */
    String ensureExist() default "";
}
