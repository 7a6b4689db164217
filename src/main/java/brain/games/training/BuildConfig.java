package brain.games.training;

public final class BuildConfig {
    public static final String APPLICATION_ID = "brain.games.training";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 103;
    public static final String VERSION_NAME = "1.0.3";
}
