package unnamed;

public interface DataCallback2
{
  public void onData(Object data);

  public void onDataCode(Object data, int code);

  public void onError(Object error);
}
