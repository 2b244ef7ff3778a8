/*
 * Holds one catalogue node as a plain mutable record: string ids, names, image links and text,
 * plus int counters and flags for paging, ordering and progress. Callers fill and read the fields
 * directly and nothing is checked, so strings start as null and ints start as 0.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A catalogue node: the attributes and children ResponseParser reads, and the fields
 * NodeInfoCreator reads from a Parcel. properties holds one map per entity property.
 */
public class NodeInfo {
   public String id;
   public String pid;
   public String entityId;
   public String name;
   public String parentId;
   public String path;
   public String url;
   public String imgUrl;
   public String picLarge;
   public String picMiddle;
   public String picSmall;
   public String contentCode;
   public String chapterId;
   public String coverUrl;
   public String author;
   public String price;
   public String description;
   public String remarks;
   public int type;
   public int style;
   public int level;
   public int wrap;
   public int totalSubnode;
   public int subnodeCountPerPage;
   public int isSupportPaging;
   public int sequence;
   public int index;
   public int childCount;
   public int status;
   public int position;
   public int pageCount;
   public int progress;
   public int size;
   public int version;
   /**
    * A raw ArrayList is created up front, so callers can add to it without a null check.
    */
   public ArrayList properties = new ArrayList();
}
