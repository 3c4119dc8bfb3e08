package com.dx.nwt;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/** The start-up splash: a full-screen, non-cancelable plain colour, up until the game page is loaded. */
public class SplashDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View splash = new View(getActivity());
        splash.setBackgroundColor(Color.rgb(0x1f, 0x3b, 0x5c));
        dialog.setContentView(splash);
        return dialog;
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }
}
