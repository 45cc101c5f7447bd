/*
 * Covers three features. The map reads the geofence that the registration push of
 * AlarmActionTest.registered stored, checked through the fragment's private fields. The help
 * screen loads its page and writes the registration values to a debug file. The speech service
 * speaks a message only after its engine reports a successful init.
 */
package at.rendatia.procondroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;

/** The map, the help page and speech output. */
public class MapHelpSpeechTest extends AppTest {

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared on
        // the concrete fragment class.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void mapShowsTheStoredGeofenceAndItsCentre() throws Exception {
        MainActivity activity = startMain();
        AlarmActionTest.registered("2");
        Fragment map = open(activity, R.id.Ortsbestimmung);

        assertTrue(map instanceof MapView && map.isResumed());
        PolygonOptions polygon = (PolygonOptions) field(map, "thePolygon");
        // The KML ring has five coordinates, the last repeating the first. Point 1, "16.1,48.0",
        // becomes latitude 48.0 and longitude 16.1, since KML lists longitude first. The expected
        // values are float literals.
        assertEquals(5, polygon.getPoints().size());
        assertEquals(new LatLng(48.0f, 16.1f), polygon.getPoints().get(1));
        LatLng centre = (LatLng) field(map, "LocationtoBe");
        // The centre is the mean of all five points, the repeated one included. Latitude
        // (48.0+48.0+48.1+48.1+48.0)/5 = 48.04 and longitude (16.0+16.1+16.1+16.0+16.0)/5 = 16.04,
        // not the square's middle at 48.05/16.05.
        assertEquals(48.04, centre.latitude, 1e-4);
        assertEquals(16.04, centre.longitude, 1e-4);
    }

    @Test
    public void helpLoadsThePageOfTheMajorVersionAndSavesTheDebugSettings() throws Exception {
        MainActivity activity = startMain();
        AlarmActionTest.registered("2");
        Fragment help = open(activity, R.id.Help);

        WebView web = help.getView().findViewById(R.id.webview);
        assertEquals("https://www.app-help.example/app/a5/index.html", shadowOf(web).getLastLoadedUrl());
        File saved = new File(Environment.getExternalStoragePublicDirectory("proconfire"), "debugsetting.txt");
        // The lines include the BMZ id, user id, RST and MAC set by registered().
        assertEquals("1\nB1\n3\n2\nMAC1\n\n", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void speechSaysTheMessageInGermanOnceTheEngineIsReady() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
        ReadtheMessageService service = Robolectric.buildService(ReadtheMessageService.class,
                new Intent().putExtra("MESSAGE", "+Alarm Küche")).create().startCommand(0, 1).get();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Cleared so the assertion sees only what is spoken after init.
        tts.clearLastSpokenText();

        // A leading "+" is spoken as "kommend" and the rest of the text follows.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("kommend Alarm Küche", tts.getLastSpokenText());
        assertEquals(Locale.GERMAN, tts.getCurrentLanguage());

        // A second start command reuses the ready engine, and "-" becomes "gehend".
        service.onStartCommand(new Intent().putExtra("MESSAGE", "-Alarm Küche"), 0, 2);
        assertEquals("gehend Alarm Küche", tts.getLastSpokenText());
    }
}
