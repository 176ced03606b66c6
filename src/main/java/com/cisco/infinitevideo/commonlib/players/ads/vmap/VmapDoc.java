/*
 * Parses a VMAP XML string into a list of ad breaks, each with a time offset, tracking URLs and an
 * ad source holding a VAST document. load parses on a background AsyncTask and sets loaded
 * afterwards, so callers check that flag before reading entryList. getVastDoc decides per break
 * whether a given second falls on it. An ad tag source is fetched over HTTP and parsed while the
 * breaks are built, on that same background thread, and postTracking sends tracking URLs from
 * background tasks, logging failures.
 */
package com.cisco.infinitevideo.commonlib.players.ads.vmap;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.cisco.infinitevideo.api.OmsException;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.utils.HttpClientUtils;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class VmapDoc {

    static class AdSource {
        enum AdSourceType {
            vast, tag, custom, none
        };
        
        String vastAdData;
        String adTagUri;
        String customAdData;
        Vast3Doc vast3;
        
        /**
         * Tries inline VASTAdData, then AdTagURI, then CustomAdData. An ad tag with templateType
         * vast3 is downloaded and parsed into vast3; another template, or no known child, throws.
         * Custom data is kept only as text and leaves vast3 null.
         */
        AdSource(Node item) throws XPathExpressionException, IOException, ParserConfigurationException, SAXException {
            XPath xPath =  XPathFactory.newInstance().newXPath();
            Node node = (Node)xPath.compile("VASTAdData").evaluate(item, XPathConstants.NODE);
            if (node != null) {
                vast3 = new Vast3Doc(node);
            } else {
                node = (Node)xPath.compile("AdTagURI").evaluate(item, XPathConstants.NODE);
                if (node != null) {
                    CharacterData cd = (CharacterData) node.getFirstChild();
                    adTagUri = cd.getData();
                    // A missing templateType attribute raises an exception here, which AdBreak's
                    // catch turns into an error report.
                    String templateType = node.getAttributes().getNamedItem("templateType").getNodeValue();
                    if (templateType.equals("vast3")) {
                        // Blocking network fetch; it runs on load's background thread because
                        // breaks are built there.
                        String content = HttpClientUtils.instance().getJsonUrlRaw(AppConsts.getServerUrl(adTagUri));
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder;
                        dBuilder = dbFactory.newDocumentBuilder();
                        Document xDoc = dBuilder.parse(new InputSource(new StringReader(content)));

                        vast3 = new Vast3Doc(xDoc);
                    } else 
                        throw new OmsException("unexpected");
                } else {
                    node = (Node)xPath.compile("CustomAdData").evaluate(item, XPathConstants.NODE);
                    if (node == null)
                        throw new OmsException("unexpected");
                    
                    CharacterData cd = (CharacterData) node.getFirstChild();
                    if (cd != null)
                        customAdData = cd.getData();
                }
            }
        }
        
        /**
         * Returns the first non-null of the three source strings, in the order getSourceType
         * checks them.
         */
        String getSourceUri() {
            return vastAdData != null? vastAdData : 
                (adTagUri != null? adTagUri : 
                    (customAdData != null? customAdData : null));
        }

        /**
         * none only when all three are null, as with a CustomAdData element that has no text.
         */
        AdSourceType getSourceType() {
            return vastAdData != null? AdSourceType.vast : 
                (adTagUri != null? AdSourceType.tag : 
                    (customAdData != null? AdSourceType.custom : AdSourceType.none));
        }
    }

    /**
     * One break. At most one of the three offset fields is set, and none when the timeOffset
     * attribute is missing.
     */
    static class AdBreak {

        static final String TRACKING_START = "breakStart";
        static final String TRACKING_ERROR = "error";
        static final String TRACKING_END = "breakEnd";
        
        String breakId;
        String breakType;
        int timeOffset = -1;
        String timeOffsetString = null;
        int timeOffsetPercentage = -1;
        HashMap<String, String> adTrackings = new HashMap<String, String>();

        AdSource adSource;

        AdBreak(Node item) throws ParseException, XPathExpressionException, OmsException { 
            Node value = item.getAttributes().getNamedItem("timeOffset");
            if (value != null) {
                String str = value.getNodeValue();
                // A colon means clock time, a percent sign a share of the content duration ("25%"
                // drops its last char and parses as 25), anything else a keyword such as start or
                // end.
                if (str.indexOf(":") != -1)
                    timeOffset = getEntryTime(str);
                else if (str.indexOf("%") != -1) {
                    timeOffsetPercentage = Integer.parseInt(str.substring(0, str.length()-1));
                }
                else
                    timeOffsetString = str;
            }

            XPath xPath =  XPathFactory.newInstance().newXPath();

            // A later Tracking element with the same event replaces an earlier one in the map.
            NodeList nodelist = (NodeList)xPath.compile("TrackingEvents/Tracking").evaluate(item, XPathConstants.NODESET);
            for(int i = 0; i < nodelist.getLength(); i++ ) {
                Node node = nodelist.item(i);
                String event = node.getAttributes().getNamedItem("event").getNodeValue();
                String trackUri = node.getTextContent();
                adTrackings.put(event, trackUri);
            }
            
            // Any failure building the source posts the break's error URL with code 900 filled in
            // and rethrows, which stops load's loop before the remaining breaks.
            try {
                Node source = (Node)xPath.compile("AdSource").evaluate(item, XPathConstants.NODE);
                adSource = new AdSource(source);
            } catch(Exception e) {
                String errorUri = adTrackings.get(TRACKING_ERROR);
                errorUri = errorUri.replace("[ERROR_CODE]", "900");
                errorUri = errorUri.replace("[ERROR_MESSAGE]", "Undefined error");
                VmapDoc.postTracking("(vmap)error", errorUri);
                Log.e(VmapDoc.class.getName(), "AdBreak()", e);
                throw new OmsException(e.getMessage());
            }
        }
 
        @SuppressLint("SimpleDateFormat")
        private int getEntryTime(String str) throws ParseException {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date date = sdf.parse(str);

            int seconds = date.getHours()*3600+date.getMinutes()*60+date.getSeconds();
            return seconds;
        }

        String getTrackingEvent(String event) {
            return adTrackings.get(event);
        }

        /**
         * A clock offset matches every second at or after it; start and end match seconds 0 and
         * duration; a percentage matches one second, e.g. 50% of 601 s gives 50*601/100 = 300.
         * Returns null otherwise, and also when the source produced no VAST doc.
         */
        Vast3Doc getVastDoc(int atSecond, int duration) {
            Vast3Doc doc = null;

            if (timeOffset != -1) {
                if (atSecond >= timeOffset)
                    doc = adSource.vast3;
            } else if (timeOffsetString != null) {
                if (atSecond == 0 && timeOffsetString.equals("start"))
                    doc = adSource.vast3;
                if (atSecond == duration && timeOffsetString.equals("end"))
                    doc = adSource.vast3;
            } else if (timeOffsetPercentage != -1) {
                int pos = timeOffsetPercentage*duration/100;
                if (atSecond == pos)
                    doc = adSource.vast3;
            }
            
            return doc;
        }

        /**
         * Posts this break's URL for the event, skipping absent or empty entries.
         */
        void trackEvent(String event) {
            String url = adTrackings.get(event);
            if (url == null || url.isEmpty())
                return;
            
            VmapDoc.postTracking("(vmap)"+event, url);
        }
     }
    
    /**
     * Set on the main thread by onPostExecute; entryList is filled on the background thread before
     * that.
     */
    boolean loaded = false;
    ArrayList<AdBreak> entryList = new ArrayList<AdBreak>();

    /**
     * Each /VMAP/AdBreak becomes an AdBreak appended in document order. An exception is logged and
     * ends the loop, keeping the breaks added so far; the task still returns true, so loaded
     * becomes true even after a failure.
     */
    void load(final String content) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... urls) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder;
                    dBuilder = dbFactory.newDocumentBuilder();
                    Document xDoc = dBuilder.parse(new InputSource(new StringReader(content)));

                    XPath xPath =  XPathFactory.newInstance().newXPath();
                    NodeList nodelist = (NodeList)xPath.compile("/VMAP/AdBreak").evaluate(xDoc, XPathConstants.NODESET);
                    
                    for(int i = 0; i < nodelist.getLength(); i++ ) {
                        AdBreak ab = new AdBreak(nodelist.item(i));
                        entryList.add(ab);
                    }
                } catch (Exception e) {
                    Log.e(VmapDoc.class.getName(), "load()", e);
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean rc) {
                loaded = rc;
            }
        }.execute();
    }

    /**
     * First element child, skipping text and comment nodes; null when there is none.
     */
    static Node getFirstChildNode(Node node) {
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
                return list.item(i);
        }
        return null;
    } 
    
    /**
     * Next element sibling, walking past non-element siblings; null when none follows.
     */
    static Node getNextSibling(Node node) {
        Node next;
        do {
            next = node.getNextSibling();
            if (next == null)
                return null;
            node = next;
        } while(next.getNodeType() != Node.ELEMENT_NODE);
        
        return next;
    }
    
    /**
     * Ignores null or empty URLs; otherwise requests the URL on a background task, logs any
     * failure, and logs the event in either case.
     */
    static void postTracking(final String event, final String url) {
        if (url == null || url.isEmpty())
            return;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    HttpClientUtils.instance().getJsonUrlRaw(AppConsts.getServerUrl(url));
                } catch (Exception e) {
                    Log.e(VmapDoc.class.getName(), "postTracking()", e);
                }
                Log.d(VmapDoc.class.getName(), String.format("vmap track %s, %s", event, url));
                return null;
            }
        }.execute();
    }
}
