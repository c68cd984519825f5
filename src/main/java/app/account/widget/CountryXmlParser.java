/*
 * Reads a country-list XML stream with a pull parser into CountryInfo objects. The results are
 * kept both as an ordered list and as a map keyed by each country element's first attribute. Both
 * methods run the same parse and fill both fields, so whichever runs first caches both results.
 * After that, either method returns the cached collection and never reads the stream it is given.
 * Only the name and call text inside a country element are stored.
 */
package app.account.widget;

import app.account.model.CountryInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CountryXmlParser {

    /**
     * Both fields stay null until a parse reaches START_DOCUMENT, which replaces them with empty
     * collections; the two methods use these null checks as their cache test.
     */
    public List<CountryInfo> countries;
    public Map<String, CountryInfo> countriesByCode;

    /**
     *  解析全部的国家信息
     *
     */
    public List<CountryInfo> parseCountries(final InputStream inputStream) throws IOException, XmlPullParserException {
        // Parsing happens only while the list is null; a list filled earlier by either method is
        // returned as is.
        if (countries == null) {
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            final XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            CountryInfo country = null;
            // country is non-null only between a country start tag and its end tag; code holds
            // that element's first attribute value.
            String code = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        countries = new ArrayList<>();
                        countriesByCode = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        // A country start tag met while another country is still open is ignored,
                        // so a nested country tag does not start a second entry.
                        if ("country".equals(parser.getName()) && country == null) {
                            country = new CountryInfo();
                            code = parser.getAttributeValue(0);
                        } else {
                            if ("name".equals(parser.getName()) && country != null) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, so the next loop step continues past it.
                                country.name = parser.nextText();
                            } else if (("chinese".equals(parser.getName())) && country != null) {
                                parser.nextText(); // 中文名目前没解析
                            } else if ("call".equals(parser.getName()) && country != null) {
                                country.dialCode = parser.nextText();
                            } else if ("code".equals(parser.getName()) && country != null) {
                                parser.nextText(); // 国家简称目前没解析
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("country".equals(parser.getName()) && countries != null && countriesByCode != null) {
                            countries.add(country);
                            // Countries with the same key both stay in the list, but the later one
                            // replaces the earlier one in the map.
                            countriesByCode.put(code, country);
                            country = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        }
        return countries;
    }

    /**
     *  解析全部的国家信息，以 country 节点的第一个属性为键.
     *
     */
    public Map<String, CountryInfo> parseCountryMap(final InputStream inputStream) throws IOException, XmlPullParserException {
        // Parses only while the map is null; the loop matches parseCountries, so a call here also
        // fills the list.
        if (countriesByCode == null) {
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            final XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            CountryInfo country = null;
            String code = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        countries = new ArrayList<>();
                        countriesByCode = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("country".equals(parser.getName()) && country == null) {
                            country = new CountryInfo();
                            code = parser.getAttributeValue(0);
                        } else if ("name".equals(parser.getName()) && country != null) {
                            country.name = parser.nextText();
                        } else if (("chinese".equals(parser.getName())) && country != null) {
                            parser.nextText(); // 中文名目前没解析
                        } else if ("call".equals(parser.getName()) && country != null) {
                            country.dialCode = parser.nextText();
                        } else if ("code".equals(parser.getName()) && country != null) {
                            parser.nextText(); // 国家简称目前没解析
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("country".equals(parser.getName()) && countries != null && countriesByCode != null) {
                            countries.add(country);
                            countriesByCode.put(code, country);
                            country = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        }
        return countriesByCode;
    }
}
