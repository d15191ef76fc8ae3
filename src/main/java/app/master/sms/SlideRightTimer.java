/*
 * Animates the floating view toward the right edge: each tick places it at screen width minus view
 * width plus a damped oscillation of the elapsed time, and on finish it settles flush against that
 * edge.
 */
package app.master.sms;

import android.os.CountDownTimer;
import android.view.WindowManager;

import ru.dalvetix.screens.master_sms.WhatsappFloatingService;

public class SlideRightTimer extends CountDownTimer {
    public final WhatsappFloatingService service;
    public final int distance;
    /**
     * Captured from the floating view in the constructor, which therefore needs a non-null
     * floating view at creation time.
     */
    public WindowManager.LayoutParams params;

    public SlideRightTimer(WhatsappFloatingService service, long millisInFuture, long countDownInterval, int distance) {
        super(millisInFuture, countDownInterval);
        this.service = service;
        this.distance = distance;
        this.params = ((WindowManager.LayoutParams) service.floatingView.getLayoutParams());
    }

    @Override
    public void onFinish() {
        if (this.service.floatingView != null) {
            // Final position keeps the whole view on screen; a screen 1080 wide and a view 150
            // wide give x = 930.
            this.params.x = (this.service.screenSize.x - this.service.floatingView.getWidth());
            this.service.windowManager.updateViewLayout(this.service.floatingView, this.params);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (this.service.floatingView != null) {
            // The time argument treats the run as 500 ms long and divides the elapsed milliseconds
            // by 5, mapping 0–500 ms to 0–100.
            this.params.x = (this.service.screenSize.x + (int) WhatsappFloatingService.dampedOscillation(service, (500L - millisUntilFinished) / 5, this.distance) - this.service.floatingView.getWidth());
            this.service.windowManager.updateViewLayout(this.service.floatingView, this.params);
        }
    }
}
