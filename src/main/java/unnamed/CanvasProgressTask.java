/*
 * Does the same work as the refresh runnable: it sets the canvas view's progress text to its
 * progress plus "%" and invalidates that text.
 */
package unnamed;

import com.evtevex.view.CanvasView;

public class CanvasProgressTask implements Runnable {
	final CanvasView canvasView;
	
	public CanvasProgressTask(CanvasView canvasview) {
		canvasView = canvasview;
	}

	public void run()
	{

		CanvasView.getProgressText(canvasView).setText((new StringBuilder()).append(CanvasView.getProgress(canvasView)).append("%").toString());
		CanvasView.getProgressText(canvasView).invalidate();
	}
}
