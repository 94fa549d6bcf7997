/*
 * Moves a floating overlay window by finger drag, and treats a touch that barely moves as a tap
 * that opens or closes the expanded menu. ACTION_DOWN stores the window's position and the raw
 * touch point in mutable holders and marks the gesture as a possible click. ACTION_MOVE adds the
 * finger's raw offset to that start position, keeps the window on screen and pushes the new
 * layout. ACTION_UP either toggles the menu, if the gesture is still a click, or asks the service
 * to clamp the window. The holders passed in at construction carry state from one event to the
 * next.
 */
package app.overlay.task;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;

import com.galdavio.galdavio_app.R;
import com.galdavio.galdavio_app.service.FloatingOverlayService;

import refs.CaptureSession;
import refs.FloatHolder;
import refs.IntHolder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class FloatingButtonDragListener implements View.OnTouchListener {
    /**
     * The overlay's layout params; x and y are changed in place and then pushed through the window
     * manager.
     */
    public final WindowManager.LayoutParams params;
    /**
     * Window x at ACTION_DOWN; each move is measured against this rather than the previous move.
     */
    public final IntHolder initialX;
    public final IntHolder initialY;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN.
     */
    public final FloatHolder touchStartRawX;
    public final FloatHolder touchStartRawY;
    /**
     * Set to true on ACTION_DOWN and cleared once the finger strays more than 12 px on either
     * axis.
     */
    public final CaptureSession clickCandidate;
    public final FloatingOverlayService service;

    public FloatingButtonDragListener(IntHolder initialX, WindowManager.LayoutParams layoutParams, IntHolder initialY, FloatHolder touchStartRawX, FloatHolder touchStartRawY, CaptureSession clickCandidate, FloatingOverlayService floatingOverlayService) {
        this.initialX = initialX;
        this.params = layoutParams;
        this.initialY = initialY;
        this.touchStartRawX = touchStartRawX;
        this.touchStartRawY = touchStartRawY;
        this.clickCandidate = clickCandidate;
        this.service = floatingOverlayService;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // getAction keeps the pointer-index bits, so secondary-pointer events match none of the
        // three cases and return false.
        int action = motionEvent.getAction();
        // Anything but ACTION_DOWN, ACTION_UP and ACTION_MOVE is ignored and unconsumed.
        if (action != MotionEvent.ACTION_DOWN) {
            FloatingOverlayService floatingOverlayService = this.service;
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    return false;
                }
                // Raw screen coordinates are used because the view moves with the window, so
                // view-local coordinates would shift under the finger. For example, a start at raw
                // 100 and a current raw 130 give an offset of 30.
                int rawX = (int) (motionEvent.getRawX() - this.touchStartRawX.value);
                int rawY = (int) (motionEvent.getRawY() - this.touchStartRawY.value);
                // Moving more than a few pixels turns the gesture into a drag
                if (Math.abs(rawX) > 12 || Math.abs(rawY) > 12) {
                    this.clickCandidate.value = false;
                }
                DisplayMetrics displayMetrics = floatingOverlayService.getResources().getDisplayMetrics();
                View view2 = floatingOverlayService.rootView;
                // A missing root view counts as size 0, so the window may then reach the screen
                // edge.
                int width = view2 != null ? view2.getWidth() : 0;
                View view3 = floatingOverlayService.rootView;
                int height = view3 != null ? view3.getHeight() : 0;
                // The maximum x is floored at 0 so the coerceIn range is never inverted, which
                // would throw. Example: on a 1080 px wide screen with a 200 px view the maximum is
                // 880, so a start of 850 plus an offset of 60 gives 880, not 910.
                int i2 = displayMetrics.widthPixels - width;
                if (i2 < 0) {
                    i2 = 0;
                }
                int i3 = displayMetrics.heightPixels - height;
                if (i3 < 0) {
                    i3 = 0;
                }
                this.params.x = RangesKt.coerceIn(this.initialX.value + rawX, 0, i2);
                this.params.y = RangesKt.coerceIn(this.initialY.value + rawY, 0, i3);
                View view4 = floatingOverlayService.rootView;
                // updateViewLayout is only called for a view that is attached to the window
                // manager.
                if (view4 != null && view4.isAttachedToWindow()) {
                    try {
                        ViewManager viewManager = floatingOverlayService.windowManager;
                        if (viewManager != null) {
                            viewManager.updateViewLayout(floatingOverlayService.rootView, this.params);
                        } else {
                            // A null windowManager throws here, but the catch below swallows it,
                            // so the move is skipped silently.
                            Intrinsics.throwUninitializedPropertyAccessException("windowManager");
                            throw null;
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else if (this.clickCandidate.value) {
                // ACTION_UP on a tap toggles the expanded menu. Nothing happens if the root view
                // or the menu layout is missing.
                View view5 = floatingOverlayService.rootView;
                if (view5 != null) {
                    View findViewById = view5.findViewById(R.id.layout_expanded_menu);
                    if (findViewById != null) {
                        // The flag is flipped first because the visibility and the input mode both
                        // follow its new value.
                        floatingOverlayService.menuExpanded = !floatingOverlayService.menuExpanded;
                        findViewById.setVisibility(floatingOverlayService.menuExpanded ? View.VISIBLE : View.GONE);
                        // The input-mode change is written to the params, so the updateViewLayout
                        // below must run after it for the change to take effect.
                        floatingOverlayService.setInputMode(floatingOverlayService.menuExpanded, this.params);
                        View view6 = floatingOverlayService.rootView;
                        if (view6 != null && view6.isAttachedToWindow()) {
                            try {
                                ViewManager viewManager2 = floatingOverlayService.windowManager;
                                if (viewManager2 != null) {
                                    viewManager2.updateViewLayout(floatingOverlayService.rootView, this.params);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("windowManager");
                                    throw null;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        View view7 = floatingOverlayService.rootView;
                        if (view7 != null) {
                            // A second layout update is posted to the view's queue so it runs
                            // after this touch handling returns.
                            view7.post(new LayoutUpdateTask(floatingOverlayService, this.params, 0));
                        }
                    }
                }
            } else {
                // ACTION_UP after a drag lets the service snap the final position to the screen.
                floatingOverlayService.clampToScreen(this.params);
            }
            // Consumes DOWN, MOVE and UP so that no click listener on the same view also fires.
            return true;
        }
        // Records where the gesture started; every later MOVE is computed from these four values.
        this.initialX.value = this.params.x;
        this.initialY.value = this.params.y;
        this.touchStartRawX.value = motionEvent.getRawX();
        this.touchStartRawY.value = motionEvent.getRawY();
        this.clickCandidate.value = true;
        return true;
    }
}
