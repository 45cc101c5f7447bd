/*
 * Maps the tab numbers 0 to 6 used by the notification code to event names, either from a tab
 * fixed at construction or from a given index; an index outside 0 to 6 throws
 * ArrayIndexOutOfBoundsException.
 */
package at.rendatia.procondroid;

public class Events {

    private String[] TABname = new String[]{"Alarm","Störung","Abschaltung","Steuerung","Meldung","Inspektion","Log"};
    private int tab = 0;

    Events(){
    }
    Events(int i){
        tab = i;
    }

    public String[] getAllEvents(){
        return TABname;
    }

    public String[] getEventsNoLog(){
        String[] events = new String[TABname.length-1];

        for(int i = 0;i<TABname.length-1;i++){
            events[i] = TABname[i];
        }

        return events;
    }

    public String Event() {
        return TABname[tab];
    }

    public int size() {
        return TABname.length;
    }

    public String Event(int i) {
        return TABname[i];

    }
}
