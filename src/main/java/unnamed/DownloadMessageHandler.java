/*
 * Runs FramePlayView work on this handler's thread by message code: 1 redraws the frame view and
 * reposts itself, 0 downloads the frame index stored in the bundle, and 2 hides the loading
 * background.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class DownloadMessageHandler extends Handler {
  final FramePlayView owner;

  DownloadMessageHandler( FramePlayView parent ) {
    owner = parent;
  }

  @Override
  public void handleMessage( Message msg ) {
    switch ( msg.what ) {
      case 1 :
        owner.frameView.invalidate();
        // Reposting 1 keeps redrawing on every loop turn until something removes the pending 1
        // messages.
        owner.handler.sendEmptyMessage( 1 );
        break;

      case 0 : {
        Bundle b = msg.getData();
        int frameIndx = b.getInt( "downloadIndex" );
        owner.downloadFrame( frameIndx );
      }
        break;

      case 2 :
        owner.loadingBackground.setVisibility( View.GONE );

      default :
        break;
    }
    super.handleMessage( msg );
  }
}
