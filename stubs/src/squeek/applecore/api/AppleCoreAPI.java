package squeek.applecore.api;

/** Stand-in for AppleCore's API entry point; AppleCore sets the accessor when it loads. */
public class AppleCoreAPI {
    public static IAppleCoreAccessor accessor;
}
