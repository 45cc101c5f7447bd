/*
 * Shows a PIN dialog and reports a successful match to the fragment set as its target. A typed
 * code is compared with the BMZ PIN when Ok or Enter is used. Once ActivateIntent has registered
 * its receiver, a "MyNfc" broadcast carrying NFCData is compared with the NFC PIN instead. A match
 * calls the target's onActivityResult with RESULT_OK; a mismatch only shows a toast, and cancel
 * reports nothing. setContext must be called before show, because the builder, the text box, the
 * orientation lock and the receiver all use that context.
 */
package at.rendatia.procondroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class codeEntry extends DialogFragment {
    /**
     * MainText becomes the dialog title and Diagmsg its message; both are read only when
     * onCreateDialog builds the dialog, so their setters must run before show.
     */
    private String MainText, Diagmsg;
    private Context ctx;
    private String theBMZPin = ""; //passwd entspricht dem BMZPasswd
    private BroadcastReceiver mReceiver;
    private String theNFCPin = "";

    public codeEntry() {
        this.MainText = "Authentifizierung";
        this.Diagmsg = "";
    }

    public void setContext(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only if ActivateIntent was called, so this check skips unregistering
        // one that was never registered.
        if (mReceiver != null) {
            ctx.unregisterReceiver(mReceiver);
        }
    }

    private void notifyToTarget(int targetCode) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            // The result carries no Intent, so the target can tell success only by the request
            // code and RESULT_OK.
            targetFragment.onActivityResult(getTargetRequestCode(), targetCode, null);
        }
    }

    private void notifyToTarget(int targetCode, String message) {
        Fragment targetFragment = getTargetFragment();
        System.out.println(message);
        if (targetFragment != null) {
            targetFragment.onActivityResult(getTargetRequestCode(), targetCode, null);
        }
    }

    public void ActivateIntent() {
        IntentFilter filter = new IntentFilter("MyNfc");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only intents carrying NFCData are handled; any other "MyNfc" broadcast leaves
                // the dialog open.
                if (intent.hasExtra("NFCData")) {
                    String message = intent.getStringExtra("NFCData");
                    intent.removeExtra("NFCData");
                    // Both a matching and a wrong card close the dialog, but only a match notifies
                    // the target.
                    if (message.equals(theNFCPin)) {
                        notifyToTarget(Activity.RESULT_OK, "MyNFC_Intent");
                    } else {
                        Toast.makeText(ctx.getApplicationContext(), "Karte ist falsch!", Toast.LENGTH_LONG).show();
                    }
                    dismiss();
                }
            }
        };
        ctx.registerReceiver(mReceiver, filter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        //Übergabe des Headers und der Message
        builder.setTitle(MainText);
        builder.setMessage(Diagmsg);

        // Definition der Textbox
        final EditText input = new EditText(ctx);
        // A numeric keyboard plus password masking means the PIN is typed as digits and shown as
        // dots.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setRawInputType(Configuration.KEYBOARD_12KEY);
        input.setMaxLines(1);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    // Enter has no button behind it, so this path both checks the code and closes
                    // the dialog itself. Returning false leaves the key event to the default
                    // handling.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        String m_Text = input.getText().toString();
                        OKButtonEven(m_Text);
                        dismiss();
                    }
                } catch (Exception e) {
                }
                return false;
            }

        });
        builder.setView(input);

        //Button konfiguration
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog buttons close the dialog on their own, so unlike the Enter path, no
                // dismiss call is needed here.
                String m_Text = input.getText().toString();
                OKButtonEven(m_Text);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            // Cancel does nothing beyond the default close, so the target gets no result.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        //building dialog and release
        Dialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Locks the activity to whichever orientation, portrait or landscape, it has now before
        // showing. With a null context the NullPointerException is logged and nothing is shown.
        try {
            //Dialog orientation setting
            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            super.show(manager, tag);
        } catch (NullPointerException e) {
            Log.d("codeEntry", "nullpointer happend!");
        }
    }

    @Override
    public void dismiss() {
        try {
            // After closing, orientation is handed back to the sensor, undoing the lock set in
            // show.
            super.dismiss();

            //Dialog orientation setting
            ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } catch (NullPointerException e) {
            Log.d("codeEntry", "nullpointer happend!");
        }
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

    public void setTheBMZPin(String PIN) {
        this.theBMZPin = PIN;
    }

    public void setTheNFCPin(String PIN) {
        this.theNFCPin = PIN;
    }

    private void OKButtonEven(String TextBoxContent) {

        // A wrong code only shows a toast and sends no result to the target.
        if (TextBoxContent.equalsIgnoreCase(theBMZPin)) {
            notifyToTarget(Activity.RESULT_OK);
        } else {
            Toast.makeText(ctx.getApplicationContext(), "Code ist falsch!", Toast.LENGTH_LONG).show();
        }
    }
}
