/*
 * Holds a site boundary polygon read from the app-private file <LocName>.kml and tests positions
 * against it. Both constructors load the file immediately. If a checksum other than -1 is given,
 * the file is parsed only when its XorChecksum matches; otherwise the object has no points and
 * HasGeoData is false. The containment tests and calculateCentroid all read the same vertex list.
 */
package at.rendatia.procondroid;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BMZLocation {
    private File kmlFile;

    /**
     * Vertices in file order, narrowed to float, with x as latitude and y as longitude.
     * getLocPosArray returns this same vector.
     */
    private Vector<PointF> LocPos=new Vector<>();
    private String LocName="";
    private boolean hasGeoData = false;
    /**
     * -1 disables the integrity check. Any other value must equal XorChecksum of the file, or the
     * file is not loaded.
     */
    private int checksum;

    private Context ctx;

    BMZLocation(Context c,String LocationName){
        this.LocName=LocationName;
        this.ctx=c;
        checksum = -1;
        this.hasGeoData = loadKML();
    }

    BMZLocation(Context c,String LocationName,int checksum){
        this.LocName=LocationName;
        this.ctx=c;
        this.checksum = checksum;
        this.hasGeoData = loadKML();
    }

    /**
     * Recomputed from the file on every call. Returns 0 when nothing was loaded, which is also the
     * value an empty or unreadable file gives.
     */
    public int getChecksum(){
        if (hasGeoData) {
            kmlFile = this.ctx.getFileStreamPath(LocName + ".kml");
            return XorChecksum(kmlFile);
        }
        else{
            return 0;
        }
    }

    private boolean loadKML() {
        try {
            kmlFile = this.ctx.getFileStreamPath(LocName + ".kml");
            // A missing file passes this test when checksum is -1 or 0, because XorChecksum gives
            // 0 for it. The exists check then rejects it.
            if (checksum == -1 | checksum == XorChecksum(kmlFile)) {
                if (kmlFile.exists()) {

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();

                    Document doc = db.parse(kmlFile);
                    doc.getDocumentElement().normalize();

                    // Each LinearRing adds the points of its first coordinates element. KML writes
                    // each point as longitude,latitude[,altitude], with points separated by
                    // spaces, so temp[1] becomes the latitude and temp[0] the longitude.
                    NodeList gpsCoords = doc.getElementsByTagName("LinearRing");
                    if (gpsCoords.getLength() > 0) {

                        for (int ii = 0; ii < gpsCoords.getLength(); ii++) {

                            Node node = gpsCoords.item(ii);
                            System.out.println(node.getNodeName());
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element eElement = (Element) node;

                                if (this.TagExists("coordinates", eElement)) {
                                    System.out.println(this.getTagValue("coordinates", eElement).trim());
                                    String[] LongLat = this.getTagValue("coordinates", eElement).trim().split(" ");
                                    for (int jj = 0; jj < LongLat.length; jj++) {
                                        String[] temp = LongLat[jj].split(",");
                                        this.add(Double.parseDouble(temp[1].trim()), Double.parseDouble(temp[0].trim()));
                                    }
                                }
                            }
                        }
                    } else {
                        // Without any LinearRing, the whole file is treated as a bare coordinate
                        // list: the coordinates tags are stripped and the text is split on spaces.
                        BufferedReader br = null;
                        StringBuilder sb = new StringBuilder();
                        String line;
                        try {
                            br = new BufferedReader(new FileReader(kmlFile));
                            while ((line = br.readLine()) != null)
                                sb.append(line).append('\n');

                            String[] LongLat = sb.toString().trim().replace("<coordinates>", "").replace("</coordinates>", "").trim().split(" ");
                            for (int ii = 0; ii < LongLat.length; ii++) {
                                String[] temp = LongLat[ii].split(",");
                                this.add(Double.parseDouble(temp[1].trim()), Double.parseDouble(temp[0].trim()));
                            }


                        } catch (IOException e) {
                            System.out.println(e.getMessage());
                        } finally {
                            if (br != null) {
                                br.close();
                            }
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            // Any parse or number error reports false. Points added before the error stay in
            // LocPos.
            e.printStackTrace();
            return false;
        }
    }

    private boolean TagExists(String tag, Element element) {
        NodeList y;
        y = element.getElementsByTagName(tag);
        Node text = y.item(0);
        if (text != null) {
            return true;
        }
        return false;
    }
    private String getTagValue(String tag, Element element) {
        NodeList y;
        y = element.getElementsByTagName(tag);
        Node text = y.item(0);
        Node child = text.getChildNodes().item(0);

        if (child.getNodeValue() == null) {
            return "";
        } else {
            return child.getNodeValue();
        }
    }

    public void add(double LAT,double LNG){
        LocPos.add(new PointF((float)LAT,(float)LNG));
    }

    public Vector<PointF> getLocPosArray(){
        return this.LocPos;
    }

    public int Size(){
        return this.LocPos.size();
    }

    public boolean InsideLocation(Location currentLoc) {
        // Point-in-polygon test (ray casting) against the stored polygon
        int sides = this.LocPos.size();
        int j = sides - 1;
        boolean pointStatus = false;

        // For each edge j→i whose longitude span contains the point's longitude, the edge's
        // latitude at that longitude is interpolated. Each such edge with a greater latitude than
        // the point toggles the result, so an odd count means inside. With no vertices the result
        // is false.
        for (int i = 0; i < sides; i++) {
            if (this.LocPos.get(i).y > currentLoc.getLongitude() != this.LocPos.get(j).y > currentLoc.getLongitude()) {
                if (currentLoc.getLatitude() < (this.LocPos.get(j).x - this.LocPos.get(i).x) * (currentLoc.getLongitude() - this.LocPos.get(i).y) / (this.LocPos.get(j).y - this.LocPos.get(i).y) + this.LocPos.get(i).x) {
                    pointStatus = !pointStatus;
                }
            }
            j = i;
        }
        return pointStatus;
    }

    /**
     * Returns the plain average of the vertices, not the area centroid. A ring whose last
     * coordinate repeats the first, as KML rings do, counts that vertex twice. An empty list gives
     * NaN for both values.
     */
    public PointF calculateCentroid() {
        double latSum = 0, lonSum = 0;

        for (int ii = 0; ii < this.LocPos.size(); ii++) {
            latSum += this.LocPos.get(ii).x;
            lonSum += this.LocPos.get(ii).y;
        }

        double averageLat = latSum / this.LocPos.size();
        double averageLon = lonSum / this.LocPos.size();

        return new PointF((float)averageLat,(float)averageLon);
    }

    /**
     * Works only when accDiam is at most 10, used as the radius in metres. It tests 360 points at
     * 1-degree steps on that circle and returns true at the first point inside. Larger values
     * always return false, and the centre itself is never tested.
     */
    public boolean InsideLocation_acc(Location currentLoc, double accDiam) {
        // Checks points on a circle of radius accDiam (metres) around the position
        double r = accDiam;
        if (accDiam<=10) {
            for (int theta = 0; theta < 360; theta++) {
                // Metres become degrees at 111000 m per degree on both axes, with no latitude
                // scaling for longitude. For example, r = 10 gives an offset of about 0.00009
                // degrees.
                double gpsPointLon = (r / 111000f) * Math.cos(Math.toRadians(theta)) + currentLoc.getLongitude();
                double gpsPointLat = (r / 111000f) * Math.sin(Math.toRadians(theta)) + currentLoc.getLatitude();
                Location currentLocCalc = new Location("Perimeter");

                currentLocCalc.setLatitude(gpsPointLat);
                currentLocCalc.setLongitude(gpsPointLon);

                if (this.InsideLocation(currentLocCalc)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getLocName(){
        return this.LocName;
    }
    public void setLocName(String newName){
        this.LocName=newName;
    }

    public boolean HasGeoData(){
        return this.hasGeoData;
    }

    /**
     * Lines are trimmed and joined without separators, so indentation and line breaks do not
     * change the result. The XOR of all bytes is a signed byte, returned as an int from -128 to
     * 127; for example, the text AB gives 0x41 ^ 0x42 = 3. A missing or unreadable file gives 0.
     */
    private int XorChecksum(File file){
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new FileReader(file));
            while ((line = br.readLine()) != null)
                sb.append(line.trim());
            br.close();
        } catch (IOException ignored) {
        }
        byte[] bb = sb.toString().getBytes();
        byte result=0;
        for (int j=0; j < bb.length; j++) {
            result = (byte)(result ^ bb[j]);
        }
        return result;
    }

}
