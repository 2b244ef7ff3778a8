/*
 * Callback told which chapter object was selected, together with its item index and auto-pay flag.
 */
package unnamed;

public abstract interface ResultCallback
{
  public abstract void onChapterSelected(Object obj, int itemIdx,  boolean isAutoPayOn);
}
