// Stand-in for material-dialogs' MaterialDialog (shortened name f): a platform AlertDialog built by
// f.a_2 with a title, content, positive/negative buttons and their callbacks (f.j).
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class f extends AlertDialog {
    /** SingleButtonCallback */
    public interface j {
        void onClick(f dialog, b_2 which);
    }

    f(Context context) {
        super(context);
    }

    /** MaterialDialog.Builder */
    public static class a_2 {
        private final Context mContext;
        private int mTitle;
        private int mContent;
        private int mPositiveText;
        private int mNegativeText;
        private j mOnPositive;
        private j mOnNegative;

        public a_2(Context context) {
            mContext = context;
        }

        /** title */
        public a_2 a(int titleRes) {
            mTitle = titleRes;
            return this;
        }

        /** content */
        public a_2 b(int contentRes) {
            mContent = contentRes;
            return this;
        }

        /** positiveText */
        public a_2 c(int textRes) {
            mPositiveText = textRes;
            return this;
        }

        /** negativeText */
        public a_2 d(int textRes) {
            mNegativeText = textRes;
            return this;
        }

        /** onPositive */
        public a_2 a(j callback) {
            mOnPositive = callback;
            return this;
        }

        /** onNegative */
        public a_2 b(j callback) {
            mOnNegative = callback;
            return this;
        }

        /** show: builds the dialog, shows it and returns it */
        public f c() {
            f dialog = new f(mContext);
            if (mTitle != 0) {
                dialog.setTitle(mTitle);
            }
            if (mContent != 0) {
                dialog.setMessage(mContext.getText(mContent));
            }
            if (mPositiveText != 0) {
                dialog.setButton(BUTTON_POSITIVE, mContext.getText(mPositiveText), click(dialog, mOnPositive, b_2.POSITIVE));
            }
            if (mNegativeText != 0) {
                dialog.setButton(BUTTON_NEGATIVE, mContext.getText(mNegativeText), click(dialog, mOnNegative, b_2.NEGATIVE));
            }
            dialog.show();
            return dialog;
        }

        private static DialogInterface.OnClickListener click(final f dialog, final j callback, final b_2 which) {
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
