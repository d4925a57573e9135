/*
 * Builds a one-button alert dialog whose message comes from the fragment arguments. Pressing OK
 * closes the hosting activity. Callers create it through newInstance and then show it themselves.
 */
package com.priberio.decode.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/*
 * Shows an error message dialog.
 */
public class ErrorDialog extends DialogFragment {

    /**
     * The message goes into the arguments Bundle under "message" rather than a field, so it
     * survives when the system recreates the fragment.
     */
    public  static  ErrorDialog  newInstance(String  message)  {
        ErrorDialog  dialog  =  new  ErrorDialog();
        Bundle  args  =  new  Bundle();
        args.putString("message",  message);
        dialog.setArguments(args);
        return  dialog;
    }

    @Override
    public  @NonNull  Dialog  onCreateDialog(Bundle  savedInstanceState)  {
        // Captured once so the click listener finishes the activity that built this dialog.
        final  Activity  activity  =  getActivity();
        return  new  AlertDialog.Builder(activity)
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok,  new  DialogInterface.OnClickListener()  {
                    @Override
                    public  void  onClick(DialogInterface  dialogInterface,  int  i)  {
                        // OK ends the whole activity, not just the dialog.
                        activity.finish();
                    }
                })
                .create();
    }

}
