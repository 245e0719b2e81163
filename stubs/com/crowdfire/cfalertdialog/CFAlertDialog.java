/*
 * Stand-in for the CFAlertDialog library (com.crowdfire.cfalertdialog), which Maven Central does
 * not serve. It keeps only what the app calls: a Builder with title, message, text gravity,
 * cancelable, a dialog style, and coloured buttons whose clicks reach the given listener with
 * (dialog, button index). The views are plain ones built in code.
 */
package com.crowdfire.cfalertdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CFAlertDialog extends Dialog {

    /**
     * The CFAlertDialog library has more values in these three enums, such as ALERT and
     * NOTIFICATION styles, NEGATIVE and DEFAULT actions, and START, END and CENTER alignments.
     * This stub keeps one of each.
     */
    public enum CFAlertStyle {
        BOTTOM_SHEET
    }

    public enum CFAlertActionStyle {
        POSITIVE
    }

    public enum CFAlertActionAlignment {
        JUSTIFIED
    }

    private CFAlertDialog(Context context, final Builder builder) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);

        int padding = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(builder.title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setGravity(builder.textGravity);
        titleView.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView messageView = new TextView(context);
        messageView.setText(builder.message);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(15);
        messageView.setGravity(builder.textGravity);
        messageView.setPadding(0, dp(context, 8), 0, dp(context, 8));
        messageView.setVisibility(TextUtils.isEmpty(builder.message) ? View.GONE : View.VISIBLE);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < builder.actions.size(); i++) {
            final int index = i;
            final Action action = builder.actions.get(i);
            Button button = new Button(context);
            button.setText(action.text);
            button.setTextColor(action.textColor);
            button.setBackgroundColor(action.backgroundColor);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action.listener != null) {
                        action.listener.onClick(CFAlertDialog.this, index);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(context, 8);
            root.addView(button, params);
        }

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(builder.dialogStyle == CFAlertStyle.BOTTOM_SHEET ? Gravity.BOTTOM : Gravity.CENTER);
        }
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static class Action {
        String text;
        int textColor;
        int backgroundColor;
        DialogInterface.OnClickListener listener;
    }

    public static class Builder {
        private final Context context;
        private CFAlertStyle dialogStyle = CFAlertStyle.BOTTOM_SHEET;
        private int textGravity = Gravity.START;
        private CharSequence title;
        private CharSequence message;
        private boolean cancelable = true;
        private final List<Action> actions = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogStyle(CFAlertStyle style) {
            this.dialogStyle = style;
            return this;
        }

        public Builder setTextGravity(int gravity) {
            this.textGravity = gravity;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The style and alignment arguments are ignored here, unlike the library, where they set
         * each button's look and placement. This stub always stacks the buttons at full width.
         */
        public Builder addButton(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            Action action = new Action();
            action.text = text;
            action.textColor = textColor;
            action.backgroundColor = backgroundColor;
            action.listener = listener;
            actions.add(action);
            return this;
        }

        public CFAlertDialog show() {
            CFAlertDialog dialog = new CFAlertDialog(context, this);
            dialog.show();
            return dialog;
        }
    }
}
