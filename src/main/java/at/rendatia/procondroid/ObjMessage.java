/*
 * Holds one message as string, numeric and flag fields, and is Serializable so it can be passed on
 * as a whole. Producers fill it through setters. getMsg and getDataforLogging build composite
 * strings from ID2, Text1 to Text6 and the other fields, while getMelderPos and getPlanNo pick
 * parts out of Text4 and Text5. The date can be set only by parsing text in setStrDate. Most flags
 * start true; AlarmReset and the internal-action flag start false.
 */
package at.rendatia.procondroid;

import android.graphics.Color;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ObjMessage implements Serializable{
	private static final long serialVersionUID = 1L;
	private String Msg="";
	private String ID1="";
	private String ID2="";
	private String Text1="";
	private String Text2="";
	private String Text3="";
	private String Text4="";
	private String Text5="";
	private String Text6="";
	private String BMZID="";
	private int internalID;
	private int MessageID;
	private int FilterMask;
	/**
	 * -1 marks a position that was never set; XorCheckSum below uses the same default.
	 */
	private int BMZVectorPos=-1;
	private boolean MultiBMZ=false;

	private String PhoneNr="";
	private int XorCheckSum=-1;
    private boolean visibel=true;
    private boolean valid=true;
	private boolean AlarmReset=false;
	private boolean checked=true;
	private boolean _shownotification=true;
	private boolean _StoreMessage=true;
	private boolean _allowAction=true;
	private boolean _allowIntAct=false;
    private int tab;
	private Date msgDate;
    private String Origin="";
    private int ActivColor=Color.BLUE;

    ObjMessage(){}

	/**
	 * Copies only Msg; every other field of the new object keeps its default, and getMsg does not
	 * read Msg.
	 */
	ObjMessage(ObjMessage input){
        Msg=input.Msg;
    }

    public String getMsg() {
        // Concatenates without separators and trims only BMZID; ID2 "110" with Text1 "Test Alarm"
        // and everything else empty gives "110Test Alarm".
        return ID2+Text1+Text2+Text3+Text4+Text5+Text6+BMZID.trim();
    }
    public String getDataforLogging() {
        // Ten semicolon-separated fields ending with the checksum; ID1 "0", ID2 "110", Text1 "Test
        // Alarm" and defaults elsewhere give 0;110;0;Test Alarm;;;;;;-1.
        return ID1+";"+ID2+";"+MessageID+";"+Text1+";"+Text2+";"+Text3+";"+Text4+";"+Text5+";"+Text6+";"+XorCheckSum;
    }

	public void setValid(boolean _valid) {
		valid = _valid;
	}
	public boolean isValid() {
		return valid;
	}

	public String getText1() {
		return Text1;
	}

	public void setText1(String text) {
		Text1 = text;
	}

	public String getText2() {
		return Text2;
	}

	public void setText2(String text) {
		Text2 = text;
	}

	public String getText3() {
		return Text3;
	}

	public void setText3(String text) {
		Text3 = text;
	}

	public String getText4() {
		return Text4;
	}

	public void setText4(String text) {
		Text4 = text;
	}

	public String getText5() {
		return Text5;
	}

	public void setText5(String text) {
		Text5 = text;
	}

	public void setChecked(boolean _checked) {
		this.checked = _checked;
	}

	public boolean isChecked() {
		return checked;
	}


	public void setStrDate(String Date) {
	    // Uses a two-digit-year pattern. On a ParseException the stack trace is printed and
	    // msgDate keeps its previous value, which stays null until a parse succeeds.
	    SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss dd.MM.yy");
	    Date newDate;
        try {
            newDate = sdf.parse(Date);
            msgDate=newDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
	}
	public Date getDate(){
        return msgDate;
    }
	public void setText6(String text) {
		Text6 = text;
	}

	public String getText6() {
		return Text6;
	}
	public void setAlarmReset(boolean on) {
		AlarmReset = on;
	}

	public boolean isAlarmReset() {
		return AlarmReset;
	}

	/**
	 * Returns the trimmed part of Text4 before the first slash, the whole trimmed Text4 when there
	 * is no slash, or an empty string for an empty Text4; "000 000/01" gives "000 000".
	 */
	public String getMelderPos(){
        String s;
        if(!Text4.isEmpty()){
            if(Text4.indexOf("/")!=-1){
                s =Text4.substring(0,Text4.indexOf("/")).trim();
                }else{
                s=Text4.trim();
                }
            }else{
            s="";
            }
        return s;
    }

	/**
	 * Only a trimmed Text5 that starts with "PL" yields a value: the text before the first space,
	 * so "PL12 Lager" gives "PL12", or the whole text when it has no space.
	 */
	public String getPlanNo(){
		String s=Text5.trim();
		if(s.startsWith("PL")){
			if(s.indexOf(" ")!=-1)
				s = s.substring(0,s.indexOf(" "));
		}else{
			s="";
		}
		return s.trim();
	}

	public void setID1(String ID) {
	    ID1 = ID;
    }

	public String getID1() {
		 return ID1;
	}

	public void setID2(String ID) {
        ID2 = ID;
    }

	public String getID2() {
        return ID2;
    }

	public void setTab(int def) {
        tab = def;
    }

	public int getTab() {
		return tab;
	}

	public void setInternalID(int ID) {
		internalID = ID;
	}

	public int getInternalID() {
		return internalID;
	}

	public void setMessageID(int ID) {
		MessageID = ID;
	}

	public int getMessageID() {
		return MessageID;
	}

	public void setBMZID(String id) {
		BMZID = id;
	}

	public String getBMZID() {
		return BMZID;
	}

	public void setBMZVectorPos(int id) {
		BMZVectorPos = id;
	}

	public int getBMZVectorPos() {
		return BMZVectorPos;
	}

	public void setMultiBMZ(boolean multi) {
		MultiBMZ = multi;
	}

	public boolean isMultiBMZ() {
		return MultiBMZ;
	}

	public void setFilterMask(int mask) {
		FilterMask = mask;
	}

	public int getFilterMask() {
		return FilterMask;
	}

	public String getPhoneNr() {
		return PhoneNr;
	}

	public void setPhoneNr(String phone) {
		PhoneNr = phone;
	}
	public int getXorCheckSum() {
		return XorCheckSum;
	}
	public void setXorCheckSum(int CheckSum) {
		XorCheckSum = CheckSum;
	}
	public boolean isVisibel() {
		return visibel;
	}

	public void setVisibel(boolean visibel) {
		this.visibel = visibel;
	}
	public boolean Shownotification() {
		return _shownotification;
	}
	public void setShownotification(boolean shownoti) {
		_shownotification = shownoti;
	}
	public boolean isStoreMessage() {
		return _StoreMessage;
	}

	public void setStoreMessage(boolean allow) {
		_StoreMessage = allow;
	}

    public int getActivColor() {
        return ActivColor;
    }
    public void setActivColor(int color) {
        ActivColor = color;
    }

	public boolean isallowAction() {
		return _allowAction;
	}

	public void setallowAction(boolean allow) {
		_allowAction = allow;
	}

    public String getOrigin() {
        return Origin;
    }

    public void setOrigin(String origin) {
        Origin = origin;
    }
	public boolean is_allowIntAct() {
		return _allowIntAct;
	}
	public void set_allowIntAct(boolean _allowIntAct) {
		this._allowIntAct = _allowIntAct;
	}
}
