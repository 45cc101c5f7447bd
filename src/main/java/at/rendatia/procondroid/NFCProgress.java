/*
 * Shows a modal progress dialog while waiting for NFC card data for the station set by setBMZID.
 * setContext must come before show and ActivateIntent, because both use ctx; ActivateIntent
 * registers a receiver for the "MyNfc" broadcast, and onCreateDialog builds the views and starts a
 * countdown of maxTime seconds. A broadcast with a non-empty NFCData extra stores the data through
 * settings.setNFC and closes the dialog. If the countdown ends first, an empty value is stored
 * instead. onDestroy unregisters the receiver, and show and dismiss pin and then release the
 * screen orientation.
 */
package at.rendatia.procondroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class NFCProgress extends DialogFragment {
    private Context ctx;

    private String MainText="Authentifizierung";
    private String Diagmsg ="";
    /**
     * Counted in seconds: it becomes the progress bar maximum and, times 1000, the countdown
     * length in milliseconds.
     */
    private int maxTime=30;
    private TextView Diagmessage;
    private CountDownTimer mCountDownTimer;
    private String BMZID="";
    public void setBMZID(String _bmzid){
        BMZID=_bmzid;
    }
    public void setMaxTime(int time)
    {
        maxTime=time;
    }
    public void setContext(Context c)
    {
        ctx=c;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mReceiver!=null)
        {
            ctx.unregisterReceiver(mReceiver);
        }
    }
    private void notifyToTarget(int resultCode) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            targetFragment.onActivityResult(getTargetRequestCode(), resultCode, null);
        }
    }
    /**
     * Set only by ActivateIntent; onDestroy unregisters it only when it is non-null, so a dialog
     * that was never activated skips that step.
     */
    private BroadcastReceiver mReceiver;
    public void ActivateIntent()
    {
        IntentFilter intentFilter =  new IntentFilter( "MyNfc" );
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without NFCData are ignored and leave the timer running. This
                // callback uses Diagmessage and mCountDownTimer, which exist only after
                // onCreateDialog has run.
                if(intent.hasExtra("NFCData")) {
                    String Data=intent.getStringExtra("NFCData");
                    // An empty value counts as a failure and nothing is stored.
                    if(!Data.isEmpty()) {
                        new settings(ctx).setNFC(BMZID,Data);
                        Diagmessage.setText("Karte gespeichert!");
                        }else{
                        Diagmessage.setText("Fehler beim Einlernen der Karte!");
                    }
                    // Cancelling first keeps onFinish from later overwriting the stored card with
                    // an empty value.
                    mCountDownTimer.cancel();
                    dismiss();
                    }
            }
        };
        ctx.registerReceiver(mReceiver, intentFilter );
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.progressdialog, null);
        builder.setView(dialogView);
        TextView t = dialogView.findViewById(R.id.textView2);
        t.setGravity(Gravity.CENTER);
        t.setText(MainText);
        //Wenn dieses View nicht im PopUp benötigt wird, dann diesen Bereich auskommentieren
        Diagmessage = dialogView.findViewById(R.id.textView1);
        Diagmessage.setGravity(Gravity.CENTER);
        Diagmessage.setText(Diagmsg);
        // Ende
        final ProgressBar Bar = dialogView.findViewById(R.id.progressBar1);
        Bar.setMax(maxTime);
        Bar.setIndeterminate(false);


        // Ticks every 1000 ms for maxTime*1000 ms; with the default 30 the bar has 30 steps, and i
        // moves it forward by one per tick.
        mCountDownTimer = new CountDownTimer(maxTime*1000, 1000) {
            int i = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                i++;
                Bar.setProgress(i);
            }

            @Override
            public void onFinish() {
                i++;
                Bar.setProgress(i);
                // Timeout path: an empty string replaces whatever card value was stored for this
                // station.
                new settings(ctx).setNFC(BMZID,"");
                dismiss();
            }
        };
        mCountDownTimer.start();

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Pins the current orientation while the dialog is shown. The cast requires ctx to be
            // an Activity; a null ctx is only logged.
            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            super.show(manager, tag);
        }catch (NullPointerException npe) {
            Log.d("NFCProgress", "nullpointer happend!");
        }
    }
    @Override
    public void dismiss() {
        try {
            // Orientation goes back to sensor-controlled once the dialog is gone. The timer may end
            // the wait while the app is in the background, after its state was saved.
            super.dismissAllowingStateLoss();
            ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }catch (NullPointerException npe)
        {
            Log.d("NFCProgress","nullpointer happend!");
        }

    }
    /**
     * Cancels the countdown without dismissing, so onFinish never runs and no empty value is
     * stored; this works only after onCreateDialog has created the timer.
     */
    public void stopTimer()
    {
        mCountDownTimer.cancel();
    }
    public String getMainText() {
        return MainText;
    }

    public void setMainText(String mainText) {
        MainText = mainText;
    }

    public String getDiagmsg() {
        return Diagmsg;
    }

    public void setDiagmsg(String diagmsg) {
        Diagmsg = diagmsg;
    }
}
