package q.rorbin.badgeview;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 2131951914;

        private string() {}
    }
}
