package com.velnenor.flix.debug;

/**
 * Global configuration for Flix.
 */
public class FlixConfiguration {

    /**
     * Tells whether debug logic is compiled in. The default value is true.
     */
    public static final boolean DEBUG_ENABLED = true;

    /**
     * Indicates whether debug logic is enabled or not at runtime.
     */
    public static boolean sDebugEnabled = DEBUG_ENABLED;

    /**
     * Whether drawing shall only be made on integer positions.
     */
    public static final boolean DRAW_ONLY_ON_INTEGER_POSITIONS = false;

    /**
     * Whether calls to prepareForDrawing should be made from within classes that call the
     * drawComponent methods.
     */
    public static final boolean AUTO_PREPARE_COMPONENTS_FOR_DRAWING = false;

    /**
     * Set whether debug logic is enabled at runtime.
     *
     * @param enabled tells whether debug logic shall be enabled
     */
    public static void setDebugEnabled(boolean enabled) {
        // Only takes effect while DEBUG_ENABLED is true; callers that test the constant skip debug
        // logic regardless of this flag.
        FlixConfiguration.sDebugEnabled = enabled;
    }

    /**
     * Get the boolean that tells if debug logic is enabled or disabled at runtime.
     *
     * @return <code>true</code> if debug logic is enabled, otherwise <code>false</code>
     */
    public static boolean isDebugEnabled() {
        // Read without synchronization, so other threads may see a change late.
        return FlixConfiguration.sDebugEnabled;
    }
}
