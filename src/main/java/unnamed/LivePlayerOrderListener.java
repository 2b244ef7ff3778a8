/*
 * Routes request results either to the player view's order state or to the global view mode. An
 * order response of type 15 moves the view to state 2, and a ChapterEvent error moves it to state
 * 1. An HttpRequest's customerType header updates AppConfig.viewMode.
 */
package unnamed;

import com.evtevex.view.ComicLivePlayerView;

/**
 * Reacts to request results for the player view; results of other types are ignored by every
 * callback.
 */
public class LivePlayerOrderListener implements RequestResultListener {
    final ComicLivePlayerView view;

    public LivePlayerOrderListener( ComicLivePlayerView view) {
        super();
        this.view = view;
    }

    @Override
    public void onDataCode( Object result, int code) {
        // Only an ApiRequest whose response type is 15 clears the header view and sets order state 2.
        if(result instanceof ApiRequest && ((ApiRequest) result).getResponseType() == 15) {
            // The header view is dropped before the state change, so it is already null by the
            // time setOrderState runs.
            this.view.headerView = null;
            ComicLivePlayerView.setOrderState(this.view, 2);
        }
    }

    @Override
    public void onData( Object result) {
        // When the customerType credential is absent, AppConfig.viewMode keeps its previous value.
        if(result instanceof HttpRequest) {
            Credential credential = ((HttpRequest) result).getHeader("customerType");
            if(credential != null) {
                AppConfig.viewMode = credential.getValueHash();
            }
        }
    }

    @Override
    public void onError( Object result) {
        if(result instanceof ChapterEvent) {
            ComicLivePlayerView.setOrderState(this.view, 1);
        }
    }
}
