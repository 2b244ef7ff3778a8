package unnamed;

/**
 * Forwards page change events to the page counter layout.
 */
class PageCountListener implements OnPageChangeListener {
  final PageCounterLayout owner;

  PageCountListener( PageCounterLayout parent ) {
    owner = parent;
  }

  /**
   * Every page change, even to the same index, makes the owner reset all frames.
   */
  @Override
  public void onPageChanged( int pageIndex ) {
    owner.refreshPage( pageIndex );
  }
}
