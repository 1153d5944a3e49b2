// Stand-in for it.sephiroth.android.library.tooltip (sephiroth74's android-target-tooltip),
// which no registry here serves.
// Not the library's code: written from the app's one call (PurchaseActivity), with only what it uses.
// Shows the text in a PopupWindow above its anchor view, horizontally centred on it, and hides it
// after the show duration or as its close policy says. One tooltip per id: showing an id again
// hides the one shown under it.
package it.sephiroth.android.library.tooltip;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class Tooltip {

    private Tooltip() {
    }

    /** Where the tooltip stands against its anchor. */
    public enum Gravity {
        TOP
    }

    /** Makes a tooltip from a built {@link Builder}; {@link TooltipView#show()} shows it. */
    public static TooltipView make(Context context, Builder builder) {
        if (!builder.built) {
            throw new IllegalStateException("Call build() on the Tooltip.Builder first");
        }
        return new TooltipView(context, builder);
    }

    /**
     * Whether a touch on the tooltip (inside) or elsewhere (outside) closes it, and whether the tooltip
     * consumes that touch. An outside touch always reaches the window it lands on.
     */
    public static final class ClosePolicy {
        private boolean closeOnInsideTouch;
        private boolean consumeInsideTouch;
        private boolean closeOnOutsideTouch;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            this.closeOnInsideTouch = close;
            this.consumeInsideTouch = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            this.closeOnOutsideTouch = close;
            return this;
        }
    }

    public static final class Builder {
        private final int id;
        private View anchor;
        private Gravity gravity;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long showDuration;
        private long activateDelay;
        private long showDelay;
        private CharSequence text = "";
        private int maxWidth;
        private int styleId;
        private boolean overlay;
        private boolean floatingAnimation;
        private boolean built;

        /** {@code id}: one tooltip per id is shown at a time. */
        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        /** {@code showDuration}: milliseconds from showing to hiding; 0 keeps it until the policy closes it. */
        public Builder closePolicy(ClosePolicy policy, long showDuration) {
            this.closePolicy = policy;
            this.showDuration = showDuration;
            return this;
        }

        /** Milliseconds after showing before touches may close the tooltip. */
        public Builder activateDelay(long delay) {
            this.activateDelay = delay;
            return this;
        }

        /** Milliseconds from {@link TooltipView#show()} to showing. */
        public Builder showDelay(long delay) {
            this.showDelay = delay;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text == null ? "" : text;
            return this;
        }

        /** In pixels; longer text wraps. */
        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /**
         * A style applied to the tooltip's TextView (background, text colour, padding, ...). Without a
         * background in it, the tooltip is white text on a dark rounded box.
         */
        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        /** Marks the anchor with a translucent dot while the tooltip shows. */
        public Builder withOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        /** Lets the tooltip float gently up and down while it shows. */
        public Builder floatingAnimation(boolean floating) {
            this.floatingAnimation = floating;
            return this;
        }

        public Builder build() {
            if (anchor == null || gravity == null) {
                throw new IllegalStateException("A tooltip needs an anchor view and a gravity");
            }
            built = true;
            return this;
        }
    }

    public static final class TooltipView {
        private static final Map<Integer, TooltipView> SHOWN = new HashMap<>();

        private final Context context;
        private final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PopupWindow popup;
        private long shownAt;
        private ValueAnimator floater;
        private GradientDrawable overlayDot;

        private TooltipView(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        /** Shows the tooltip after the show delay; call on the main thread. */
        public void show() {
            TooltipView previous = SHOWN.put(builder.id, this);
            if (previous != null && previous != this) {
                previous.hide();
            }
            handler.postDelayed(this::showNow, builder.showDelay);
        }

        private void showNow() {
            View anchor = builder.anchor;
            if (SHOWN.get(builder.id) != this || popup != null) {
                return;
            }
            if (anchor.getWindowToken() == null) {
                SHOWN.remove(builder.id);
                return;
            }
            TextView textView = new TextView(context, null, 0, builder.styleId);
            if (textView.getBackground() == null) {
                float density = context.getResources().getDisplayMetrics().density;
                GradientDrawable box = new GradientDrawable();
                box.setColor(0xE6333333);
                box.setCornerRadius(6 * density);
                textView.setBackground(box);
                textView.setTextColor(Color.WHITE);
                textView.setPadding(Math.round(12 * density), Math.round(8 * density),
                        Math.round(12 * density), Math.round(8 * density));
            }
            textView.setText(builder.text);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            textView.measure(unspecified, unspecified);

            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setOutsideTouchable(builder.closePolicy.closeOnOutsideTouch);
            popup.setTouchInterceptor(this::onTouch);
            popup.setOnDismissListener(this::onDismissed);

            // Gravity.TOP: above the anchor, centred on it.
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int x = Math.max(0, location[0] + (anchor.getWidth() - textView.getMeasuredWidth()) / 2);
            int y = Math.max(0, location[1] - textView.getMeasuredHeight());
            popup.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);
            shownAt = SystemClock.uptimeMillis();

            if (builder.overlay) {
                int size = Math.min(anchor.getWidth(), anchor.getHeight());
                int left = (anchor.getWidth() - size) / 2;
                int top = (anchor.getHeight() - size) / 2;
                overlayDot = new GradientDrawable();
                overlayDot.setShape(GradientDrawable.OVAL);
                overlayDot.setColor(0x40000000);
                overlayDot.setBounds(left, top, left + size, top + size);
                anchor.getOverlay().add(overlayDot);
            }
            if (builder.floatingAnimation) {
                float distance = 4 * context.getResources().getDisplayMetrics().density;
                floater = ValueAnimator.ofFloat(0f, distance);
                floater.setDuration(600);
                floater.setRepeatMode(ValueAnimator.REVERSE);
                floater.setRepeatCount(ValueAnimator.INFINITE);
                floater.addUpdateListener(animation ->
                        popup.update(x, y - Math.round((float) animation.getAnimatedValue()), -1, -1));
                floater.start();
            }
            if (builder.showDuration > 0) {
                handler.postDelayed(this::hide, builder.showDuration);
            }
        }

        private boolean onTouch(View view, MotionEvent event) {
            boolean outside = event.getActionMasked() == MotionEvent.ACTION_OUTSIDE;
            boolean active = SystemClock.uptimeMillis() - shownAt >= builder.activateDelay;
            ClosePolicy policy = builder.closePolicy;
            if (outside) {
                // Handled here, so that the PopupWindow does not dismiss on its own before the tooltip is active.
                if (active && policy.closeOnOutsideTouch) {
                    hide();
                }
                return true;
            }
            if (active && policy.closeOnInsideTouch && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                hide();
            }
            return policy.consumeInsideTouch;
        }

        private void hide() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            } else {
                onDismissed();
            }
        }

        private void onDismissed() {
            handler.removeCallbacksAndMessages(null);
            if (SHOWN.get(builder.id) == this) {
                SHOWN.remove(builder.id);
            }
            if (floater != null) {
                floater.cancel();
                floater = null;
            }
            if (overlayDot != null) {
                builder.anchor.getOverlay().remove(overlayDot);
                overlayDot = null;
            }
        }
    }
}
