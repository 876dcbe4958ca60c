/*
 * Holds one board layout (scale, logical size, speed, level spacing, holes, player starts and
 * optional exits). It is filled either from an XML file through DOM, by loadFromFile, or from a
 * compiled Android XML resource through a pull parser, by loadFromResource. Player data lives in
 * five parallel arrays indexed by player slot, all sized from the players count. loadFromResource
 * walks the document once and hands each known start tag to a parse helper, which reads that
 * section's children by advancing the same parser. The resource path falls back to fixed defaults
 * where attributes are missing.
 */
package com.tortatec.game;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import app.util.KeyframeUtils;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

public class BoardConfig {
    public String description;
    /**
     * Each Barrier takes its bounds from left/right/top/bottom, threshold from level and direction
     * from descendEdge. LightCycle.handleHit compares threshold with its trail level and kills on
     * direction 4.
     */
    public Barrier[] holes;
    public int logicalHeight;
    public int logicalWidth;
    public float scaleFactor;
    public int[] startDirections;
    public short[] startLevels;
    public int[] startPosXs;
    public int[] startPosYs;
    /**
     * After loadFromResource this is null when there is no exits element; loadFromFile leaves any
     * earlier value in that case.
     */
    public TouchZone[] exits;
    /**
     * countActivePlayers counts the entries equal to 1 or 2.
     */
    public int[] playerTypes;
    public int gameSpeed;
    public int boardLevelDistance;
    public float cameraFactor = 1.0f;

    /**
     * Throws NullPointerException when boardInfo, holes or players is absent, or when scaleFactor,
     * description or a count attribute is missing, because item(0) or getNamedItem then yields
     * null.
     */
    public void loadFromFile(String filename) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // reject DOCTYPE declarations so that no external entities get resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the platform parser does not support this feature
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        File file = new File(filename);
        Document doc = builder.parse(file);
        Node n = doc.getElementsByTagName("boardInfo").item(0);
        NamedNodeMap attrs = n.getAttributes();
        this.scaleFactor = Float.parseFloat(attrs.getNamedItem("scaleFactor").getNodeValue());
        this.logicalWidth = KeyframeUtils.getIntAttribute(attrs, "logicalW");
        this.logicalHeight = KeyframeUtils.getIntAttribute(attrs, "logicalH");
        this.gameSpeed = KeyframeUtils.getIntAttribute(attrs, "gameSpeed");
        this.boardLevelDistance = KeyframeUtils.getIntAttribute(attrs, "boardLevelDistance");
        this.description = attrs.getNamedItem("description").getNodeValue();
        Node holesNode = doc.getElementsByTagName("holes").item(0);
        // count sizes the array, not the number of hole elements: extra hole elements are ignored,
        // and too few make item(i) return null so the loop throws.
        int holesCount = Integer.parseInt(holesNode.getAttributes().getNamedItem("count").getNodeValue());
        // Only the hole elements are taken, so the whitespace of an indented file is skipped.
        NodeList holesNodes = doc.getElementsByTagName("hole");
        this.holes = new Barrier[holesCount];
        for (int i = 0; i < holesCount; i++) {
            attrs = holesNodes.item(i).getAttributes();
            this.holes[i] = new Barrier();
            this.holes[i].minX = KeyframeUtils.getIntAttribute(attrs, "left");
            this.holes[i].maxX = KeyframeUtils.getIntAttribute(attrs, "right");
            this.holes[i].minY = KeyframeUtils.getIntAttribute(attrs, "top");
            this.holes[i].maxY = KeyframeUtils.getIntAttribute(attrs, "bottom");
            this.holes[i].threshold = (short) KeyframeUtils.getIntAttribute(attrs, "level");
            this.holes[i].direction = KeyframeUtils.getIntAttribute(attrs, "descendEdge");
        }
        Node playersNode = doc.getElementsByTagName("players").item(0);
        int playersCount = Integer.parseInt(playersNode.getAttributes().getNamedItem("count").getNodeValue());
        // getElementsByTagName searches the whole document in order, so player elements match
        // wherever they sit, not only under players.
        NodeList playersNodes = doc.getElementsByTagName("player");
        this.startDirections = new int[playersCount];
        this.startLevels = new short[playersCount];
        this.startPosXs = new int[playersCount];
        this.startPosYs = new int[playersCount];
        this.playerTypes = new int[playersCount];
        for (int i2 = 0; i2 < playersCount; i2++) {
            attrs = playersNodes.item(i2).getAttributes();
            this.startDirections[i2] = KeyframeUtils.getIntAttribute(attrs, "startDirection");
            this.startLevels[i2] = (short) KeyframeUtils.getIntAttribute(attrs, "startLevel");
            this.startPosXs[i2] = KeyframeUtils.getIntAttribute(attrs, "startPosX");
            this.startPosYs[i2] = KeyframeUtils.getIntAttribute(attrs, "startPosY");
            this.playerTypes[i2] = KeyframeUtils.getIntAttribute(attrs, "playerType");
        }
        NodeList exitsList = doc.getElementsByTagName("exits");
        // Exits are optional: without an exits element the method returns here.
        if (exitsList.getLength() == 0) {
            return;
        }
        Node exitsNode = exitsList.item(0);
        int exitsCount = Integer.parseInt(exitsNode.getAttributes().getNamedItem("count").getNodeValue());
        NodeList exitsNodes = doc.getElementsByTagName("boardExit");
        this.exits = new TouchZone[exitsCount];
        for (int i3 = 0; i3 < exitsCount; i3++) {
            attrs = exitsNodes.item(i3).getAttributes();
            // scaleFactor is already parsed at this point, and each TouchZone receives it together
            // with the constant 4.
            this.exits[i3] = new TouchZone(KeyframeUtils.getIntAttribute(attrs, "posx"), KeyframeUtils.getIntAttribute(attrs, "posy"), KeyframeUtils.getIntAttribute(attrs, "level"), this.scaleFactor, 4);
        }
    }

    /**
     * Expects the parser on the exits start tag. It reads count, then advances the shared parser
     * and turns each boardExit start tag into a TouchZone, using 0 for missing attributes.
     */
    private void parseExits(XmlResourceParser parser) {
        int count = parser.getAttributeIntValue(null, "count", 0);
        this.exits = new TouchZone[count];
        int c = 0;
        // Starting at END_TAG skips the current start tag and moves to its first child.
        int eventType = XmlPullParser.END_TAG;
        while (eventType != XmlPullParser.END_DOCUMENT && c < count) {
            try {
                // Text events also reach getName, which returns null for them, so they fall
                // through to next().
                if (eventType != XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    if (tag != null && tag.equals("boardExit")) {
                        this.exits[c] = new TouchZone(parser.getAttributeIntValue(null, "posx", 0), parser.getAttributeIntValue(null, "posy", 0), parser.getAttributeIntValue(null, "level", 0), this.scaleFactor, 4);
                        c++;
                        // Returns after count children. If count exceeds the children, the scan
                        // consumes the rest of the document and later sections are never seen.
                        // With count 0 nothing is scanned.
                        if (c == count) {
                            return;
                        }
                    }
                }
                eventType = parser.next();
            } catch (Exception e) {
                Log.e("TRON", "Error parsing Exits node.");
                return;
            }
        }
    }

    /**
     * Reads only attributes of the current boardInfo tag, with defaults when absent: scaleFactor
     * 0.25, logicalW and logicalH 2000, gameSpeed 14, boardLevelDistance 22. description becomes
     * null if missing.
     */
    private void parseBoardInfo(XmlResourceParser parser) {
        this.scaleFactor = parser.getAttributeFloatValue(null, "scaleFactor", 0.25f);
        this.logicalWidth = parser.getAttributeIntValue(null, "logicalW", 2000);
        this.logicalHeight = parser.getAttributeIntValue(null, "logicalH", 2000);
        this.gameSpeed = parser.getAttributeIntValue(null, "gameSpeed", 14);
        this.boardLevelDistance = parser.getAttributeIntValue(null, "boardLevelDistance", 22);
        this.description = parser.getAttributeValue(null, "description");
    }

    /**
     * Uses the same scan as parseExits: hole tags fill Barrier slots in order, and the method
     * returns right after the count-th one, leaving the parser on that tag.
     */
    private void parseHoles(XmlResourceParser parser) {
        int count = parser.getAttributeIntValue(null, "count", 0);
        this.holes = new Barrier[count];
        int c = 0;
        int eventType = XmlPullParser.END_TAG;
        while (eventType != XmlPullParser.END_DOCUMENT && c < count) {
            try {
                if (eventType != XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    if (tag != null && tag.equals("hole")) {
                        this.holes[c] = new Barrier();
                        this.holes[c].minX = parser.getAttributeIntValue(null, "left", 0);
                        this.holes[c].maxX = parser.getAttributeIntValue(null, "right", 0);
                        this.holes[c].minY = parser.getAttributeIntValue(null, "top", 0);
                        this.holes[c].maxY = parser.getAttributeIntValue(null, "bottom", 0);
                        this.holes[c].threshold = (short) parser.getAttributeIntValue(null, "level", 0);
                        this.holes[c].direction = parser.getAttributeIntValue(null, "descendEdge", 0);
                        c++;
                        if (c == count) {
                            return;
                        }
                    }
                }
                eventType = parser.next();
            } catch (Exception e) {
                Log.e("TRON", "Error parsing Holes node.");
                return;
            }
        }
    }

    /**
     * All five arrays are sized from count before scanning, so slots never reached keep 0.
     * Example: count 3 with two player tags gives playerTypes {t0, t1, 0}.
     */
    private void parsePlayers(XmlResourceParser parser) {
        int count = parser.getAttributeIntValue(null, "count", 0);
        this.startDirections = new int[count];
        this.startLevels = new short[count];
        this.startPosXs = new int[count];
        this.startPosYs = new int[count];
        this.playerTypes = new int[count];
        int c = 0;
        int eventType = XmlPullParser.END_TAG;
        while (eventType != XmlPullParser.END_DOCUMENT && c < count) {
            try {
                if (eventType != XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    if (tag != null && tag.equals("player")) {
                        this.startDirections[c] = parser.getAttributeIntValue(null, "startDirection", 0);
                        this.startLevels[c] = (short) parser.getAttributeIntValue(null, "startLevel", 0);
                        this.startPosXs[c] = parser.getAttributeIntValue(null, "startPosX", 0);
                        this.startPosYs[c] = parser.getAttributeIntValue(null, "startPosY", 0);
                        this.playerTypes[c] = parser.getAttributeIntValue(null, "playerType", 0);
                        c++;
                        if (c == count) {
                            return;
                        }
                    }
                }
                eventType = parser.next();
            } catch (Exception e) {
                Log.e("TRON", "Error parsing Holes node.");
                return;
            }
        }
    }

    /**
     * Example: playerTypes {1, 0, 2, 3} gives 2. Throws NullPointerException when no players
     * section was loaded, since playerTypes is then null.
     */
    public int countActivePlayers() {
        int count = 0;
        for (int i = 0; i < this.playerTypes.length; i++) {
            if (this.playerTypes[i] == 1 || this.playerTypes[i] == 2) {
                count++;
            }
        }
        return count;
    }

    public void loadFromResource(Context context, int resourceId) {
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        // Cleared so that a resource without holes or exits does not keep those from an earlier
        // load; the boardInfo fields and player arrays are not cleared.
        this.holes = null;
        this.exits = null;
        try {
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                String tag;
                // Skips END_TAG events and nameless events such as text; the assignment inside the
                // condition captures tag for the checks below.
                if (!(type == XmlPullParser.END_TAG || (tag = parser.getName()) == null)) {
                    if (tag.equals("boardInfo")) {
                        parseBoardInfo(parser);
                    }
                    // tag is fixed before any helper runs, so even though a helper moves the
                    // parser, at most one of these checks matches.
                    if (tag.equals("holes")) {
                        parseHoles(parser);
                    }
                    if (tag.equals("players")) {
                        parsePlayers(parser);
                    }
                    if (tag.equals("exits")) {
                        parseExits(parser);
                    }
                }
                // Helpers return with the parser on the last child they read, so this step
                // continues right after it.
                type = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached in every case, because exceptions are caught above.
        parser.close();
    }
}
