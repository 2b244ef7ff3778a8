/*
 * RequestResultListener whose three callbacks do nothing, so results, codes and errors are
 * dropped.
 */
package unnamed;

final class EmptyCallback
        implements RequestResultListener {
    @Override
    public void onData(Object data) {
    }

    @Override
    public void onDataCode(Object data, int code) {
    }

    @Override
    public void onError(Object data) {
    }
}
