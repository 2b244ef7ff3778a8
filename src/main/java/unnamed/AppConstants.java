/*
 * Names the network kinds with HttpRequest's mode values, so they can be compared with those modes
 * directly.
 */
package unnamed;

/**
 * Network kinds as RequestManager.getNetworkKind returns them: none, and the cmwap APN whose
 * user the gateway identifies.
 */
public class AppConstants {
   public static final byte NETWORK_NONE = HttpRequest.MODE_DEFAULT;
   public static final byte NETWORK_MOBILE = HttpRequest.MODE_WAP;
}
