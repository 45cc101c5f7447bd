/*
 * Speaks a message text aloud in German through TextToSpeech and stops itself once the utterance
 * is done. The engine is created in onCreate and is usable only after onInit reports success, so a
 * message that arrives earlier is kept in msg and spoken from onInit. Each start replaces msg, and
 * QUEUE_FLUSH cuts off any utterance still playing.
 */
package at.rendatia.procondroid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

public class ReadtheMessageService extends Service implements TextToSpeech.OnInitListener{
	private static final String TAG = "TTSService";
	private TextToSpeech mTts;	
	private String msg="";	
	private UtteranceProgressListener SpeechListener=null;

	@Override
	public void onCreate() {
	    mTts = new TextToSpeech(this, this);
	    // 0.8 is slower than the normal rate of 1.0.
	    mTts.setSpeechRate(0.8f);
	    super.onCreate();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
    	// Don't forget to shutdown tts!
        if (mTts != null) {
        	mTts.stop();
        	mTts.shutdown();  
        	}
        super.onDestroy();
	}

	@Override
	public void onStart(Intent intent,int startId) {
	      if(intent !=null){
	         if(intent.hasExtra("MESSAGE")){
	        	msg = intent.getStringExtra("MESSAGE");
	            saytext();
	            }
	         }
	    super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	      if(intent !=null){
		         if(intent.hasExtra("MESSAGE")){
		        	msg = intent.getStringExtra("MESSAGE");
		            saytext();
		         }
	        }
		return super.onStartCommand(intent, flags, startId);
	}	
	@Override
	public void onInit(int status) {
		createUtterance();
        // The listener is attached before any speech so that onDone can stop the service.
        mTts.setOnUtteranceProgressListener(SpeechListener);
		if (status == TextToSpeech.SUCCESS) {
            int result = mTts.setLanguage(Locale.GERMAN);
            // If German data is missing or unsupported, nothing is spoken here.
            if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
            	saytext();
            }
        }
	}
	private void saytext(){
		try {
            // A leading + becomes "kommend " and a leading - becomes "gehend ", so "+Alarm" is
            // spoken as "kommend Alarm". msg is rewritten in place, so a later call does not add
            // the word again.
            if (msg.startsWith("+")) {
                msg = "kommend " + msg.substring(1);
            }
            if (msg.startsWith("-")) {
                msg = msg.replaceFirst("-", "gehend ");
            }
            HashMap<String, String> params2=new HashMap<String,String>();
            // The utterance ID is what makes the progress listener receive onDone, which stops the
            // service.
            params2.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");            
            mTts.speak(msg, TextToSpeech.QUEUE_FLUSH, params2);

        } catch (Exception ignore){
            //no thing todo
        }
	}
	private void createUtterance()
    {
		SpeechListener = new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

                }
            @Override
            public void onError(String utteranceId) {

               }
            @Override
            public void onDone(String utteranceId) {
                try {
                    stopSelf();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        };

    }


}
