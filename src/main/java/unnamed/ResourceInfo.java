/*
 * Plain holder whose public fields callers set directly. Both lists start empty rather than null,
 * so callers can append to them and iterate them without a check.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A content resource (Resource): its fields, and one map per block content and per chapter.
 */
public class ResourceInfo {
   public String authorId;
   public String authorName;
   public ArrayList blockContents = new ArrayList();
   public String superBigLogo;
   public String bigLogo;
   public String chargeDesc;
   public String clickValue;
   public String cmid;
   public String contentId;
   public String contentName;
   public String terminalCatalogId;
   public String ctlgNodeId;
   public String description;
   public String isFinished;
   /**
    * The only non-string scalar field; it is false until set.
    */
   public boolean isSerial;
   public String chapterName;
   public String chapterId;
   public String link;
   public String longDescription;
   public String smallLogo;
   public ArrayList chapterInfos = new ArrayList();
}
