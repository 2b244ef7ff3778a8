/*
 * Plain data holder for one pay tip; other code fills and reads its public fields directly, and
 * there is no logic here.
 */
package unnamed;

/**
 * A pay tip: greeting and remark, and the description, link name and link of the charge
 * (pay count) and of the other pay blocks.
 */
public class ChapterEvent {
   public String greeting;
   public String remark;
   public String chargeDescription;
   public String chargeLinkName;
   public String chargeLink;
   public String payDescription;
   public String payLinkName;
   public String payLink;
}
