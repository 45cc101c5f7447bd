/*
 * Shows help pages in a WebView. The folder in the help URL is chosen from the first character of
 * the app's version name. Each time the view is created, it calls debugSaveLoad.save and clears
 * the WebView cache. Links with the https scheme stay inside the WebView; all other links are
 * handed to an external app. The refresh methods do nothing, and the tab name is null.
 */
package at.rendatia.procondroid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

public class WebHelp extends Fragment implements refreshInterface {

    private WebView webhObj = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webhelp,   container, false);
        setHasOptionsMenu(true);
        Context ctx = getContext();
        String versionName;
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // With this fallback, the major part below becomes "E".
            versionName = "Error";
        }

         debugSaveLoad save = new debugSaveLoad(ctx);
         save.save();

        webhObj = view.findViewById(R.id.webview);
        webhObj.setWebViewClient(new WebHelpBrowser());
        webhObj.getSettings().setLoadsImagesAutomatically(true);
        webhObj.getSettings().setJavaScriptEnabled(true);
        // Passing true also clears the disk cache, so the help pages are fetched again on every
        // creation.
        webhObj.clearCache(true);

        webhObj.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Only the first character is taken, so "2.5.1" gives "2" and "12.0" gives "1". An empty
        // version name makes substring throw.
        String major = versionName.substring(0,1);

        webhObj.loadUrl("https://www.app-help.example/app/a" + major + "/" + "index.html");

        return view;
    }

    /**
     * Returns true in every case, so the WebView never loads a URL on its own. Any scheme other
     * than https, including http, goes to an external app, and a missing handler is only logged.
     */
    private class WebHelpBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // open https urls inside this WebView, hand other links to an external app
            Uri uri = Uri.parse(url);
            if ("https".equalsIgnoreCase(uri.getScheme())) {
                view.loadUrl(url);
                return true;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.sharedata).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

            return super.onOptionsItemSelected(item);
    }
    @Override
    public void refresh() {

    }

    @Override
    public void refresh(String BMZID) {

    }

    @Override
    public String getTabName() {
        // This fragment provides no tab name.
        return null;
    }
}
