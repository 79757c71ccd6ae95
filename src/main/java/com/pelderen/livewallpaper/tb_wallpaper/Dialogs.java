package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;

/**
 * Static helpers that build and show material dialogs immediately.
 */
public class Dialogs
{

    public static void showNotAppliedDialog(final Activity activity)
    {
        // Positive finishes the activity without applying; negative only dismisses, keeping the
        // user on the screen.
        new f.a_2(activity).a(R.string.exit_dialog_title).b(R.string.exit_dialog_message).c(android.R.string.ok).d(android.R.string.cancel).a(new f.j()
        {
            @Override
            public void onClick(final f dialog, final b_2 which)
            {
                //close the activity
                activity.finish();
            }
        }).b(new f.j()
        {
            @Override
            public void onClick(final f dialog, final b_2 which)
            {
                //close the dialog
                dialog.dismiss();
            }
        }).c();
    }

    public static void showApplySuccessfully(final Context context)
    {

        // A single OK button only dismisses.
        new f.a_2(context).a(R.string.apply_dialog_title).b(R.string.apply_dialog_content).c(android.R.string.ok).a(new f.j()
        {
            @Override
            public void onClick(final f dialog, final b_2 which)
            {
                //close the dialog
                dialog.dismiss();
            }
        }).c();
    }
}
