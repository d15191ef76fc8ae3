/*
 * Animates the floating view toward the left edge: on each tick x is set to the negated damped
 * oscillation of the elapsed time, and on finish it lands exactly at x = 0.
 */
package app.master.sms;

import android.os.CountDownTimer;
import android.view.WindowManager;

import ru.dalvetix.screens.master_sms.WhatsappFloatingService;

public class SlideLeftTimer extends CountDownTimer {
    public final WhatsappFloatingService service;
    public final int distance;

    /**
     * Layout params read once in the constructor, so a floating view must exist when the timer is
     * created.
     */
    public WindowManager.LayoutParams params;

    public SlideLeftTimer(WhatsappFloatingService service, long millisInFuture, long countDownInterval, int distance) {
        super(millisInFuture, countDownInterval);
        this.service = service;
        this.distance = distance;
        this.params = ((WindowManager.LayoutParams) service.floatingView.getLayoutParams());
    }

    @Override
    public void onFinish() {
        if (this.service.floatingView != null) {
            this.params.x = 0;
            this.service.windowManager.updateViewLayout(this.service.floatingView, this.params);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (this.service.floatingView != null) {
            // The time argument assumes a 500 ms run; with 300 ms left it is (500 - 300) / 5 = 40.
            this.params.x = (0 - ((int) WhatsappFloatingService.dampedOscillation(service, (500L - millisUntilFinished) / 5, this.distance)));
            this.service.windowManager.updateViewLayout(this.service.floatingView, this.params);
        }
    }
}
