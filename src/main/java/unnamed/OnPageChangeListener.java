/*
 * A one-method callback: implementors receive only the index, not the layout.
 */
package unnamed;

/**
 * Told the index of the page a PagedLayout turned to.
 */
public interface OnPageChangeListener {
  void onPageChanged( int pageIndex );
}
