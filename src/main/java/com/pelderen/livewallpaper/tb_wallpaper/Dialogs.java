/*
 * Builds two MaterialDialogs from string resources and shows them at once. One asks whether to
 * leave without applying and finishes the activity on OK. The other confirms a successful apply
 * with a single OK button.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class Dialogs
{

    /**
     * OK finishes the given activity and Cancel only dismisses the dialog, leaving the activity
     * open.
     */
    public static void showNotAppliedDialog(final Activity activity)
    {
        new MaterialDialog.Builder(activity).title(R.string.exit_dialog_title).content(R.string.exit_dialog_message).positiveText(android.R.string.ok).negativeText(android.R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which)
            {
                //close the activity
                activity.finish();
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which)
            {
                //close the dialog
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Takes any Context; the only button dismisses the dialog.
     */
    public static void showApplySuccessfully(final Context context)
    {

        new MaterialDialog.Builder(context).title(R.string.apply_dialog_title).content(R.string.apply_dialog_content).positiveText(android.R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which)
            {
                //close the dialog
                dialog.dismiss();
            }
        }).show();
    }
}
