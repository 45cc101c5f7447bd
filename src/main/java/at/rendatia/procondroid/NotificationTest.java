/*
 * Builds a fixed sample ObjMessage for one event type and hands it to CreateNotification_wear, so
 * a notification can be shown without real data. All the work happens inside the constructor,
 * which calls run directly. ID1 and Text6 are the same for every type, while the switch sets ID2,
 * the tab index and the texts for each type.
 */
package at.rendatia.procondroid;

import android.content.Context;

public class NotificationTest {
    private Context ctx;
    NotificationTest(Context _ctx,String TestType){
        ctx=_ctx;
        run(TestType);
    }
    private void run(String Type){
        ObjMessage krem = new ObjMessage();
        krem.setID1("0");
        int id=0;
        krem.setText6("00:00:00 01.01.2019");
        // Cases match strings exactly and case-sensitively. A type matching none of the six still
        // produces a notification, with ID2 and the type texts left empty and tab 0; a null type
        // throws a NullPointerException.
        switch (Type)
            {
                case "Alarm":
                    id=110;
                    krem.setID2(Integer.toString(id));
                    // Tab indexes run 0 to 5 in case order, but the IDs do not follow that order:
                    // Steuerung uses 150 with tab 3 and Meldung uses 130 with tab 4.
                    krem.setTab(0);
                    krem.setText1("Test Alarm");
                    krem.setText4("000 000/01");
                    krem.setText5("Alarm Signalisierung");
                    break;
                case "Störung":
                    id=120;
                    krem.setID2(Integer.toString(id));
                    krem.setTab(1);
                    krem.setText1("Test Störung");
                    krem.setText4("000 000/01");
                    krem.setText5("Störung Signalisierung");
                    break;
                case "Abschaltung":
                    id=140;
                    krem.setID2(Integer.toString(id));
                    krem.setTab(2);
                    krem.setText1("Test Abschaltung");
                    krem.setText4("000 000/01");
                    krem.setText5("Abschaltung Signalisierung");
                    break;
                case "Steuerung":
                    id=150;
                    krem.setID2(Integer.toString(id));
                    krem.setTab(3);
                    krem.setText1("Test Steuerung");
                    krem.setText4("000 000/01");
                    krem.setText5("Steuerung Signalisierung");
                    break;
                case "Meldung":
                    id=130;
                    krem.setID2(Integer.toString(id));
                    krem.setTab(4);
                    krem.setText1("Test Meldung");
                    krem.setText4("000 000/01");
                    krem.setText5("Meldung Signalisierung");
                    break;
                case "Inspektion":
                    id=170;
                    krem.setID2(Integer.toString(id));
                    krem.setTab(5);
                    krem.setText1("Test Inspektion");
                    krem.setText4("000 000/01");
                    krem.setText5("Inspektion Signalisierung");
                    break;

            }

        new CreateNotification_wear(ctx,krem);
    }
}
