package at.rendatia.procondroid;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

/**
 * The README's start: Android's part under Robolectric (permissions granted, MainActivity through
 * onCreate, onStart and onResume), then prints what the screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        MainActivity activity = AppTest.startMain();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView badge = (TextView) item.getActionView();
            System.out.println("Drawer: " + item.getTitle() + (badge != null && badge.length() > 0 ? " (" + badge.getText() + ")" : ""));
        }
        System.out.println("Screen: " + activity.getSupportFragmentManager().findFragmentByTag("ActiveFragment").getClass().getSimpleName());
    }
}
