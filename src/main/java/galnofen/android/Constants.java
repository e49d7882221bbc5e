package galnofen.android;

public class Constants {

    /**
     * Status of the application as the server reports it in its init answer.
     */
    public enum AppStatus {
        /**
         * getAppStatus maps stored text with valueOf, so names must match the server's exactly.
         */
        DEVELOPMENT, TESTING, RELEASED
    }
}
