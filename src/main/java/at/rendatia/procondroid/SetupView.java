/*
 * Shows the per-event notification settings and the app-wide on/off switch for the tab of one BMZ,
 * plus device registration. The spinner sets slectedEvent, and every control listener uses it as
 * the key for its reads and writes through the shared settings object save. Notify4Event loads the
 * stored values for that event back into the controls. Changing the notify switch or the on/off
 * switch also sends one record per registered BMZ through SendData2FirebaseDB. onAttach must run
 * before onCreateView because ctx is used throughout, and the fragment arguments must carry
 * "Data", "TabID" and "BMZID".
 */
package at.rendatia.procondroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SetupView extends Fragment implements refreshInterface {

    private String TabName = "";
    private String BMZID ="";
    private int TabId = 0;
    private String versionName ="";
    /**
     * Key for all per-event settings reads and writes; empty when the spinner has no selection.
     */
    private String slectedEvent ="";

    private Context ctx;
    private View v = null;
    private Date lastPush;
    private TextView BMZIDText = null;
    private TextView VersionNo = null;
    private Switch BMZConnect = null;
    private Switch Notify = null;
    private Switch Sound = null;
    private Spinner Events = null;

    private Button selectSoundButton = null;
    private Button NotificationChannelButton = null;
    private Button TestNotification = null;
    private Button RegisterB = null;
    private Button removeTempBMZ = null;

    private RadioGroup NoisSpeach = null;
    private RadioButton radioNoise = null;
    private RadioButton radioSpeach = null;

    private SeekBar vibseekbar = null;
    private TextView VibText = null;

    private settings save;
    /**
     * True only while Notify4Event sets the notify switch from stored data, so that its listener
     * neither writes the value back nor sends it to Firebase.
     */
    private boolean mIgnoreNotifyChange = false;

    @Override
    public void onAttach(Context cntx) {
        super.onAttach(cntx);
        ctx = cntx;

    }

    /**
     * Formats epoch milliseconds with the pattern "HH:mm:ss dd MM yyyy" in the device's default
     * time zone and locale.
     */
    public String convertTime(long time){
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss dd MM yyyy");
        return format.format(date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

           // Inflate the layout for this fragment
           v = inflater.inflate(R.layout.content_setup, container, false);
           // Needed so that onCreateOptionsMenu is called and can hide the two menu items.
           setHasOptionsMenu(true);
           BMZIDText = v.findViewById(R.id.BMZID_text);
           BMZConnect = v.findViewById(R.id.BMZConnect);
           VersionNo = v.findViewById(R.id.sVersion);
           selectSoundButton = v.findViewById(R.id.selectSound);

           //Radiobuttons Noise_Speach
           NoisSpeach  = v.findViewById(R.id.NoisSpeach);
           radioNoise  = v.findViewById(R.id.noise);
           radioSpeach = v.findViewById(R.id.speach);

        RegisterB = v.findViewById(R.id.idRegister);
        RegisterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeBMZReg();
            }
        });

        removeTempBMZ = v.findViewById(R.id.TempBMZ);
        removeTempBMZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteTempBMZ();
            }
        });

           vibseekbar = v.findViewById(R.id._vibration);
           VibText    = v.findViewById(R.id.vibdauer_text);

           NotificationChannelButton = v.findViewById(R.id.setChannels);//(Android8 or higher) set Notification notifyChannels
           NotificationChannelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each event has its own notification channel, whose ID is the string resource
                    // followed by the event name. The intent opens the system settings page for
                    // that channel.
                    String ChannelID = ctx.getString(R.string.ChannelIDnew) + slectedEvent;
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getPackageName())
                            .putExtra(Settings.EXTRA_CHANNEL_ID, ChannelID);

                    startActivity(intent);
                }
            });

           TestNotification = v.findViewById(R.id.testNotification);
           TestNotification.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
                           // The object is created only for what its constructor does with the
                           // current event; no reference is kept.
                           new NotificationTest(ctx, slectedEvent);
                       }
           });

           selectSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 selectsound_event();
            }
        });

        save = new settings(ctx);
        // The button is shown only when save reports a temporary BMZ. Its visibility is decided
        // once, when the view is created.
        if (save.hasTempBMZ()) removeTempBMZ.setVisibility(View.VISIBLE);
        else                   removeTempBMZ.setVisibility(View.GONE);

           radioNoise.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Both flags are written so that, for this event, exactly one of noise and
                   // speech is stored as true.
                   save.setNoise(slectedEvent, true);
                   save.setSpeach(slectedEvent, false);
               }
           });

           radioSpeach.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   save.setNoise(slectedEvent, false);
                   save.setSpeach(slectedEvent, true);
               }
           });

            // A long press reads the local last-push time, then asks getIPfromMAC for the database
            // time. The callback shows whichever of the two is later and then calls copyDB.
            // Returning false leaves the long click unconsumed.
            BMZIDText.setOnLongClickListener(new View.OnLongClickListener() {
             @Override
             public boolean onLongClick(View view) {
                 lastPush = new settings(ctx).getLastPush(BMZID);
                 new getIPfromMAC( save.getMAC(BMZID), BMZID, new simpleStringInterface() {
                     @Override
                     public void callback(String data, Long when, String BMZName) {
                         String lp;
                         Date lastFB = new Date(when);
                         // For example, if lastPush is 10:00 and when is 09:00, the FCM text is
                         // shown, using Date.toString. Otherwise the database time is shown,
                         // formatted with convertTime.
                         if (lastPush.after(lastFB)) lp = " Letzter Push FCM um: " + lastPush;
                         else lp = " Letzter Push DB um: " + convertTime(when);
                         Toast.makeText(getActivity(), lp, Toast.LENGTH_LONG).show();
                         MessageDBHelper mb = MessageDBHelper.getInstance(ctx);
                         mb.copyDB();

                     }
                 });
                 return false;
             }
         });

            // Create an ArrayAdapter for the spinner
           Events = v.findViewById(R.id.Events);
                   // On selection, checkWearSec must run before Notify4Event: it may force the
                   // stored values that Notify4Event then loads into the controls. Both methods
                   // use Notify, Sound and vibseekbar, which are assigned further down.
                   Events.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                       public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                           slectedEvent = Events.getSelectedItem().toString();
                           checkWearSec(slectedEvent);
                           Notify4Event(slectedEvent);

                       }

                       public void onNothingSelected(AdapterView<?> parent) {
                           slectedEvent = "";
                       }
                   });

                   if (Events != null) {
                       ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
                               android.R.layout.simple_spinner_item, new Events().getEventsNoLog());

                       adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                       Events.setAdapter(adapter);
                   }
                   // Falls back to an empty event when the adapter has no items, so that later
                   // settings calls get "" rather than null.
                   if (Events.getCount() > 0) {
                       slectedEvent = Events.getSelectedItem().toString();
                   }
                   else slectedEvent ="";
           Notify = v.findViewById(R.id.sNotify);
           Notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!mIgnoreNotifyChange) {
                        save.setNotify(slectedEvent, isChecked);
                        String ev = slectedEvent;
                        // In the text that is sent, the umlaut spelling of this event name is
                        // replaced by "Stoerung". The stored setting keeps slectedEvent unchanged.
                        if (ev.equalsIgnoreCase("Störung")) ev = "Stoerung";
                        // Sends one record per registered BMZ. For example, user ID "3", event
                        // "Alarm" and checked give "BMZUserID:3Alarm:1", to which
                        // SendData2FirebaseDB appends the app version.
                        for (int BMZ = 0; BMZ < save.getBMZCount(); BMZ++) {
                            String b = save.getBMZbyID(BMZ);
                            String imei = save.getIMEI(b);
                            new SendData2FirebaseDB(ctx, save.getMAC(b),imei, 1, "BMZUserID:"+save.getBMZUserID(b) + ev + ":" + bool2Text(isChecked));
                        }
                    }
                }
            });

           Sound = v.findViewById(R.id.sound);
           Sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                   save.setSound(slectedEvent, isChecked);
                }
            });

           // The stored state is applied before the listener is attached, so restoring it neither
           // writes to save nor sends APPSTATE records.
           BMZConnect.setChecked(save.getBMZconnectionStatus());
           BMZConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

               @Override
               public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                   save.setBMZconnectionStatus(isChecked);
                   if (isChecked) {
                       Toast.makeText(ctx, "ProConFire wurde aktiviert", Toast.LENGTH_SHORT).show();

                       save.setStart(true);

                       // For each BMZ, this sends APPSTATE:ON and creates two
                       // MyFireBaseEventListener instances for its MAC and filter, one with false
                       // and one with true.
                       for (int nbr = 0; nbr < save.getBMZCount(); nbr++) { //active own and from other devices
                           String bmz = save.getBMZbyID(nbr);
                           String imei = save.getIMEI(bmz);
                           new SendData2FirebaseDB(ctx, save.getMAC(bmz), imei,1, "BMZUserID:" + save.getBMZUserID(bmz) + "APPSTATE:ON");
                           new MyFireBaseEventListener(ctx, save.getMAC(bmz), save.myFilter(bmz), false);
                           new MyFireBaseEventListener(ctx, save.getMAC(bmz), save.myFilter(bmz), true);
                       }

                   } else {
                        Toast.makeText(ctx, "ProConFire wurde deaktiviert", Toast.LENGTH_SHORT).show();
                       for (int nbr = 0; nbr < save.getBMZCount(); nbr++) { //deactive own and from other devices
                           String bmz = save.getBMZbyID(nbr);
                           String imei = save.getIMEI(bmz);
                           new SendData2FirebaseDB(ctx, save.getMAC(bmz),imei, 1, "BMZUserID:" + save.getBMZUserID(bmz) + "APPSTATE:OFF");

                       }
                       // Runs once, after the OFF records for all BMZs have been sent.
                       MessageDBHelper.getInstance(ctx).deleteBMZ("%");
                   }


               }
           });

           // Stores every progress change, whether or not it comes from the user. A setProgress
           // call in Notify4Event therefore writes the loaded value back for the same event.
           vibseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
               @Override
               public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                   save.setVibduration(slectedEvent, progress );
                   setVibText(progress);
               }

               @Override
               public void onStartTrackingTouch(SeekBar seekBar) {

               }

               @Override
               public void onStopTrackingTouch(SeekBar seekBar) {

               }
           });

        /*---------------------init bei BMZSelect-----------------*/

        Bundle arguments = getArguments();
        TabName = arguments.getString("Data");
        TabId = arguments.getInt("TabID");
        BMZID = arguments.getString("BMZID");
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fills the controls for the initial event, because the spinner's selection callback has
        // not run yet at this point.
        Notify4Event(slectedEvent);


        refresh();

        // Runs last, so that the visibility changes for newer Android versions apply to views that
        // are already set up.
        checkSDK();
        return v;
    }

    /**
     * Counts down from the last index. If removing an entry shifts later entries down, the entries
     * still to be visited keep their indexes.
     */
    private void DeleteTempBMZ() {
        for (int BMZ = save.getBMZCount() - 1; BMZ >= 0; BMZ--) {
            String b = save.getBMZbyID(BMZ);
            if (save.isTempBMZ(b)) save.removeBMZID(b);
       }
    }

    /**
     * Maps true to "1" and false to "0". A null argument throws when it is unboxed.
     */
    private String bool2Text(Boolean bool) {
        String bRet = "";
        if (bool) bRet="1";
        else bRet ="0";
        return bRet;
    }

    /**
     * With no device name stored, the naming dialog runs first and then leads into registration.
     * Otherwise registration starts at once.
     */
    private void invokeBMZReg() {
       settings save = new settings(ctx);
        if (save.getMyPhoneNo().isEmpty()) doTabletNameing();
        else doBMZRegistration();
    }

    private void doTabletNameing() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Eingabe Geräteidentifikation");
        builder.setMessage("Bitte Gerätenamen eingeben (max 11 Stellen)");
        builder.setCancelable(true);
        final EditText input = new EditText(ctx);
        input.setMaxLines(1);
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    String storeName  = input.getText().toString();
                    settings save = new settings(ctx);
                    // For example, "Werkstatt-Tablet" has 16 characters and is stored as
                    // "Werkstatt-T".
                    if (storeName.length()> 11)
                        save.setMyPhoneNo(storeName.substring(0,11));//limit to 11 characters for tablet identification
                    else save.setMyPhoneNo(storeName);
                    dialog.cancel();
                    // The code dialog opens only after the name has been saved. Cancelling the
                    // name dialog ends the flow.
                    doBMZRegistration();
               }
            });

        builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setView(input);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks for a numeric code and passes it to BMARegister_Firebase as typed, including an empty
     * string. Cancelling does nothing.
     */
    private void doBMZRegistration() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("Eingabe des Anmeldecodes vom Grundmodul:");
        builder.setCancelable(true);
        final EditText input = new EditText(ctx);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setRawInputType(Configuration.KEYBOARD_12KEY);
        input.setMaxLines(1);
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String code = input.getText().toString();
                new BMARegister_Firebase(ctx, code);
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setView(input);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * When the event is "Alarm" (ignoring case) and the wear setting is on, the vibration duration
     * is set to 30 and notify is set on, and both controls are disabled. For any other event, or
     * with the setting off, both controls are enabled again.
     */
    private void checkWearSec(String event) {
        boolean wear = save.getWearSec();
        if ((event.equalsIgnoreCase("Alarm")) & wear) {
            save.setVibduration(event,30 );
            save.setNotify(event, true);
            Notify.setEnabled(false);
            vibseekbar.setEnabled(false);
        }
        else {
            Notify.setEnabled(true);
            vibseekbar.setEnabled(true);
        }
    }

    /**
     * Only the notify switch is guarded. Setting Sound and the seek bar runs their listeners,
     * which store the same values again for this event.
     */
    private void Notify4Event(String event) {
        mIgnoreNotifyChange = true;
        Notify.setChecked(save.getNotify(event));
        mIgnoreNotifyChange = false;
        Sound.setChecked(save.getSound(event));

        radioNoise.setChecked(save.getNoise(event));

        radioSpeach.setChecked(save.getSpeach(event));

        vibseekbar.setProgress(save.getVibduration(event));
        setVibText(save.getVibduration(event));
    }

    private void setVibText(int vib) {
        VibText.setText("Vibrationsdauer in Sek.     " + vib);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.sharedata).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void addMedia(){
    }

    @Override
    public void refresh(String BMZID) {
        this.BMZID = BMZID;
        refresh();
    }

    /**
     * The channel number shown is the stored user ID plus one, so "0" shows "Kanal 1". A
     * non-numeric ID makes Integer.valueOf throw NumberFormatException. An empty ID shows the "no
     * BMZ" text instead.
     */
    @Override
    public void refresh() {
        String ChannelID ="";
        String BMZUI = new settings(ctx).getBMZUserID(BMZID);
       if(!BMZUI.isEmpty()) {
            ChannelID = String.valueOf(Integer.valueOf(BMZUI) + 1);
            BMZIDText.setText(BMZID + " (Kanal " + ChannelID + ")");
       }
       else BMZIDText.setText( " Keine BMZ angemeldet ");

            VersionNo.setText("Version " + versionName);
       // The button shows on devices without telephony.
       if (hasNoPhoneFeature()) RegisterB.setVisibility(View.VISIBLE);
       else RegisterB.setVisibility(View.GONE);
    }

    @Override
    public String getTabName() {
        return TabName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Opens the system picker for notification sounds, with the event's stored URI preselected; an
     * empty stored value preselects nothing. Request code 5 ties the result to onActivityResult.
     */
    private void selectsound_event() {

        addMedia();
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Ton auswählen");
        settings save = new settings(ctx);
        String oldTone = save.getSoundName(slectedEvent);
        Uri pickedUri;
        if (oldTone.isEmpty()) pickedUri = null;
        else pickedUri = Uri.parse(oldTone);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, pickedUri);

        startActivityForResult(intent, 5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a RESULT_OK result for request code 5 is handled. A null picked URI, meaning
        // silence was chosen, is stored as an empty string, and the toast says that no sound was
        // chosen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                Uri PickedUri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                String pickedString ="";
                if (PickedUri!=null) {
                    pickedString = PickedUri.toString();
                    new settings(ctx).setSoundName(slectedEvent, pickedString);
                } else {
                    new settings(ctx).setSoundName(slectedEvent, "");
                }


                if (!pickedString.isEmpty()){
                    Toast.makeText(ctx,pickedString, Toast.LENGTH_SHORT).show();
                }
                else Toast.makeText(ctx,"kein Ton gewählt!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True when the device lacks the telephony feature; refresh uses this to show the register
     * button.
     */
    private boolean hasNoPhoneFeature() {
        PackageManager pm = ctx.getPackageManager();
        return !pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * On API 26 and higher, the vibration and sound controls are hidden, and the channel settings
     * and test buttons are shown. On lower versions the layout's own visibility stays unchanged.
     */
    private void checkSDK(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibseekbar.setVisibility(View.INVISIBLE);
            VibText.setVisibility(View.INVISIBLE);
            selectSoundButton.setVisibility(View.INVISIBLE);
            Sound.setVisibility(View.INVISIBLE);
            NotificationChannelButton.setVisibility(View.VISIBLE);
            TestNotification.setVisibility(View.VISIBLE);
        }
    }

}
