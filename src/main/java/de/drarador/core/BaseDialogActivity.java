package de.drarador.core;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class BaseDialogActivity extends FragmentActivity {

    protected DialogFragment dialog;


    /**
     * Dismisses current dialog.
     */
    public void dismissMyDialog() {
        DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
            prev.dismiss();
    }

    /**
     * Shows supplied dialog. Dialog's tag will be set to "dialog". If there is already one dialog shown, it will be dismissed. Only one dialog
     * is shown at the time.
     * 
     * @param fragment
     */
    public void showDialog (final DialogFragment fragment) 
    {
	        runOnUiThread (new Runnable () 
	        {
	            @Override
	            public void run () 
	            {
	                dismissMyDialog ();
	                fragment.show (getSupportFragmentManager (), "dialog");
	                dialog = fragment;
	            }
	        });
    }

}
