/*
 * Fragment tab that lists stored messages for one BMZID from MessageDBHelper and can share them as
 * a CSV file. onCreateView reads the tab name, tab id, BMZID and active-only flag from the
 * fragment arguments, then loads the list. refresh, refresh(String) and passItOn reload it,
 * rebuilding the adapter each time. The share menu item saves the currently loaded array through
 * HistoryExport and hands the file's Uri to a chooser.
 */
package at.rendatia.procondroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.fragment.app.ListFragment;

public class HistoryView extends ListFragment implements refreshInterface, MessageViewAdapter.PassCallToFragment, MessageViewAdapter_2.PassCallToFragment {

    private String TabName = "";
    private int TabId = 0;
    private Context ctx;
    private String BMZID = "";
    private Boolean ActiveMsgOnly = false;
    private ObjMessage messages[];

    public HistoryView() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for database access and adapters. Until onAttach has run,
        // loadMessages yields an empty array.
        this.ctx = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.content_log, container, false);
        setHasOptionsMenu(true);

        // Arguments have to be set before the view is created. A missing TabID or ActiveOnly falls
        // back to 0 or false, and the active-only flag reaches the query as 1 or 0.
        Bundle bundle = getArguments();
        TabName = bundle.getString("Data");
        TabId = bundle.getInt("TabID", 0);
        BMZID = bundle.getString("BMZID");
        ActiveMsgOnly = bundle.getBoolean("ActiveOnly", false);
        refresh();
        return rootView;
    }

    @Override
    public void refresh(String BMZID) {
        this.BMZID = BMZID;
        this.refresh();
    }

    /**
     * A new HistoryAdapter is built on every reload, so the list always shows the freshly queried
     * array.
     */
    public void refresh() {
        messages = loadMessages();
        ListAdapter listAdapter = new HistoryAdapter(ctx, R.layout.list_item_multi, messages);
        setListAdapter(listAdapter);   //messages is defined in the fragment
    }

    @Override
    public String getTabName() {
        return TabName;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.sharedata).setVisible(true);
        menu.findItem(R.id.action_settings).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.sharedata:
                sharingLogContent();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private ObjMessage[] loadMessages() {
        if (ctx != null) {
            MessageDBHelper alData = MessageDBHelper.getInstance(ctx);
            return alData.getMessages(BMZID, TabId, (ActiveMsgOnly.equals(true)) ? 1 : 0);
        } else {
            return new ObjMessage[0];
        }
    }

    @Override
    public void passItOn(String BMZId) {
        // An empty id keeps the current BMZID but still reloads the list.
        if (!BMZId.isEmpty()){
            this.BMZID = BMZId;
        }
        refresh();
    }

    private void sharingLogContent(){
        //prepare all messages for send it to outside from proconfire

        HistoryExport mh = new HistoryExport(this.ctx);
        // Exports exactly the array from the last refresh, so entries added to the database since
        // then are not in the file.
        mh.save(this.messages);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/csv");
        share.putExtra(Intent.EXTRA_SUBJECT, "LogFile");
        share.putExtra(Intent.EXTRA_STREAM, mh.getFileUri());
        // The read grant lets the chosen app open the FileProvider Uri without its own storage
        // permission.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Auswahl"));
    }
}
