/*
 * Turns an array of ObjMessage into rows for a ListView. Each call to getView inflates the row
 * layout and fills five text views from the message at that position. The header is coloured grey
 * for reset alarms and otherwise with the message's own colour.
 */
package at.rendatia.procondroid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class HistoryAdapter extends ArrayAdapter<ObjMessage> {
    Context ctx;
    int layoutResourceId;
    ObjMessage data[];
    TextView alarm_header;
    TextView alarm_detail;
    TextView alarm_date;
    TextView BMZIDtxt;
    TextView ArrPos;

    public HistoryAdapter(Context mContext, int layoutResourceId, ObjMessage[] data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.ctx = mContext;
        this.data = data;
    }

    /*
     * our getView method that will return our view to the ListView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = convertView;
        // The context is cast to Activity to reach its inflater, so the adapter has to be built
        // with an Activity context.
        LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
        listItem = inflater.inflate(this.layoutResourceId, parent, false);

        listItem.setBackgroundColor(Color.LTGRAY);           //Set the listitem color

        //Link text views to listitem
        alarm_header = listItem.findViewById(R.id.alarm_header);
        alarm_detail = listItem.findViewById(R.id.alarm_detail);
        alarm_date = listItem.findViewById(R.id.alarm_date);
        BMZIDtxt = listItem.findViewById(R.id.BMZID);
        ArrPos = listItem.findViewById(R.id.ArrPosition);
        //Find data item an fill into adapter
        ObjMessage rowData = data[position];
        alarm_header.setTextSize(18);
        // The header joins the first four texts with single spaces, so an empty text still leaves
        // its separating space.
        alarm_header.setText(rowData.getText1()+" "+rowData.getText2()+" "+rowData.getText3()+ " "+rowData.getText4());
        alarm_detail.setText(rowData.getText5());
        alarm_date.setText(rowData.getText6());
        BMZIDtxt.setText(rowData.getBMZID());
        ArrPos.setText(String.valueOf(rowData.getInternalID()));
        if(rowData.isAlarmReset()){
            alarm_header.setTextColor(Color.GRAY);
        }else {
            alarm_header.setTextColor(rowData.getActivColor());
        }
        return listItem;
    }

    /**
     * Only notifies observers. getView reads the same data array that was passed to the
     * constructor, so changes have to be made in that array to show up.
     */
    public void refill(){
            notifyDataSetChanged();
        }
}
