/*
 * Callback interface of six no-argument methods; the implementing screen decides what each one
 * does.
 */
package unnamed;

/**
 * What the exit dialog (ExitRecommendDialog) asks of the screen that opened it:
 * stay, leave, the chapter and continue rows, and the previous/next chapter rows.
 */
public interface ExitListener {
	void onStay();

	void onLeave();

	void onChapter();

	void onContinue();

	void onResetExit();

	void onResetStay();
}
