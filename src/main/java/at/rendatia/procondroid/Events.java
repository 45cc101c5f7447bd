package at.rendatia.procondroid;

public class Events {

    /**
     * The index equals the tab number, 0 "Alarm" to 6 "Log".
     */
    private String[] TABname = new String[]{"Alarm","Störung","Abschaltung","Steuerung","Meldung","Inspektion","Log"};
    /**
     * Stays 0 with the no-argument constructor, so Event() then returns "Alarm".
     */
    private int ret = 0;

    Events(){
    }
    Events(int i){
        ret = i;
    }

    /**
     * Returns the internal array itself.
     */
    public String[] getAllEvents(){
        return TABname;
    }

    /**
     * Copies all entries except the last one, "Log".
     */
    public String[] getEventsNoLog(){
        String[] Events = new String[TABname.length-1];

        for(int i = 0;i<TABname.length-1;i++){
            Events[i] = TABname[i];
        }

        return Events;
    }

    public String Event() {
        return TABname[ret];
    }

    public int size() {
        return TABname.length;
    }

    public String Event(int i) {
        return TABname[i];

    }
}
