/*
 * Runnable that writes the canvas view's progress as a percent string, such as "42%", into its
 * progress text and then invalidates that text so it redraws.
 */
package unnamed;

import com.evtevex.view.CanvasView;

public class CanvasProgressRefresh implements Runnable {
	final CanvasView canvasView;
	
	public CanvasProgressRefresh(CanvasView canvasview) {
		canvasView = canvasview;
	}

	@Override
	public void run()
	{
		CanvasView.getProgressText(canvasView).setText((new StringBuilder()).append(CanvasView.getProgress(canvasView)).append("%").toString());
		CanvasView.getProgressText(canvasView).invalidate();
	}

}
