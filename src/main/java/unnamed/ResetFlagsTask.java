/*
 * Clears PageFlipLayout's tap flag and drops its stored tap runnable when run.
 */
package unnamed;

class ResetFlagsTask implements Runnable {
  final PageFlipLayout owner;

  ResetFlagsTask( PageFlipLayout parent ) {
    owner = parent;
  }

  public void run() {
    owner.tapArmed = false;
    owner.tapRunnable = null;
  }
}
