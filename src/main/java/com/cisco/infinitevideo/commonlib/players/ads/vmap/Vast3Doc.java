/*
 * Turns a VAST 3 document held in a DOM node into plain objects: each VAST/Ad element becomes an
 * Ad with its InLine fields, each linear creative becomes a Creative holding tracking URLs by
 * event name, and each MediaFile element becomes a MediaFile. All parsing happens in the
 * constructors, top down, and XPath or DOM failures outside the creative loop propagate to the
 * caller. getOneCreative then chooses a playable creative by media type.
 */
package com.cisco.infinitevideo.commonlib.players.ads.vmap;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class Vast3Doc {

  private static final String TAG = Vast3Doc.class.getName();
  List<Ad> ads = new ArrayList<>();

  Vast3Doc(Node vast) throws XPathExpressionException {
    XPath xPath = XPathFactory.newInstance().newXPath();
    // The path is relative to the given node, so vast must be the document or a parent of the VAST
    // element; no matches leave ads empty.
    NodeList adNodes = (NodeList) xPath.compile("VAST/Ad").evaluate(vast, XPathConstants.NODESET);
    int length = adNodes.getLength();
    for (int i = 0; i < length; i++) {
      Ad ad = new Ad(adNodes.item(i));
      ads.add(ad);
    }
  }

  static class Ad {
    String id;
    String sequence;
    String adSystem;
    String adTitle;
    String impressionUrl;
    String errorUrl;
    List<Creative> creatives = new ArrayList<>();

    Ad(Node ad) throws XPathExpressionException {
      NamedNodeMap attributesAd = ad.getAttributes();
      // The id attribute and the AdSystem, AdTitle and Impression elements are required, since
      // their values are used without a null check; sequence and Error may be absent.
      id = attributesAd.getNamedItem("id").getNodeValue();
      Node sequence = attributesAd.getNamedItem("sequence");
      if (sequence != null) {
        this.sequence = sequence.getNodeValue();
      }
      XPath xPath = XPathFactory.newInstance().newXPath();
      Node node = (Node) xPath.compile("InLine/AdSystem").evaluate(ad, XPathConstants.NODE);
      adSystem = node.getTextContent();
      node = (Node) xPath.compile("InLine/AdTitle").evaluate(ad, XPathConstants.NODE);
      adTitle = node.getTextContent();
      node = (Node) xPath.compile("InLine/Impression").evaluate(ad, XPathConstants.NODE);
      impressionUrl = node.getTextContent();
      node = (Node) xPath.compile("InLine/Error").evaluate(ad, XPathConstants.NODE);
      if (node != null) {
        errorUrl = node.getTextContent();
      }
      // Only creative parsing is guarded: the first failure stops the loop, keeps the creatives
      // added so far and, when an Error URL exists, sends it with [ERRORCODE] replaced by 900
      // through VmapDoc.postTracking.
      try {
        NodeList creatives = (NodeList) xPath.compile("InLine/Creatives/Creative")
            .evaluate(ad, XPathConstants.NODESET);
        for (int i = 0; i < creatives.getLength(); i++) {
          node = creatives.item(i);
          // add creative with linear type, other types will be ignored
          node = VmapDoc.getFirstChildNode(node);
          // A creative is kept only when the node from VmapDoc.getFirstChildNode is named Linear;
          // the Creative element itself, not that child, is handed to Creative.
          if (node != null && node.getNodeName().equals("Linear")) {
            Creative creative = new Creative(creatives.item(i));
            this.creatives.add(creative);
          }
        }
      } catch (Exception e) {
        Log.e(TAG, "<<create>> Exception:" + e, e);
        if (this.errorUrl != null) {
          String url = this.errorUrl.replace("[ERRORCODE]", "900");
          VmapDoc.postTracking("(vast)error", url);
        }
      }
    }

    /**
     * Returns the first creative having a media file whose type contains mp4 or m3u8, checking
     * both for each creative before moving on, or null when none qualifies.
     */
    Creative getOneCreative() {
      for (Creative one : creatives) {
        if (one.getMediaFile("mp4") != null || one.getMediaFile("m3u8") != null) {
          return one;
        }
      }
      return null;
    }
  }

  static class Creative {
    /**
     * Event names used as keys in trackings, matching the event attribute of Tracking elements.
     */
    static final String TRACKING_CREATE_VIEW = "creativeView";
    static final String TRACKING_START     = "start";
    static final String TRACKING_FIRST_QUARTTILE = "firstQuartile";
    static final String TRACKING_MID_POINT = "midpoint";
    static final String TRACKING_THIRD_QUARTILE = "thirdQuartile";
    static final String TRACKING_COMPLETE  = "complete";
    static final String TRACKING_MUTE      = "mute";
    static final String TRACKING_UNMUTE    = "unmute";
    static final String TRACKING_PAUSE     = "pause";
    static final String TRACKING_RESUME    = "resume";
    static final String TRACKING_REWIND    = "rewind";
    static final String TRACKING_SKIP      = "skip";
    static final String TRACKING_PROGRESS  = "progress";
    static final String TRACKING_FULLSCREEN = "fullscreen";
    static final String TRACKING_EXIT_FULLSCREEN = "exitFullscreen";
    static final String TRACKING_EXPAND        = "expand";
    static final String TRACKING_COLLAPSE      = "collapse";
    static final String TRACKING_ACCEPT_LINEAR = "acceptInvitationLinear";
    static final String TRACKING_CLOSE_LINEAR  = "closeLinear";

    /**
     * These keys come from VideoClicks child element names rather than event attributes.
     */
    static final String TRACKING_CLICK = "ClickTracking";
    static final String TRACKING_CLICK_THROUGH = "ClickThrough";

    String sequence;
    int skipoffset = -1; // skip offset in seconds, -1 if absent
    int duration;
    HashMap<String, String> trackings = new HashMap<>();
    List<MediaFile> mediaFiles = new ArrayList<>();

    Creative(Node linear) throws XPathExpressionException, DOMException, ParseException {
      NamedNodeMap linearAttributes = linear.getAttributes();
      Node sequence = linearAttributes.getNamedItem("sequence");
      if (sequence != null) {
        this.sequence = sequence.getNodeValue();
      }
      XPath xPath = XPathFactory.newInstance().newXPath();
      Node node = VmapDoc.getFirstChildNode(linear);
      // node is the child from getFirstChildNode, the Linear element the Ad constructor checked;
      // skipoffset, Duration, tracking, clicks and media are all read from it, and Duration and
      // VideoClicks must be present.
      linearAttributes = node.getAttributes();
      Node skipoffset = linearAttributes.getNamedItem("skipoffset");
      if (skipoffset != null) {
        // Only the HH:mm:ss form is read; a value that does not parse throws ParseException, which
        // reaches the Ad constructor's catch.
        this.skipoffset = getEntryTime(skipoffset.getNodeValue());
      }
      Node durationNode = (Node) xPath.compile("Duration").evaluate(node, XPathConstants.NODE);
      duration = getEntryTime(durationNode.getTextContent());

      NodeList trackingNodes = (NodeList) xPath.compile("TrackingEvents/Tracking")
          .evaluate(node, XPathConstants.NODESET);
      for (int j = 0; j < trackingNodes.getLength(); j++) {
        Node trackingUrl = trackingNodes.item(j);
        String event = trackingUrl.getAttributes().getNamedItem("event").getNodeValue();
        String uri = trackingUrl.getTextContent();
        // A repeated event keeps only its last URL.
        trackings.put(event, uri);
      }
      Node videoClicks = (Node) xPath.compile("VideoClicks").evaluate(node, XPathConstants.NODE);
      NodeList items = videoClicks.getChildNodes();
      for (int j = 0; j < items.getLength(); j++) {
        Node item = items.item(j);
        if (item.getNodeType() == Node.ELEMENT_NODE) {
          trackings.put(item.getNodeName(), item.getTextContent());
        }
      }
      NodeList mediaNodes = (NodeList) xPath.compile("MediaFiles/MediaFile")
          .evaluate(node, XPathConstants.NODESET);
      for (int j = 0; j < mediaNodes.getLength(); j++) {
        MediaFile mediaFile = new MediaFile(mediaNodes.item(j));
        mediaFiles.add(mediaFile);
      }
    }

    @SuppressLint("SimpleDateFormat")
    private int getEntryTime(String dateStr) throws ParseException {
      // E.g. 00:01:30 gives 90 seconds; DateFormat.parse may stop before the end of the text, so a
      // trailing fraction such as .500 is ignored.
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
      Date d = simpleDateFormat.parse(dateStr);
      return d.getHours()*3600 + d.getMinutes()*60 + d.getSeconds();
    }

    // get url or null
    String getTrackingEvent(String key) {
      return trackings.get(key);
    }

    String getMediaFile(String type) {
      for (MediaFile mediaFile : mediaFiles) {
        // Matching is by substring of the MIME type, so video/mp4 matches mp4; the first match in
        // document order wins.
        if (mediaFile.type.contains(type)) {
          return mediaFile.url;
        }
      }
      return null;
    }
  }

  static class MediaFile {
    String delivery;
    String type;
    int width;
    int height;
    String url;

    MediaFile(Node node) {
      NamedNodeMap attributes = node.getAttributes();
      // delivery, type, width and height are all required, and width and height must be integers
      // or parseInt throws NumberFormatException.
      delivery = attributes.getNamedItem("delivery").getNodeValue();
      type = attributes.getNamedItem("type").getNodeValue();
      width = Integer.parseInt(attributes.getNamedItem("width").getNodeValue());
      height = Integer.parseInt(attributes.getNamedItem("height").getNodeValue());
      url = node.getTextContent();
    }
  }
}
