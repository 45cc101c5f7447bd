/*
 * Runs the app's main screen: a navigation drawer whose header spinner picks the selected BMZ,
 * whose menu shows per-event badge counts from MessageDBHelper, and whose choices swap the content
 * fragment committed under the tag "ActiveFragment". onCreate builds the views and the first Alarm
 * fragment, and onResume shows it or a tab with active messages. onResume also registers a
 * broadcast receiver, enables NFC reader mode and signs in to Firebase; onPause undoes the
 * receiver and NFC. A successful sign-in calls reloadfromFirebase, which shows the Sync progress
 * bar until a "FireBaseUpdate" broadcast or a 30-second timer hides it. onStart requests missing
 * permissions, creates notification channels and may show an update page.
 */
package at.rendatia.procondroid;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, NfcAdapter.ReaderCallback {
    /**
     * The activity itself, set in onCreate; anonymous listeners, dialogs and the inner AsyncTask
     * use it as their Context.
     */
    private Context ctx;
    /**
     * Reassigned by enableNfc on every resume; it is null on devices without NFC, which onPause
     * checks before disabling reader mode.
     */
    private NfcAdapter nfcAdapter;

    /**
     * Spinner in the drawer header listing the BMZ IDs from settings; its selection is kept in
     * step with settings.getSelectedBMZ().
     */
    private Spinner BMZSpinner=null;
    private SwipeRefreshLayout mySwipeRefreshLayout=null;

    /**
     * Fragment to show next. exchangeView always commits this field, so onCreate and setView
     * assign it before the view is exchanged.
     */
    private Fragment theView=null;

    private Toolbar toolbar=null;
    /**
     * True when the stored version code is below the installed one; onStart then starts
     * ShowUpdateandInfo, which clears it.
     */
    private boolean showUpdateInfo=false;
    /**
     * Installed version code, or -1 if the package lookup in onCreate fails.
     */
    private int verCode=-1;

    /**
     * True only after enableNfc found an adapter that is switched on; the card-enrolment broadcast
     * shows its dialog only then.
     */
    private boolean nfcready=false;

    private ProgressDialog BMZsync = null;

    /**
     * Progress bar shown while a Firebase reload runs; reloadfromFirebase treats its visibility as
     * the busy flag and starts nothing while it is visible.
     */
    private ProgressBar Sync = null;
    /**
     * One-shot timer that hides Sync 30 seconds after a reload starts; it is cancelled before each
     * new schedule and in onStop.
     */
    private Timer Busytimer=null;

    /**
     * Set by setToolbar before it starts getIPfromMAC, and read later in that call's callback.
     */
    private boolean strikeit = false;

    /**
     * Receiver created and registered in onResume, then unregistered and nulled in onPause so that
     * each resume registers exactly one.
     */
    private BroadcastReceiver mReceiver=null;
    /**
     * Request code passed to requestPermissions in checkPerm and matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_Multi = 1;

    private PendingIntent pendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    private FirebaseAuth mAuth;
    /**
     * Reset on each onResume so that the sign-in completion handler does its reload work at most
     * once per resume.
     */
    private boolean UserAutFinish=false;

    /**
     * Sets up the toolbar, drawer and spinner listeners, handles a shared-text intent, and
     * prepares the Alarm fragment in theView; the fragment is not committed here, because onResume
     * does that through exchangeView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ctx=this;
        // Initialises Firebase here, ahead of the sign-in in onResume and of the listeners that
        // reloadfromFirebase creates.
        FirebaseApp.initializeApp(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Sync = findViewById(R.id.Sync);
        // Sync starts hidden, so the first reloadfromFirebase call passes its GONE check.
        Sync.setVisibility(View.GONE);

        // mkdir creates only the last folder, "proconfire" under the public Documents folder; a
        // failure is only printed, and startup continues.
        File root = new File(android.os.Environment.getExternalStoragePublicDirectory(
            android.os.Environment.DIRECTORY_DOCUMENTS) +"/proconfire");
        if (!root.exists()) {
            if (root.mkdir()) System.out.println("Verzeichnis angelegt!");
            else System.out.println("Verzeichnis konnte nicht angelegt werden!");
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Opening the drawer refreshes the spinner, the connection icon, the badges and the active
        // fragment; closing it refreshes again so that a BMZ picked in the drawer shows at once.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View v, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View v) {
                updateBMZSpinnter();
                checkConnectionStatus();
                ActiveRefresh();
            }

            @Override
            public void onDrawerClosed(View v) {
                ActiveRefresh();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // Added as a second listener so the toolbar's drawer icon follows the drawer; syncState
        // matches the icon to the drawer's current state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint keeps the menu icons' own colours, which updateNavigationItems picks per
        // event type.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        BMZSpinner = navigationView.getHeaderView(0).findViewById(R.id.BMZSpinner);

        // The listener also fires when an adapter or selection is set in code; comparing with the
        // stored selection makes a repeat of the current BMZ a no-op, so only a real change
        // updates the menu and triggers a reload.
        BMZSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View select, int position, long id) {

                String item= BMZSpinner.getSelectedItem().toString();
                settings settings=new settings(ctx);
                if (!settings.getSelectedBMZ().equals(item)) {
                    settings.setSelectedBMZ(item);
                    try {
                        // Exceptions from the menu update are printed, and the reload below still
                        // runs.
                        updateNavigationItems();
                    } catch (Exception e) {
                        System.out.println("Exception in line 215");
                        System.out.println(e);
                    }
                    reloadfromFirebase("Change of BMZ in spinner");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0){}
        });

        Intent intent = getIntent();

        // Handles text shared to the app: the part after a known marker is taken as registration
        // data for a BMZ.
        if (intent.getAction() != null) {
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_VIEW.equals(action)) {
                intent.getData();
            }

            String sharedText = "";
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (text != null) {
                        // The offsets are the marker lengths: for "x?FS20=abc", indexOf gives 1
                        // and 1 + 6 = 7, so sharedText is "abc". If both markers occur, the
                        // SIGMASYS part wins because it is checked second.
                        if (text.contains("?FS20=")) {
                            sharedText = text.substring(text.indexOf("?FS20=") + 6);
                        }
                        if (text.contains("?SIGMASYS=")) {
                            sharedText = text.substring(text.indexOf("?SIGMASYS=") + 10);
                        }

                    }
                }
            }
            // StartData parses the extracted string, and its "BMZID" value is handed to
            // BMARegister_Firebase.
            if (!sharedText.isEmpty()) {
                StartData sd = new StartData(sharedText);
                String myID = sd.getDataforKey("BMZID");
                new BMARegister_Firebase(ctx, myID);
            }
        }

        // Location tracking is obtained here and again in onResume; onPause calls instanceStop on
        // the same instance.
        appLocation.getInstance(ctx);


        updateBMZSpinnter();
        checkConnectionStatus();
        // Same arguments as the Alarm branch of setView, so the first screen matches choosing
        // Alarm from the drawer.
        Bundle bundle = new Bundle();
        bundle.putString("Data", "Alarm");
        bundle.putInt("TabID", 0);
        bundle.putString("BMZID", new settings(ctx).getSelectedBMZ());
        theView = new MessageViewAdapter();
        theView.setArguments(bundle);

        settings settings =new settings(ctx);
        try {
            // The installed version code is compared with the stored one; a newer install sets
            // showUpdateInfo, which onStart acts on.
            verCode = ctx.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (settings.getVersionCode()<verCode) showUpdateInfo=true;
    }

    /**
     * Sets the toolbar title to the selected BMZ and strikes it through when data is stale. The
     * stored last push is checked first, and getIPfromMAC's callback checks its own timestamp, so
     * the title is struck only when both are more than 55 minutes old. Example: a last push 60
     * minutes ago sets strikeit; a callback timestamp 30 minutes old then gives stryke false,
     * which clears the strike.
     */
    private void setToolbar() {
        settings settings=new settings(ctx);
        toolbar.setTitle(settings.getSelectedBMZ());

        Date dnow=new settings(ctx).getLastPush(settings.getSelectedBMZ());
        Calendar pdate = Calendar.getInstance();
        pdate.add(Calendar.MINUTE,-55);
        if (dnow.before(pdate.getTime())) {
            //zu alt daher durchstreichen
            strikeit=true;
        } else strikeit=false;

        new getIPfromMAC(settings.getMAC(settings.getSelectedBMZ()),settings.getSelectedBMZ(), new simpleStringInterface() {
            @Override
            public void callback(String data, Long timestamp, String BMZName) {
                boolean stryke=false;

                // When strikeit is false, stryke stays false, and the callback only clears the
                // flag.
                if (strikeit) {
                    Date dnow = new Date(timestamp);
                    Calendar pdate = Calendar.getInstance();
                    pdate.add(Calendar.MINUTE,-55);
                    if (dnow.before(pdate.getTime())) {
                        //zu alt daher durchstreichen
                        stryke=true;
                    }
                }

                // The title is found by scanning the toolbar's TextView children for the text
                // BMZName. If the title has changed since the call started, no view matches and
                // nothing changes.
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View v = toolbar.getChildAt(i);
                    if (v instanceof TextView) {
                        TextView tv = (TextView) v;
                        if (tv.getText().equals(BMZName)) {
                            // OR sets the strike-through bit and AND with its complement clears
                            // it; the other paint flags stay as they are.
                            if (stryke) tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            else tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes the visible fragment only when its class differs from newFragment's, then replaces
     * content_main with theView under the tag "ActiveFragment", which onResume and ActiveRefresh
     * look up. newFragment serves only for that class comparison. The toolbar is refreshed
     * afterwards.
     */
    private void exchangeView(Fragment newFragment,String tabname) {
        FragmentManager fm = getSupportFragmentManager();
            Fragment oldfrag=getVisibleFragment();
            if (oldfrag!=null) {
                if (oldfrag.getClass() != newFragment.getClass()) {
                    getSupportFragmentManager().beginTransaction().remove(oldfrag).commit();
                }
            }
            fm.beginTransaction()
                .replace(R.id.content_main, theView,"ActiveFragment")
                .commit();
        setToolbar();
    }

    /**
     * Returns the first fragment in the manager's list that is visible, or null if there is none.
     */
    private Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) return fragment;
            }
        }
        return null;
    }
    /**
     * Order matters here: the receiver is registered and the current fragment's tab name is read
     * before any view change. A tab with active messages takes precedence over the stored theView.
     * The Firebase reload waits for sign-in to complete.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getIntent();
        appLocation.getInstance(ctx);
        createReceiver();
        refreshInterface refresher = (refreshInterface) getSupportFragmentManager().findFragmentByTag("ActiveFragment");

        new settings(ctx).setStart(true);

        // setViewToPriorityActive returns false when no enabled event type has active messages;
        // the fragment already held in theView is then shown again.
        if(!setViewToPriorityActive()) {
            String TabName="Alarm";
            if (refresher !=null) TabName=refresher.getTabName();
            exchangeView(theView,TabName);
        }

        enableNfc();

        UserAutFinish=false;

        // Signs in with email and password. Only the first successful completion since this resume
        // reloads data, runs findTempBMZ and reports the standby bucket; a failed sign-in is only
        // printed, so no reload follows.
        mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithEmailAndPassword("app-user@example.com","YOUR_PASSWORD")
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            if (!UserAutFinish) {
                                System.out.println("angemeldet!");
                                mAuth.getCurrentUser();
                                reloadfromFirebase("Start in onResume");
                                new findTempBMZ(getApplicationContext()).run();
                                new tellAppStandbyBucket(getApplicationContext());
                                UserAutFinish=true;
                            } else {
                                System.out.println("user auth called second time!");
                            }
                        } else {
                            System.out.println("geht nicht!");
                        }
                    }
                });

    }

    /**
     * Undoes what onResume set up: unregisters the receiver, stops location tracking and leaves
     * NFC reader mode.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mReceiver!=null)
        {
            unregisterReceiver(mReceiver);
            mReceiver=null;
        }
        appLocation.getInstance(ctx).instanceStop();

        if (nfcAdapter != null) {
            nfcAdapter.disableReaderMode(this);
        }
    }

    /**
     * Only forwards to super; setIntent is not called, so getIntent keeps returning the intent
     * that started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Shows the normal launcher icon in the drawer header when settings report a BMZ connection,
     * and the "off" icon otherwise.
     */
    private void checkConnectionStatus(){
        final NavigationView navigationView = findViewById(R.id.nav_view);
        ImageView img = navigationView.getHeaderView(0).findViewById(R.id.imageView);
        settings settings=new settings(ctx);
        Boolean status = settings.getBMZconnectionStatus();
        img.setImageResource((status ? R.mipmap.ic_launcher: R.mipmap.ic_launcher_off));
    }

    /**
     * Rebuilds the adapter only when the spinner is empty or its count differs from
     * settings.getBMZCount(). Callers that must force a rebuild set the adapter to null first,
     * which makes the count 0. The spinner is then moved to the stored selection.
     */
    private void updateBMZSpinnter(){
        settings settings=new settings(ctx);

        if (BMZSpinner!=null) {
            // The single bar is a non-short-circuit OR, so getBMZCount() is called even when the
            // spinner is empty.
            if (BMZSpinner.getCount() == 0 | settings.getBMZCount() != BMZSpinner.getCount())
            {
                String[] items = settings.getBMZID();
                ArrayAdapter<String> listadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
                listadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                BMZSpinner.setAdapter(listadapter);
            }

            if (BMZSpinner.getCount()>0) {
                if (BMZSpinner.getSelectedItem() != null &&!settings.getSelectedBMZ().equalsIgnoreCase(BMZSpinner.getSelectedItem().toString())) {
                    ArrayAdapter myAdap = (ArrayAdapter) BMZSpinner.getAdapter();
                    int spinnerPosition = myAdap.getPosition(settings.getSelectedBMZ());
                    BMZSpinner.setSelection(spinnerPosition);
                }
            } else settings.setSelectedBMZ("");
        }
    }

    /**
     * The first back press opens the drawer; only while it is open does back fall through to the
     * default handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.openDrawer(GravityCompat.START);
        } else super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The settings item is consumed without any action. Other items go to super, but false is
     * returned whatever super did.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) return true;
        else super.onOptionsItemSelected(item);
        return false;
    }

    /**
     * Maps a drawer item to a new fragment and its arguments: "Data" names the tab, "TabID" gives
     * its index and "BMZID" the current selection. Tab IDs 0 to 5 match the event indexes n used
     * in updateNavigationItems. An id with no branch leaves the previous theView, which is then
     * committed again; the drawer closes in every case.
     */
    private void setView(int id) {
        Bundle bundle = new Bundle();
        String title="";
        settings settings=new settings(ctx);
        bundle.putString("BMZID", settings.getSelectedBMZ());
        if (id == R.id.Alarm) {
            bundle.putString("Data", "Alarm");
            bundle.putInt("TabID", 0);
            theView = new MessageViewAdapter();
            theView.setArguments(bundle);
            title="Alarm";
        } else if (id == R.id.Stoerung) {
            bundle.putString("Data", "Störung");
            bundle.putInt("TabID", 1);
            theView = new MessageViewAdapter_2();
            theView.setArguments(bundle);
            title="Störung";
        } else if (id == R.id.Abschaltung) {
            bundle.putString("Data", "Abschaltung");
            bundle.putInt("TabID", 2);
            theView = new MessageViewAdapter_2();
            theView.setArguments(bundle);
            title="Abschaltung";
        } else if (id == R.id.Steuerung) {
            bundle.putString("Data", "Steuerung");
            bundle.putInt("TabID", 3);
            theView = new MessageViewAdapter_2();
            theView.setArguments(bundle);
            title="Steuerung";
        } else if (id == R.id.Meldung) {
            bundle.putString("Data", "Meldung");
            bundle.putInt("TabID", 4);
            theView = new MessageViewAdapter_2();
            theView.setArguments(bundle);
            title="Meldung";
        } else if (id == R.id.Inspektion) {
            bundle.putString("Data", "Inspektion");
            bundle.putInt("TabID", 5);
            theView = new MessageViewAdapter_2();
            theView.setArguments(bundle);
            title="Inspektion";
        } else if (id == R.id.Log) {
            bundle.putString("Data", "Log");
            bundle.putInt("TabID", 6);
            theView = new MessageViewAdapter_2();
            theView.setArguments(bundle);
            title="Log";
        } else if (id == R.id.Einstellungen) {
            bundle.putString("Data", "Einstellungen");
            bundle.putInt("TabID", 6);
            theView = new SetupView();
            theView.setArguments(bundle);
            title="Einstellungen";
        } else if (id == R.id.Ortsbestimmung) {
            bundle.putString("Data", "Ortsbestimmung");
            bundle.putInt("TabID", 6);
            theView = new MapView();
            theView.setArguments(bundle);
            title="Ortsbestimmung";
        } else if (id == R.id.Help) {
            // Help gets only the version name, or "Error" if the package lookup fails, in addition
            // to BMZID.
            String version;
            try {
                version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                version="Error";
            }
            bundle.putString("Version", version);
            theView = new WebHelp();
            theView.setArguments(bundle);

            title="Hilfe";
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        if(theView!=null) exchangeView(theView,title);
    }

    /**
     * Shows the first tab with active messages, as found by updateNavigationItems, and returns
     * true; it returns false when there is none or when the update throws.
     */
    private boolean setViewToPriorityActive() {
        boolean retval=false;
        int id=-1;

        try {
            id=updateNavigationItems();
        } catch (Exception e) {
            System.out.println("Exception in line 666");
            System.out.println(e);
        }
        if (id!=-1) {
            retval=true;
            setView(id);
        } else retval=false;

        return retval;
    }

    /**
     * Every drawer item goes through setView, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        setView(item.getItemId());
        return true;
    }

    /**
     * Runtime permissions are checked only on API 23 and above, because the SDK must be greater
     * than LOLLIPOP_MR1. NotificationChannelStartup returns early while permissions are missing,
     * and is called again after they are granted.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1) checkPerm();
        NotificationChannelStartup();
        NotificationChannelCheck();
        if (showUpdateInfo) {
            // The page path includes verCode, so each installed version has its own info page,
            // checked in the background.
            String url="http://updates.example/app/a5/"+verCode+"/new.html";
            new ShowUpdateandInfo().execute(new String[]{url});
        }

        // FileMigrate receives every BMZ ID from settings on each start.
        new FileMigrate(ctx,new settings(ctx).getBMZID());
    }

    /**
     * Stops the pending 30-second hide; Sync keeps its current visibility.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (Busytimer!=null) Busytimer.cancel();
    }

    /**
     * Refreshes the toolbar, then sets an icon and a badge on each event-type menu item for the
     * selected BMZ. A type with notifications on gets its colour icon and the database's
     * active-message count; a type with notifications off gets the off icon and an empty badge.
     * The first index in order with a count above zero wins, so Alarm outranks Stoerung: with 0
     * alarms and 3 Stoerung messages, R.id.Stoerung is returned. It returns -1 when no type has
     * messages.
     */
    public int updateNavigationItems() throws Exception {
        Menu menu = ((NavigationView) findViewById(R.id.nav_view)).getMenu();
        setToolbar(); //immer updaten

        // Shared database helper from getInstance; getActiveMessages takes the event index n and
        // the BMZ ID.
        MessageDBHelper db  = MessageDBHelper.getInstance(ctx);

        settings settings=new settings(ctx);
        String selectedBMAID=settings.getSelectedBMZ();

        Events events=new Events();

        int id=-1; //für Aktivierung der priorität

        // Only indexes 0 to 5 have a case, so any index beyond 5 updates nothing.
        for (int n=0;n<events.size();n++) {
            switch (n) {
                case 0: {
                    MenuItem i=menu.findItem(R.id.Alarm);
                    TextView badge = (TextView) i.getActionView();
                    if (settings.getNotify(events.Event(n))) {
                        i.setIcon(R.mipmap.ic_launcher_rot);
                        if (setNavigationBadge(badge, db.getActiveMessages(n, selectedBMAID)) > 0) {
                            if (id == -1) id = R.id.Alarm;
                        }
                    } else {
                        i.setIcon(R.mipmap.off);
                        setNavigationBadge(badge, 0);
                    }
                    break;
                }

                case 1: {
                    MenuItem i=menu.findItem(R.id.Stoerung);
                    TextView badge = (TextView) i.getActionView();
                    if (settings.getNotify(events.Event(n))) {
                        i.setIcon(R.mipmap.ic_launcher_gelb);
                        if (setNavigationBadge(badge, db.getActiveMessages(n, selectedBMAID)) > 0) {
                            if (id == -1) id = R.id.Stoerung;
                        }
                    } else {
                        i.setIcon(R.mipmap.off);
                        setNavigationBadge(badge, 0);
                    }
                    break;
                }
                case 2:
                    // Case 2 declares i and badge without braces, so they are scoped to the whole
                    // switch block; cases 3 to 5 assign these same variables.
                    MenuItem i=menu.findItem(R.id.Abschaltung);
                    TextView badge = (TextView) i.getActionView();
                    if (settings.getNotify(events.Event(n))) {
                        i.setIcon(R.mipmap.ic_launcher_gelb);
                        if (setNavigationBadge(badge, db.getActiveMessages(n, selectedBMAID)) > 0) {
                            if (id==-1) id=R.id.Abschaltung;
                        }
                    } else {
                        i.setIcon(R.mipmap.off);
                        setNavigationBadge(badge, 0);
                    }
                    break;

                case 3: {
                    i=menu.findItem(R.id.Steuerung);
                    badge = (TextView) i.getActionView();
                    if (settings.getNotify(events.Event(n))) {
                        i.setIcon(R.mipmap.ic_launcher_green);
                        if (setNavigationBadge(badge, db.getActiveMessages(n, selectedBMAID)) > 0) {
                            if (id == -1) id = R.id.Steuerung;
                        }
                    } else {
                        i.setIcon(R.mipmap.off);
                        setNavigationBadge(badge, 0);
                    }
                    break;
                }

                case 4:
                {
                    i=menu.findItem(R.id.Meldung);
                    badge = (TextView) i.getActionView();
                    if (settings.getNotify(events.Event(n))) {
                        i.setIcon(R.mipmap.ic_launcher_blue);
                        if (setNavigationBadge(badge, db.getActiveMessages(n, selectedBMAID)) > 0) {
                            if (id == -1) id = R.id.Meldung;
                        }
                    } else {
                        i.setIcon(R.mipmap.off);
                        setNavigationBadge(badge, 0);
                    }
                    break;
                }
                case 5:
                        i=menu.findItem(R.id.Inspektion);
                        badge = (TextView) i.getActionView();
                        if (settings.getNotify(events.Event(n))) {
                            i.setIcon(R.mipmap.ic_launcher_grey);
                            if (setNavigationBadge(badge, db.getActiveMessages(n, selectedBMAID)) > 0) {
                                if (id == -1) id = R.id.Inspektion;
                            }
                        } else {
                            i.setIcon(R.mipmap.off);
                            setNavigationBadge(badge, 0);
                        }
                        break;
                }
        }
        return id;
        }

        /**
         * Shows value as the badge text, or an empty badge for zero or less, and returns the
         * value. A missing action view returns 0, so that item can never become the priority tab.
         */
        private int setNavigationBadge(TextView view,int value) {
        int retval=0;
            if (view!=null) {
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setTextColor(Color.GRAY);
                if(value>0) view.setText(""+value);
                else view.setText("");
                retval=value;
            }
        return retval;
        }


    /**
     * Updates the badges, then asks the fragment tagged "ActiveFragment" to refresh for the
     * selected BMZ. That fragment must implement refreshInterface and must already have been
     * committed by exchangeView.
     */
    private void ActiveRefresh()
    {
        try {
            updateNavigationItems();
        } catch (Exception e) {
            System.out.println("Exception in line 873");
            System.out.println(e);
        }
        refreshInterface refresher = (refreshInterface) getSupportFragmentManager().findFragmentByTag("ActiveFragment");
        settings settings=new settings(ctx);
        refresher.refresh(settings.getSelectedBMZ());
    }

    /**
     * Each extra is checked on its own, so one "android.intent.action.UPDATE" broadcast can
     * trigger several actions. The receiver is registered as not exported, so it takes no
     * broadcasts from other apps.
     */
    private void createReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Looks the caller's number up in the contacts and falls back to the raw number
                // when no name is found.
                if (intent.hasExtra("Phone")) {
                    String number = intent.getStringExtra("Phone");
                    ReadContacts rc = new ReadContacts(ctx, number);
                    String name = rc.getName();
                    if (name.isEmpty()) name = number;
                    AskforCall(name, number);
                }

                if (intent.hasExtra("Refresh")) {
                    String extra = intent.getStringExtra("Refresh");
                    if (extra.equals("YES")) ActiveRefresh();
                }

                if (intent.hasExtra("LocationUpdate")) {
                    String extra = intent.getStringExtra("LocationUpdate");
                    if (extra.equals("Locupdate")) ActiveRefresh();
                }

                // Ends the busy state begun by reloadfromFirebase before its 30-second timer does.
                if (intent.hasExtra("FireBaseUpdate")) {
                    Sync.setVisibility(View.GONE);
                }

                if (intent.hasExtra("FireBaseReload")) {
                    reloadfromFirebase("Intent from FCM Message 301");
                }

                if (intent.hasExtra("Karte")) {
                    String extra = intent.getStringExtra("Karte");
                    // The card-enrolment dialog opens only if NFC reader mode was ready; otherwise
                    // the request is ignored with no feedback.
                    if (extra.equals("Einlernen")) {
                        if (nfcready) {
                                NFCProgress dialogFragment = new NFCProgress();
                                dialogFragment.setRetainInstance(false);
                                dialogFragment.setContext(ctx);
                                dialogFragment.setDiagmsg("Karte einlernen!");
                                dialogFragment.setCancelable(false);
                                settings settings=new settings(ctx);
                                dialogFragment.setBMZID(settings.getSelectedBMZ());
                                dialogFragment.ActivateIntent();
                                dialogFragment.show(getSupportFragmentManager(), "WAIT");
                        }
                    }
                }


                // Setting the adapter to null forces updateBMZSpinnter to rebuild the list, even
                // when the number of BMZs is unchanged.
                if (intent.hasExtra("BMZDel")) {
                    String id=intent.getStringExtra("BMZDel");
                    Toast.makeText(ctx,"Abmeldung von "+id, Toast.LENGTH_LONG).show();
                    if (BMZSpinner != null) {
                        BMZSpinner.setAdapter(null);
                    }
                    updateBMZSpinnter();
                    try {
                        updateNavigationItems();
                    } catch (Exception e) {
                        System.out.println("Exception in line 944");
                        System.out.println(e);
                    }

                    ActiveRefresh();
                }

                if (intent.hasExtra("BMZAdd")) {
                    if (BMZSpinner != null) {
                        BMZSpinner.setAdapter(null);
                    }
                    updateBMZSpinnter();
                    try {
                        updateNavigationItems();
                    } catch (Exception e) {
                        System.out.println("Exception in line 961");
                        System.out.println(e);
                    }

                    ActiveRefresh();
                }
            }
        };

        ContextCompat.registerReceiver(this, mReceiver, new IntentFilter("android.intent.action.UPDATE"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Without telephony only a toast names who accepted the message. Otherwise a non-cancellable
     * dialog offers to open the dialer with the number filled in; ACTION_DIAL does not place the
     * call itself.
     */
    private void AskforCall(String caller, String Phonenumber) {
        TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE) {
            Toast.makeText(ctx.getApplicationContext(), "Meldung angenommen von: \r\n"+caller, Toast.LENGTH_LONG).show();
        }  else {AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        String message="";
        builder.setMessage(message);
        builder.setTitle("Meldung angenommen von: \r\n"+caller);
        builder.setPositiveButton("Anrufen", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent callIntent = new Intent();
                callIntent.setAction(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:"+Phonenumber));
                ctx.startActivity(callIntent);
            }
        });
        builder.setNegativeButton("Abrechen", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setCancelable(false);
        builder.create().show();}
    }

    /**
     * Goes through the permissions the manifest requests and keeps the ungranted ones whose name
     * after the last dot is one of five known names; for example, "android.permission.CALL_PHONE"
     * gives "CALL_PHONE". Other missing permissions are only logged. The call returns true only
     * when nothing had to be requested; the answer arrives later in onRequestPermissionsResult.
     */
    private boolean checkPerm() {
        boolean retval=false;
        Vector pList= new Vector();

        StringBuffer sb = new StringBuffer();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                 getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (int i = 0; i < permissions.length; i++) {
                    sb.append(permissions[i] + "\n");
                    if (ContextCompat.checkSelfPermission(ctx, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        Log.d("ProCondDroid", "Missing Permission: "+permissions[i]);
                        String p=permissions[i].substring(permissions[i].lastIndexOf(".")+1);
                        if (p.equalsIgnoreCase("CALL_PHONE")) pList.add(Manifest.permission.CALL_PHONE);
                        if (p.equalsIgnoreCase("READ_CONTACTS")) pList.add(Manifest.permission.READ_CONTACTS);
                        if (p.equalsIgnoreCase("ACCESS_FINE_LOCATION")) pList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        if (p.equalsIgnoreCase("ACCESS_COARSE_LOCATION")) pList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        if (p.equalsIgnoreCase("WRITE_EXTERNAL_STORAGE")) pList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                Log.d("ProCondDroid", "Permissions: "+sb);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pList.size()>0) {
            // The raw Vector is converted to a String array of the right size for
            // requestPermissions.
            String[] stringArray = (String[])pList.toArray(new String[pList.size()]);
            ActivityCompat.requestPermissions(this, stringArray, MY_PERMISSIONS_REQUEST_Multi);
        } else retval=true;
        return retval;
    }

    /**
     * An empty result array (a cancelled request) does nothing. If every permission is granted,
     * channel setup runs again; if any is refused, a non-cancellable dialog is shown whose only
     * button finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_Multi: {
                // If request is canceled, the result arrays are empty.
                if (grantResults.length > 0) {
                    boolean success=true;
                    for (int n=0;n<grantResults.length;n++) {
                        if (grantResults[n] != PackageManager.PERMISSION_GRANTED) {
                            success=false;
                            break;
                        }
                    }
                    if (success) NotificationChannelStartup();
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        String message="Rechte für korrekte Funktion wurden entzogen";
                        builder.setMessage(message);
                        builder.setTitle("Warnung - ProConDroid ohne Funktion");
                        builder.setNegativeButton("App wird geschlossen", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                    }
                }
                return;
            }
        }
    }

    /**
     * Puts the adapter in reader mode for NFC-A, B, F and V tags with a 250 ms presence check, and
     * tags are delivered to onTagDiscovered. When the adapter is off, nfcready becomes false;
     * without an adapter, nfcready keeps its old value.
     */
    private void enableNfc() {
        /*** Register Tag Reader **/
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            if (nfcAdapter.isEnabled()) {
                nfcready=true;
                Bundle options = new Bundle();
                options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250);
                nfcAdapter.enableReaderMode(this,
                        this,
                        NfcAdapter.FLAG_READER_NFC_A |
                                NfcAdapter.FLAG_READER_NFC_B |
                                NfcAdapter.FLAG_READER_NFC_F |
                                NfcAdapter.FLAG_READER_NFC_V,
                        options);
            } else {nfcready=false;}
        }
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        System.out.println("NFC fired "+tag.toString());
        byte[] uid=tag.getId();
        final StringBuilder sb = new StringBuilder();
        sb.append("0x");

        char[] hexChars = new char[2];
        for ( int j = 0; j < uid.length; j++ ) { //append each byte as two hex digits
            // Masking with 0xFF turns the signed byte into 0 to 255, so a byte of -95 gives 161,
            // which is "a1".
            int v = uid[j] & 0xFF;
            hexChars[0] = Character.forDigit(v >>> 4, 16);
            hexChars[1] = Character.forDigit(v & 0x0F, 16);
            sb.append(hexChars);
        }
        String myKZ=sb.toString();
        sendBroadcast(new Intent("MyNfc").putExtra("NFCData",myKZ));
        System.out.println("NFC fired "+myKZ);
    }

    /**
     * Starts two Firebase event listeners for the selected BMZ only when no reload is showing, a
     * BMZ is selected, settings report a connection and that BMZ's start flag is set. The flag is
     * cleared first, so later calls do nothing until it is set again. source is only printed, and
     * mAuth must already have been assigned by onResume.
     */
    private void reloadfromFirebase(String source) {
        settings settings=new settings(ctx);

        System.out.println(source+" "+mAuth.getCurrentUser());

        String bmzid=settings.getSelectedBMZ();
        if (Sync.getVisibility()==Sync.GONE && !bmzid.isEmpty() && settings.getBMZconnectionStatus() && settings.getBMZStart(bmzid)) {
            settings.setBMZStart(bmzid,false);
            final String MAC=settings.getMAC(bmzid);
            Sync.setVisibility(View.VISIBLE);

            // The two listeners differ only in their last argument, and both use the same MAC and
            // filter.
            new MyFireBaseEventListener(ctx, MAC, settings.myFilter(bmzid), false);
            new MyFireBaseEventListener(ctx, MAC, settings.myFilter(bmzid), true);

            if (Busytimer!=null) Busytimer.cancel();
            Busytimer = new Timer();
            // The task runs on the Timer's thread, so the progress bar is hidden through
            // runOnUiThread.
            Busytimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (Sync.getVisibility() == Sync.VISIBLE) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Sync.setVisibility(View.GONE);
                                }
                            });
                            this.cancel();
                        }
                    }catch (Exception e){System.out.println(e);}
                }
            }, 30000);
        }
    }

    /**
     * Only warns with a toast, on API 23 and above, when the app is not exempt from battery
     * optimisation; no settings screen is opened.
     */
    private void checkifIgnoringBatteryOptimizations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                Toast.makeText(ctx.getApplicationContext(), "App ist für Stromsparen eingestellt!\n\rDiese Einstellung kann den Empfang von Alarmen deutlich verzögern!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs the battery warning and fetches the sound URI only to print it; any exception from
     * soundMedia is ignored.
     */
    private void NotificationChannelCheck() {
        checkifIgnoringBatteryOptimizations();
        try {
            soundMedia sm = new soundMedia(ctx);
            Uri sound = sm.getSoundUri();
            System.out.println(sound);
        } catch (Exception e) {}
    }


    /**
     * On API 26 and above, creates a high-importance channel for each non-log event name plus the
     * silent channel ID. Each channel ID is the ChannelIDnew string followed by that name.
     * Existing channels are skipped, because Android does not let an app change a channel's sound
     * or vibration after creating it. Without all permissions it returns at once and runs again
     * after they are granted.
     */
    private void NotificationChannelStartup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!checkPerm()) return; //dann starte erst nach Freigabe

            soundMedia sm = new soundMedia(ctx);
            Uri sound = sm.getSoundUri();

            NotificationManager mNotificationManager =
                    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            settings settings=new settings(ctx);
            Events events=new Events();
            List<String> el=new ArrayList<String>(Arrays.asList(events.getEventsNoLog()));
            el.add(getString(R.string.ChannelID_silent));

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            for (int i=0;i<el.size();i++) {

                String mChannel = getString(R.string.ChannelIDnew)+el.get(i);
                NotificationChannel mNotificationChannel = mNotificationManager.getNotificationChannel(mChannel);
                if (mNotificationChannel != null) continue;
                // The user-visible name of the channel.
                CharSequence Name = el.get(i);

                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel notificationChannel = new NotificationChannel(mChannel, Name, importance);


                if (!el.get(i).equals("Sprachausgabe")) {

                    // Each channel uses the same vibration duration from events.Event(). Zero
                    // leaves the default vibration.
                    int vibdur=settings.getVibduration(events.Event());
                    if (settings.getVibduration(events.Event())>0) {
                        Long factor=1000L;
                        Long off=500L;

                        List<Integer> pattern = new ArrayList<Integer>();
                        // The pattern starts with no delay, then adds 1000 ms on and 500 ms off
                        // pairs while ms stays within vibdur*1000. For vibdur 3, ms reaches 1500,
                        // 3000 and then 4500, so three pairs are added and vibration lasts 4.5 s.
                        int ms=0;
                        pattern.add(0);
                        do {
                            pattern.add(1*factor.intValue());
                            pattern.add(off.intValue());
                            ms+=1500;
                        } while (ms<=vibdur*factor.intValue());
                        long[] vibPatern=new long[pattern.size()];
                        for (int ic=0;ic<pattern.size();ic++) {
                            vibPatern[ic]=pattern.get(ic);
                        }
                        notificationChannel.setVibrationPattern(vibPatern);
                    }

                    // Only "Alarm" uses the sound from soundMedia, other events use the system
                    // notification tone, and "Sprachausgabe" gets no channel sound.
                    if (el.get(i).equals("Alarm")) notificationChannel.setSound(sound, audioAttributes);
                    else notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
                }else notificationChannel.setSound(null,  audioAttributes);


                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);

                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Checks in the background with a HEAD request whether an update page exists, and shows it in
     * a dialog only on HTTP 200. Pressing OK stores verCode, so the page is not shown again;
     * pressing No keeps the old stored value, so the check repeats. A missing page or an error
     * stores verCode silently.
     */
    private class ShowUpdateandInfo extends AsyncTask<String, Void, Boolean> {
        private String theURL="";
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                // The URL is kept in a field because onPostExecute loads the same page into the
                // WebView.
                theURL = urls[0];
                // setFollowRedirects is static, so it turns off redirects for every
                // HttpURLConnection in the process, and a redirect counts as no page.
                HttpURLConnection.setFollowRedirects(false);
                HttpURLConnection con =
                        (HttpURLConnection) new URL(theURL).openConnection();
                con.setRequestMethod("HEAD");
                System.out.println(con.getResponseCode());
                return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("UPDATE Information!");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        settings settings=new settings(ctx);
                        settings.setVersionCode(verCode);
                        showUpdateInfo=false;
                        dialog.dismiss();
                    }
                });builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                WebView wv = new WebView(getApplicationContext());
                wv.getSettings().setBuiltInZoomControls(true);
                wv.setVerticalScrollBarEnabled(false);
                wv.setHorizontalScrollBarEnabled(false);
                wv.loadUrl(theURL);
                builder.setView(wv);
                builder.create().show();
            } else{
                settings settings=new settings(ctx);
                settings.setVersionCode(verCode);
                showUpdateInfo=false;
            }
        }
    }
}
