/*
 * Collects the links of one parsed page. The constructor stores a URL and a dom4j Document, then
 * initializeChildren scans every a element, normalizes its href and records which elements point
 * to each link. getAllChildren exposes the collected link strings as the table's key set.
 * Replacing doc through setDoc does not rebuild the table, and calling initializeChildren again
 * adds to the existing entries rather than replacing them.
 */
package edu.calvevio.calo.mapping.gui.browser;

import edu.calvevio.calo.mapping.gui.browser.extraction.TrinityUtil;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;

public class Navigation {
    Document doc;
    String url;
    /**
     * Maps each normalized link string to an ArrayList of the dom4j unique paths of the a elements
     * that carry it.
     */
    Hashtable children = new Hashtable();

    public Navigation(String inURL, Document inDoc) {
        url = inURL;
        doc = inDoc;
        children = new Hashtable();
        initializeChildren();
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setDoc(Document doc) {
        this.doc = doc;
    }
    
    public Document getDoc() {
        return doc;
    }
    
    public void initializeChildren() {
        System.out.println("finding all the link in the page");
        // The //a query finds anchor elements at any depth in the document.
        Collection results = doc.selectNodes("//a");
        Object[] allurl = results.toArray();
        for (int i=0; i<allurl.length; i++) {
            Element ele = (Element)allurl[i];
            String url = "";
            try {
                // An a element without href makes attribute return null, so getText throws and the
                // empty catch skips that element.
                url = ele.attribute("href").getText();
                // Links ending in .jpg are dropped entirely; the check is case-sensitive and runs
                // before any redirect decoding.
                if (!url.endsWith(".jpg")) {
                    if (url.startsWith(TrinityUtil.newRedirect)) {
                        // Keeps only the decoded text after "oldurl=", e.g. a redirect ending
                        // "oldurl=a.html%3Fb%3D1" gives "a.html?b=1".
                        url = URLDecoder.decode(url.substring(url.indexOf("oldurl=") + 7), StandardCharsets.UTF_8);
                    }
                    url = url.replaceAll("&amp;", "&");
                    url = url.replaceAll("&amp;amp;", "&");
                    // Example: "a b.html?x=1&amp;y=2" is stored as "a%20b.html?x=1&y=2".
                    url = url.replaceAll(" ", "%20");
                    String uniquePath = ele.getUniquePath();
                    // Anchors that share one href share one entry; indexOf keeps each path only
                    // once, and put stores the list when it was just created.
                    ArrayList pathList = (ArrayList)children.get(url);
                    if (pathList == null)
                        pathList = new ArrayList();
                    if (pathList.indexOf(uniquePath) == -1)
                        pathList.add(uniquePath);
                    children.put(url, pathList);
                }
            } catch (Exception e) {
            }
        }
    }
    
    public Set getAllChildren() {
        return children.keySet();
    }
}
