/*
 * Maps message codes 0 to 6 onto PageFlipLayout actions so they run on this handler's thread; code
 * 6 passes the page index stored under downloadPageIndex, and other codes do nothing.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ReaderMessageHandler extends Handler {
  final PageFlipLayout owner;

  ReaderMessageHandler( PageFlipLayout parent ) {
    owner = parent;
  }

  @Override
  public void handleMessage( Message msg ) {
    switch ( msg.what ) {
      case 0:
        owner.showCurrentPage();
        break;

      case 1:
        owner.zoomToRegion();
        break;

      case 2:
        owner.scrollUp();
        break;

      case 3:
        owner.scrollDown();
        break;

      case 4:
        owner.showPageAndRegion();
        break;

      case 5:
        owner.animatePageFit();
        break;
      
      case 6: {
        Bundle data = msg.getData();
        // Bundle.getInt returns 0 for a missing key, so a message without this entry loads page 0.
        int pageIndex = data.getInt( "downloadPageIndex" );
        owner.loadPage( pageIndex );
      }
        break;
    }
    super.handleMessage( msg );
  }
}
