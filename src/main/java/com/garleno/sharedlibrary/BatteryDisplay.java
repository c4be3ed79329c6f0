/*
 * Builds one battery indicator, an icon followed by a percentage label in a horizontal layout, and
 * appends it to a given container; remove detaches it again. setBatteryPercentage maps a
 * percentage onto five icon levels. In the upper part of each level, the caller's batteryBlinkOn
 * value switches the icon between that level and the next, so toggling it on successive calls
 * makes the icon blink.
 */
package com.garleno.sharedlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BatteryDisplay {
    /**
     * Width 0 with weight 1 makes each indicator share the container width equally with the other
     * weighted children. These params are static and shared by all instances.
     */
    private static LinearLayout.LayoutParams expandingParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    static {
        expandingParams.weight = 1.f;
    }
    private static LinearLayout.LayoutParams tightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

    private int index = 0;

    private LinearLayout container;
    private LinearLayout ll;
    private ImageView batteryIcon;
    private TextView batteryPercentage;

    public BatteryDisplay(Context context, LinearLayout container, int index) {
        this.index = index;
        this.container = container;

        ll = new LinearLayout(context);
        ll.setLayoutParams(expandingParams);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        // Resolves the theme's selectableItemBackground drawable so the layout shows touch
        // feedback. getResourceId falls back to 0 if the theme lacks it, and the TypedArray is
        // recycled right after use.
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        int backgroundResource = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        ll.setBackgroundResource(backgroundResource);
        ll.setClickable(true);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ll.setGravity(Gravity.CENTER);

        batteryIcon = new ImageView(context);
        batteryIcon.setLayoutParams(tightParams);
        batteryIcon.setImageResource(R.drawable.battery_0);
        int smallPadding = context.getResources().getDimensionPixelSize(R.dimen.drone_status_bar_small_padding);
        // The icon has no right padding and the label has no left padding, so the two sit flush
        // against each other.
        batteryIcon.setPadding(smallPadding, smallPadding, 0, smallPadding);
        ll.addView(batteryIcon);

        batteryPercentage = new TextView(context);
        batteryPercentage.setLayoutParams(tightParams);
        batteryPercentage.setTextColor(context.getResources().getColor(R.color.white));
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps the text size from being
        // scaled a second time.
        batteryPercentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.drone_status_bar_text_height));
        batteryPercentage.setText(context.getResources().getString(R.string.format_percentage, 0));
        batteryPercentage.setGravity(Gravity.CENTER);
        batteryPercentage.setPadding(0, smallPadding, smallPadding, smallPadding);
        ll.addView(batteryPercentage);

        container.addView(ll);
    }

    /**
     * Values at or below 0 show battery_0, and 88 or more (including values over 100) show
     * battery_4. In the ranges 1-12, 25-37, 50-62 and 75-87 the icon depends on batteryBlinkOn.
     * For example, 30 shows battery_2 when it is true and battery_1 when it is false, while 40
     * always shows battery_2.
     */
    public void setBatteryPercentage(Context context, int percentage, boolean batteryBlinkOn) {
        if (percentage <= 0) {
            batteryIcon.setImageResource(R.drawable.battery_0);
        } else if (percentage <= 12) {
            if (batteryBlinkOn) {
                batteryIcon.setImageResource(R.drawable.battery_1);
            } else {
                batteryIcon.setImageResource(R.drawable.battery_0);
            }
        } else if (percentage < 25) {
            batteryIcon.setImageResource(R.drawable.battery_1);
        } else if (percentage <= 37) {
            if (batteryBlinkOn) {
                batteryIcon.setImageResource(R.drawable.battery_2);
            } else {
                batteryIcon.setImageResource(R.drawable.battery_1);
            }
        } else if (percentage < 50) {
            batteryIcon.setImageResource(R.drawable.battery_2);
        } else if (percentage <= 62) {
            if (batteryBlinkOn) {
                batteryIcon.setImageResource(R.drawable.battery_3);
            } else {
                batteryIcon.setImageResource(R.drawable.battery_2);
            }
        } else if (percentage < 75) {
            batteryIcon.setImageResource(R.drawable.battery_3);
        } else if (percentage <= 87) {
            if (batteryBlinkOn) {
                batteryIcon.setImageResource(R.drawable.battery_4);
            } else {
                batteryIcon.setImageResource(R.drawable.battery_3);
            }
        } else {
            batteryIcon.setImageResource(R.drawable.battery_4);
        }

        batteryPercentage.setText(context.getResources().getString(R.string.format_percentage, percentage));
    }

    public void remove() {
        // Detaches the layout from the container and then empties it of its icon and label.
        container.removeView(ll);
        ll.removeAllViews();
    }
}
