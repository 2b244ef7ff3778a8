/*
 * Callback with three request outcomes: data, data with a code, and error.
 */
package unnamed;

public interface RequestResultListener
{
  public void onData(Object data);

  public void onDataCode(Object data, int code);

  public void onError(Object error);
}
