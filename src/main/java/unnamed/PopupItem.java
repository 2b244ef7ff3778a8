/*
 * One popup row's label and icon resource; a value of 0 or below shows no icon.
 */
package unnamed;

public class PopupItem
{
  public int iconRes;
  public String text;
}
