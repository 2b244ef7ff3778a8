/*
 * Rebuilds a NodeInfo from a Parcel for Android's Parcelable mechanism, reading eleven strings and
 * then ten ints.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class NodeInfoCreator implements Parcelable.Creator {
	@Override
	public NodeInfo createFromParcel(Parcel p) {
		// Reads must follow exactly the order the fields were written in. Moving any single read
		// shifts every later field onto the wrong value.
		NodeInfo localCatalogNode = new NodeInfo();
		localCatalogNode.id = p.readString();
		localCatalogNode.name = p.readString();
		localCatalogNode.parentId = p.readString();
		localCatalogNode.path = p.readString();
		localCatalogNode.url = p.readString();
		localCatalogNode.contentCode = p.readString();
		localCatalogNode.chapterId = p.readString();
		localCatalogNode.coverUrl = p.readString();
		localCatalogNode.author = p.readString();
		localCatalogNode.price = p.readString();
		localCatalogNode.description = p.readString();
		localCatalogNode.type = p.readInt();
		localCatalogNode.level = p.readInt();
		localCatalogNode.index = p.readInt();
		localCatalogNode.childCount = p.readInt();
		localCatalogNode.status = p.readInt();
		localCatalogNode.position = p.readInt();
		localCatalogNode.pageCount = p.readInt();
		localCatalogNode.progress = p.readInt();
		localCatalogNode.size = p.readInt();
		localCatalogNode.version = p.readInt();
		return localCatalogNode;
	}

	@Override
	public NodeInfo[] newArray(int size) {
		// Returns an array of the requested length filled with nulls, as Parcelable.Creator
		// requires.
		return new NodeInfo[size];
	}
}
