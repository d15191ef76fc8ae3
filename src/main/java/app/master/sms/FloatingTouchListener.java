/*
 * Drags a floating overlay view around the screen and decides what a gesture means by reading and
 * writing position and layout fields it shares with the service. A press schedules a remove panel
 * to appear after 600 ms. Moves reposition the view from the press anchor, and once the panel is
 * showing they pull the view into the drop zone at the bottom centre. Release then does one of
 * three things: dropping on the target stops the service, a still press of under 300 ms opens the
 * main activity, and anything else clamps the height and snaps the view to an edge.
 */
package app.master.sms;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import de.greenrobot.event.EventBus;

import ru.dalvetix.screens.master_sms.WhatsappFloatingService;

public class FloatingTouchListener implements View.OnTouchListener {

    /**
     * Owner of the views, window manager, screen size and drag anchors that every touch event
     * reads and updates.
     */
    public final WhatsappFloatingService service;

    /**
     * Press timestamp, compared with clickTime on release to tell a tap (under 300 ms) from a
     * hold.
     */
    public long touchDownTime;
    public long clickTime;
    /**
     * Set only by showPanelTask and cleared on release; move events check for the drop target only
     * while it is true.
     */
    public boolean panelVisible;
    /**
     * Set during moves while the finger is inside the drop zone, and read on release to decide
     * whether the service is stopped.
     */
    public boolean dragOverTarget;

    /**
     * Remove icon size captured on each press, used to restore the icon after it is enlarged 1.5
     * times and to size the drop zone.
     */
    public int initialWidth;
    public int initialHeight;
    public Handler handler;
    public Runnable showPanelTask;

    public FloatingTouchListener(WhatsappFloatingService service) {
        touchDownTime = 0;
        clickTime = 0;
        panelVisible = false;
        dragOverTarget = false;
        initialWidth = 0;
        initialHeight = 0;
        handler = new Handler();
        // Shows the remove panel centred horizontally, one offset above the bottom edge; for
        // example, a screen 1080 wide and a layout 200 wide give x = 440.
        showPanelTask = new Runnable() {

            @Override
            public void run() {
                if (service.removeLayout != null) {
                    panelVisible = true;
                    service.removeLayout.setVisibility(View.VISIBLE);
                    WindowManager.LayoutParams paramsRemove = ((WindowManager.LayoutParams) service.removeLayout.getLayoutParams());
                    paramsRemove.x = (service.screenSize.x - service.removeLayout.getWidth()) / 2;
                    paramsRemove.y = service.screenSize.y - (service.removeLayout.getHeight() + service.getOffsetPx());
                    service.windowManager.updateViewLayout(service.removeLayout, paramsRemove);
                }
            }
        };
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a floating view the event is not consumed, so it falls through to other
        // handlers.
        if (service.floatingView == null) {
            return false;
        }

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.floatingView.getLayoutParams();
        int callBackTouchX = (int) event.getRawX();
        int callBackTouchY = (int) event.getRawY();
        int pos1, pos2, margin;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                // The panel appears only if the finger stays down for 600 ms, because release
                // removes this callback first.
                handler.postDelayed(showPanelTask, 600);

                initialWidth = service.removeIcon.getLayoutParams().width;
                initialHeight = service.removeIcon.getLayoutParams().height;

                // Moves compute the position as anchor plus total finger travel rather than
                // stepping from the last event, so rounding does not build up.
                service.lastTouchX = callBackTouchX;
                service.lastTouchY = callBackTouchY;
                service.dragStartX = params.x;
                service.dragStartY = params.y;

                break;
            case MotionEvent.ACTION_UP:
                // All release handling sits inside this check, so a release does nothing while the
                // remove layout is null.
                if (service.removeLayout != null) {
                    panelVisible = false;
                    service.removeLayout.setVisibility(View.GONE);
                    service.removeIcon.getLayoutParams().height = initialHeight;
                    service.removeIcon.getLayoutParams().width = initialWidth;
                    handler.removeCallbacks(showPanelTask);


                    // Dropping on the target ends the service and removes its views instead of
                    // snapping.
                    if (dragOverTarget) {

                        service.stopSelf();
                        service.clearViews();
                        dragOverTarget = false;
                        break;
                    } else {
                        int dragDistanceX = callBackTouchX - service.lastTouchX;
                        int dragDistanceY = callBackTouchY - service.lastTouchY;
                        // A tap needs less than 5 px of travel on both axes and less than 300 ms
                        // between press and release.
                        if (Math.abs(dragDistanceX) < 5 && Math.abs(dragDistanceY) < 5) {
                            clickTime = System.currentTimeMillis();

                            if ((clickTime - touchDownTime) < 300) {
                                // Any pending hide is dropped and a new one is posted with no
                                // delay, so the widget hides on the next loop.
                                service.handler.removeCallbacks(service.hideWidgetRunnable);
                                service.handler.postDelayed(service.hideWidgetRunnable, 0);

                                service.stopSelf();
                                EventBus.getDefault().postSticky(new WhatsappFloatingService.ServiceEvent());
                                service.startActivity(service.createMainActivityIntent());
                            }
                        }
                        // Clamps y between 0 and screen height minus offset minus view height;
                        // with 1920, 48 and 150 the largest y is 1722.
                        int y = service.dragStartY + dragDistanceY;
                        int offsetPx = service.getOffsetPx();

                        if (y < 0) {
                            y = 0;
                        } else {
                            if ((y + offsetPx + service.floatingView.getHeight()) > service.screenSize.y) {
                                y = service.screenSize.y - (offsetPx + service.floatingView.getHeight());
                            }
                        }
                        params.y = y;
                        dragOverTarget = false;
                        service.snapToEdge(callBackTouchX);
                    }

                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dragDistanceX = callBackTouchX - service.lastTouchX;
                int dragDistanceY = callBackTouchY - service.lastTouchY;
                int posX = service.dragStartX + dragDistanceX;
                int posY = service.dragStartY + dragDistanceY;

                // The view can only be captured by the drop zone after the 600 ms panel has
                // appeared.
                if (panelVisible) {
                    pos1 = service.screenSize.x / 2;
                    // The drop target zone is 1.5 times the initial icon size.
                    margin = (int) (initialWidth * 1.5);

                    // With a screen 1080 wide and an icon 100 wide, the zone is x from 390 to 690
                    // and y from screen height minus 150 to the bottom.
                    if (callBackTouchX >= (pos1 - margin) && callBackTouchX <= (pos1 + margin) &&
                            callBackTouchY >= (service.screenSize.y - (int) (initialHeight * 1.5))) {
                        dragOverTarget = true;
                        int dx = (int) ((service.screenSize.x - initialHeight * 1.5) / 2.0);
                        int dy = (int) (service.screenSize.y - (initialWidth * 1.5 + service.getOffsetPx()));

                        // The icon is enlarged and the panel moved only on entering the zone,
                        // while the icon still has its original height, so later moves inside skip
                        // the layout update.
                        if (service.removeIcon.getLayoutParams().height == initialHeight) {
                            service.removeIcon.getLayoutParams().height = (int) (initialHeight * 1.5);
                            service.removeIcon.getLayoutParams().width = (int) (initialWidth * 1.5);

                            WindowManager.LayoutParams paramRemove = (WindowManager.LayoutParams) service.removeLayout.getLayoutParams();
                            paramRemove.x = dx;
                            paramRemove.y = dy;
                            service.windowManager.updateViewLayout(service.removeLayout, paramRemove);
                        }

                        // The view is pinned over the panel centre, offset by half the size
                        // difference, and ignores the finger while inside the zone.
                        posX = dx + Math.abs(service.removeLayout.getWidth() - service.floatingView.getWidth()) / 2;
                        posY = dy + Math.abs(service.removeLayout.getHeight() - service.floatingView.getHeight()) / 2;

                    } else {
                        // Leaving the zone restores the icon size and puts the panel back at its
                        // default centred position.
                        dragOverTarget = false;
                        service.removeIcon.getLayoutParams().height = initialHeight;
                        service.removeIcon.getLayoutParams().width = initialWidth;

                        WindowManager.LayoutParams param_remove = (WindowManager.LayoutParams) service.removeLayout.getLayoutParams();
                        pos1 = (service.screenSize.x - service.removeLayout.getWidth()) / 2;
                        pos2 = service.screenSize.y - (service.removeLayout.getHeight() + service.getOffsetPx());
                        param_remove.x = pos1;
                        param_remove.y = pos2;
                        service.windowManager.updateViewLayout(service.removeLayout, param_remove);

                    }
                }
                params.x = posX;
                params.y = posY;
                service.windowManager.updateViewLayout(service.floatingView, params);
                break;
        }

        // Every event reaching here is consumed, including actions the switch ignores.
        return true;
    }
}
