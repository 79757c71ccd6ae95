// Stand-in for material-dialogs' MaterialDialog: a platform AlertDialog built by MaterialDialog.Builder
// with a title, content, positive/negative buttons and their callbacks.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MaterialDialog extends AlertDialog {
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    MaterialDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private int mTitle;
        private int mContent;
        private int mPositiveText;
        private int mNegativeText;
        private SingleButtonCallback mOnPositive;
        private SingleButtonCallback mOnNegative;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder title(int titleRes) {
            mTitle = titleRes;
            return this;
        }

        public Builder content(int contentRes) {
            mContent = contentRes;
            return this;
        }

        public Builder positiveText(int textRes) {
            mPositiveText = textRes;
            return this;
        }

        public Builder negativeText(int textRes) {
            mNegativeText = textRes;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            mOnPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            mOnNegative = callback;
            return this;
        }

        /** Builds the dialog, shows it and returns it. */
        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(mContext);
            if (mTitle != 0) {
                dialog.setTitle(mTitle);
            }
            if (mContent != 0) {
                dialog.setMessage(mContext.getText(mContent));
            }
            if (mPositiveText != 0) {
                dialog.setButton(BUTTON_POSITIVE, mContext.getText(mPositiveText), click(dialog, mOnPositive, DialogAction.POSITIVE));
            }
            if (mNegativeText != 0) {
                dialog.setButton(BUTTON_NEGATIVE, mContext.getText(mNegativeText), click(dialog, mOnNegative, DialogAction.NEGATIVE));
            }
            dialog.show();
            return dialog;
        }

        private static DialogInterface.OnClickListener click(final MaterialDialog dialog, final SingleButtonCallback callback, final DialogAction which) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int button) {
                    if (callback != null) {
                        callback.onClick(dialog, which);
                    }
                }
            };
        }
    }
}
