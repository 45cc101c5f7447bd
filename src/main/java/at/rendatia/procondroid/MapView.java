/*
 * Fragment tab that shows a satellite map for one BMZID. It places a marker at the centroid of the
 * stored geo points and draws a filled polygon through those points. onCreateView reads the
 * arguments and, when the BMZID is non-empty and has geo data, builds the polygon and centre from
 * BMZLocation. It then requests the map asynchronously, and onMapReady draws from those fields.
 * refresh only stores a new BMZID and does not redraw the map.
 */
package at.rendatia.procondroid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.Vector;

public class MapView extends Fragment implements refreshInterface, OnMapReadyCallback {

    private Context ctx;

    private String TabName = "";
    private String BMZID = "";
    private int TabId;

    private com.google.android.gms.maps.MapView MapK;
    private LatLng LocationtoBe;

    private BMZLocation GeoFence;
    private PolygonOptions thePolygon;

    public MapView() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = context;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.content_map, container, false);


        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        TabName = bundle.getString("Data");

        TabId = bundle.getInt("TabID", 0);
        BMZID = bundle.getString("BMZID");
        // With an empty BMZID or no geo data, LocationtoBe and thePolygon stay null, and the map
        // shows no marker or outline.
        if(!BMZID.isEmpty()){
            GeoFence = new BMZLocation(ctx,BMZID,-1);
            if (GeoFence.HasGeoData()){
                Vector<PointF> hulledPoint = GeoFence.getLocPosArray();
                thePolygon = new PolygonOptions();
                // Colours are ARGB ints: a mostly transparent blue fill and an opaque blue outline
                // 3 pixels wide.
                thePolygon.fillColor(0x330000FF);
                thePolygon.strokeWidth(3);
                thePolygon.strokeColor(0xFF0000FF);
                PointF cpoint = GeoFence.calculateCentroid();
                // The point's x is used as latitude and y as longitude, the same order used for
                // each polygon vertex below.
                LocationtoBe = new LatLng(cpoint.x,(cpoint.y));
                for (int i = 0; i < hulledPoint.size(); i++){
                    PointF currentPoint = hulledPoint.get(i);
                    LatLng addlatlon = new LatLng(currentPoint.x, currentPoint.y);
                    thePolygon.add(addlatlon);
                }
            }
        }
        ((SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        refresh();
        return rootView;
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override // From OnMapReadyCallback.
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        // If neither fine nor coarse location permission is granted, the method returns here. The
        // map type is already set, but neither the marker nor the polygon is drawn.
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Clearing first removes shapes left by an earlier callback before the marker and polygon
        // are added again.
        googleMap.clear();
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        //Position des Melders soll angezeigt werden
        if (LocationtoBe != null){
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(LocationtoBe);
            markerOptions.title(LocationtoBe.latitude + " : " + LocationtoBe.longitude);
            googleMap.addMarker(markerOptions);
            //Fokus auf Melderposition setzen und Zoomstufe definieren
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LocationtoBe, 15));
        }
        // Zoom level 15 is animated even when no marker was placed, keeping the camera where it
        // was.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        if (thePolygon != null) {
            googleMap.addPolygon(thePolygon);
        }
    }

    @Override    public void refresh(String BMZID){
        this.BMZID = BMZID;
        this.refresh();
    }

    /**
     * Left empty: the map content is built only once from the arguments, so a BMZID stored by
     * refresh(String) does not change what is shown.
     */
    @Override    public void refresh(){
    }

    @Override
    public String getTabName() {
        return TabName;
    }
}
