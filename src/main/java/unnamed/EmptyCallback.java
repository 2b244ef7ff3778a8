package unnamed;

/**
 * No-op callback that discards data, codes and errors from the parser.
 */
final class EmptyCallback
        implements RequestResultListener {
    @Override
    public void onData(Object paramObject) {
    }

    @Override
    public void onDataCode(Object paramObject, int paramInt) {
    }

    @Override
    public void onError(Object paramObject) {
    }
}
