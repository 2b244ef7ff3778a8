/*
 * Plain holder for an advertisement reply. The list starts empty rather than null, and the
 * settings are kept as strings.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The advertisement list (AdvertisementRsp): one map per advertisement, the group settings and
 * the result.
 */
public class AdvertisementResponse {
   public ArrayList advertisements = new ArrayList();
   public String groupPage;
   public String groupTime;
   public String isRandom;
   public String maxNum;
   public String reiterationTime;
   public String resultCode;
   public String resultMessage;
}
