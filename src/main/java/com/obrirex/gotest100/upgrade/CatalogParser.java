/*
 * Scans an XML catalog for the first item element whose pkg_name attribute equals the given
 * package name and keeps that item's version code and package uri for the getters. Parsing stops
 * as soon as a matching item is found, and any parse error makes parse return false.
 */
package com.obrirex.gotest100.upgrade;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CatalogParser {
  private static final String TAG_ITEM = "item";
  private static final String ATTR_PKG_NAME = "pkg_name";
  private static final String ATTR_VER_CODE = "ver_code";
  private static final String ATTR_APK_URI = "apk_uri";
  
  /**
   * Kept across parse calls; an item without an attribute, or with a non-numeric ver_code, leaves
   * the earlier value, which starts as 0 and null.
   */
  private int mVerCode = 0;
  private String mApkUri = null;
  
  public boolean parse(InputStream is, String pkgName) {
    boolean result = false;
    
    if (is == null || pkgName == null) {
      return result;
    }
    
    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      
      XmlPullParser xpp = factory.newPullParser();
      // A null encoding lets the parser detect the encoding itself.
      xpp.setInput(is, null);
      
      int eventType = xpp.getEventType();
      
      while (!result && eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG && isEqual(xpp.getName(), TAG_ITEM)) {
          
          // The package name may follow the attributes that it governs.
          result = isEqual(xpp.getAttributeValue(null, ATTR_PKG_NAME), pkgName);
          for (int index = 0; index < xpp.getAttributeCount(); index++) {
            String attrName = xpp.getAttributeName(index);
            
            if (attrName == null) {
              continue;
            }
            
            String attrValue = xpp.getAttributeValue(index);
            
            if (attrValue == null) {
              continue;
            }
            
            if (attrName.equals(ATTR_PKG_NAME)) {
              if (attrValue.equals(pkgName)) {
                result = true;
              } else {
                // A different package name ends the scan of this item's attributes, so its later
                // values are ignored.
                break;
              }
            } else if (result) {
              if (attrName.equals(ATTR_VER_CODE)) {
                try {
                  mVerCode = Integer.parseInt(attrValue);
                } catch (Exception ignore) {
                }
              } else if (attrName.equals(ATTR_APK_URI)) {
                mApkUri = attrValue;
              }
            }
          }
        }
        
        eventType = xpp.next();
      }
    } catch (Throwable e) {
      result = false;
    }
    
    return result;
  }
  
  private boolean isEqual(String value, String expected) {
    return value != null ? value.equals(expected) : false;
  }
  
  public String getApkUri() {
    return mApkUri;
  }
  
  public int getVerCode() {
    return mVerCode;
  }
}
