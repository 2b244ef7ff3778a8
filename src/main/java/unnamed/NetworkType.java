/*
 * Gives network kinds the same byte values as HttpRequest's modes, so a kind can be compared
 * directly with a request mode.
 */
package unnamed;

/**
 * Network kinds as RequestManager.getNetworkKind returns them. WIFI guards the same
 * "kind or whitelisted number" test as HttpRequest.MOBILE_NETWORK, so it is the kind whose user
 * the gateway identifies: the cmwap APN.
 */
public class NetworkType {
   public static final byte NONE = HttpRequest.MODE_DEFAULT;
   public static final byte WIFI = HttpRequest.MODE_WAP;
}
