package app.conflict;

/**
 * The names the portal uses for a conflict handler (ConflictResolveDialog) and for a request
 * method number (ApiRequest.method, HttpConnection).
 */
public final class ConflictHandlerNames {

    private ConflictHandlerNames() {
    }

    /** 1 = rename (keep both under the suggested name), 2 = replace, 3 = skip. */
    public static String nameOf(int handler) {
        switch (handler) {
            case 1:
                return "Rename";
            case 2:
                return "Replace";
            case 3:
                return "Skip";
            default:
                throw new IllegalArgumentException("Unknown conflict handler " + handler);
        }
    }

    /** 1 = POST, 2 = PUT (both carry a body), 4 = GET. */
    public static String methodName(int method) {
        switch (method) {
            case 1:
                return "POST";
            case 2:
                return "PUT";
            case 4:
                return "GET";
            default:
                throw new IllegalArgumentException("Unknown request method " + method);
        }
    }
}
