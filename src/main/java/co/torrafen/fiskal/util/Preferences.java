/*
 * Writes all default SharedPreferences values to an XML file in the uploads folder. It uses the
 * element layout of Android's own preference files: map as the root, one element per type, and the
 * key in a name attribute.
 */
package co.torrafen.fiskal.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Postavke aplikacije kao datoteka (za sigurnosnu kopiju).
 */
public class Preferences {

    private final Context context;

    public Preferences(Context context) {
        this.context = context;
    }

    /**
     * Zapisuje trenutne postavke u privremenu XML datoteku (u obliku datoteke shared_prefs) u
     * direktoriju uploads. Pozivatelj briše datoteku nakon upotrebe.
     */
    public File getPreferencesFile() throws IOException {
        Map<String, ?> all = PreferenceManager.getDefaultSharedPreferences(context).getAll();
        // The file name is fixed per package, so each call overwrites the previous export.
        File file = new File(Common.getUploadsFolder(context), context.getPackageName() + "_preferences.xml");
        // try-with-resources closes the stream even when serialization fails, though a partly
        // written file then remains.
        try (OutputStream out = new FileOutputStream(file)) {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, "utf-8");
            xml.startDocument("utf-8", true);
            xml.startTag(null, "map");
            // Copying into a TreeMap writes the keys in sorted order, so identical settings give
            // identical files.
            for (Map.Entry<String, ?> e : new TreeMap<String, Object>(all).entrySet()) {
                Object v = e.getValue();
                if (v instanceof String) {
                    xml.startTag(null, "string").attribute(null, "name", e.getKey()).text((String) v).endTag(null, "string");
                } else if (v instanceof Set) {
                    xml.startTag(null, "set").attribute(null, "name", e.getKey());
                    for (Object s : (Set<?>) v) {
                        xml.startTag(null, "string").text(String.valueOf(s)).endTag(null, "string");
                    }
                    xml.endTag(null, "set");
                } else if (v != null) {
                    // SharedPreferences holds only String, Set, Boolean, Integer, Long and Float
                    // values, so the final fallback covers Float. These types carry their value in
                    // an attribute rather than as text.
                    String tag = v instanceof Boolean ? "boolean" : v instanceof Integer ? "int"
                            : v instanceof Long ? "long" : "float";
                    xml.startTag(null, tag).attribute(null, "name", e.getKey()).attribute(null, "value", String.valueOf(v)).endTag(null, tag);
                }
            }
            xml.endTag(null, "map");
            xml.endDocument();
        }
        return file;
    }
}
