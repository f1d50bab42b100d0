/*
 * Imports the chosen worksheets of a Google spreadsheet into local database tables, with one
 * importer subclass per table. importSpreadsheet builds a Sheets client, can first purge the
 * chosen tables, then fetches each chosen worksheet and hands its rows to the matching subclass.
 * The constructor reads the first row as the header, mapping each header text to its column index
 * and building translated aliases for the table's columns. Subclasses walk the other rows, fill
 * one entity per row through getCellValue and matchesColumn, and collect row failures in errors.
 * They then throw those failures as UvozGdException, and the caller gathers them under the
 * worksheet title.
 */
package co.torrafen.fiskal.uvoz_izvoz.gd;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.db.DeleteStoMozes;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.sheets.v4.Sheets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import com.google.api.services.sheets.v4.model.ValueRange;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

public abstract class UvozGD<T, K> {
    /**
     * greenDAO access object of the target table; subclasses query, load, insert and update
     * through it, casting entities to T and ids to K.
     */
    AbstractDao<T, K> dao;
    protected ValueRange rows;
    /**
     * Header text exactly as written in the first row, mapped to its zero-based column index; if
     * two headers share a text, the later column wins.
     */
    protected final HashMap<String, Integer> columnIndexes;
    // translated column name (lowercase, without spaces and underscores) -> column name
    protected HashMap<String, String> columnAliases = new HashMap<>();

    public static ArrayList<String> worksheetNames;

    /**
     * Row failures collected by the subclass's importRows; each importer instance serves one
     * worksheet.
     */
    ArrayList<GdGreska> errors = new ArrayList<>();

    /**
     * Declaration order fixes the import order in importSpreadsheet; each name without the
     * WORKSHEET_ prefix, lowercased, is both the worksheet title and the Bundle key, e.g.
     * porezne_grupe.
     */
    public static enum WorksheetEnum {
        WORKSHEET_GRUPE,
        WORKSHEET_POREZNE_GRUPE,
        WORKSHEET_NACINI_PLACANJA,
        WORKSHEET_OPERATERI,
        WORKSHEET_ARTIKLI,
        WORKSHEET_PARTNERI,
        WORKSHEET_POSTAVKE
    }

    /**
     * One import error: either a row number with a message, or, when built from text alone, a
     * heading such as a worksheet title; hasText tells the two apart.
     */
    public static class GdGreska implements Serializable {
        Long lineNumber;
        String message, text;
        public GdGreska(Long lineNumber, String message) {
            this.lineNumber = lineNumber;
            this.message = message;
        }

        public GdGreska(String text) {
            this.text = text;
        }

        public String getMessage() {
            return message;
        }

        public String getText() {
            return text;
        }

        public Long getLineNumber() {
            return lineNumber;
        }

        public boolean hasText() {
            return text != null;
        }
    }

    public static class UvozGdException extends Exception {
        private final ArrayList<GdGreska> errors;

        public UvozGdException(ArrayList<GdGreska> errors) {
            this.errors = errors;
        }

        public ArrayList<GdGreska> getErrors() {
            return errors;
        }
    }

    /**
     * Needs rows to hold at least one row, since row 0 is read as the header.
     */
    public UvozGD(AbstractDao<T, K> dao, ValueRange rows) {
        this.dao = dao;
        this.rows = rows;

        columnIndexes = new HashMap<>();
        int index = 0;
        for (Object s : rows.getValues().get(0)) {
            columnIndexes.put(s.toString(), index++);
        }

        String table = dao.getTablename();
        String cols[] = dao.getAllColumns();

        // Example: table ARTIKLI and column NAZIV give the resource name gdcol_artikli_naziv; a
        // resource text "Naziv za tipku" is stored under the key nazivzatipku. A column whose
        // lookup yields null gets no alias.
        for (String col : cols) {
            String resName = "gdcol_" + table.toLowerCase() + "_" + col.toLowerCase(); //e.g. gdcol_artikli_id, used to translate field names into spoken languages
            String av = FiskalApplicationBase.getStringByName(resName);
            if (av != null) {
                String key = av.replaceAll(" ", "").replaceAll("_", "");
                columnAliases.put(key.toLowerCase(), col);
            }
        }
    }

    /**
     * Returns "" when the header is unknown or the row is shorter than the column index, so
     * missing cells behave like empty ones.
     */
    protected String getCellValue(List<Object> r, String columnName) {
        String cellValue = "";
        Integer columnIndex;
        if ((columnIndex = columnIndexes.get(columnName)) != null && columnIndex < r.size()) {
            cellValue = r.get(columnIndex).toString();
        }
        return cellValue;
    }

    /**
     * Blank text gives 0, and a comma is accepted as the decimal separator, so " 3,75 " gives
     * 3.75; other non-numeric text throws NumberFormatException, which importRows records as a row
     * error.
     */
    double parseDouble(String str) {
        if (TextUtils.isEmpty(str.trim())) {return 0.0;}
        return Double.parseDouble(str.trim().replace(',', '.'));
    }

    float parseFloat(String str) {
        if (TextUtils.isEmpty(str.trim())) {return 0.0f;}
        return Float.parseFloat(str.trim().replace(',', '.'));
    }

    /**
     * Unlike the float parsers, this one does not convert commas, so "1,5" throws.
     */
    long parseLong(String str) {
        if (TextUtils.isEmpty(str.trim())) {return 0;}
        return Long.parseLong(str.trim());
    }

    /**
     * Reads base 16, e.g. "FF0000" gives 16711680; callers cast the result to int, so eight digits
     * such as "FFFF0000" wrap to -65536.
     */
    long parseHexLong(String str) {
        if (TextUtils.isEmpty(str.trim())) {return 0;}
        return Long.parseLong(str.trim(), 16);
    }

    // true if the cell is not empty and the header names the property directly or through its translated alias
    boolean matchesColumn(String columnName, Property that, String cellValue) {
        columnName = columnName.toLowerCase();
        boolean found = false;

        // Empty cells never match, so an entity's defaults survive blank cells.
        if (!TextUtils.isEmpty(cellValue.trim())) {
            if (columnName.equalsIgnoreCase(that.columnName) || columnName.equalsIgnoreCase(that.name)) {found = true;}

            if (!found) {
                // A header "Naziv za tipku" is lowercased and stripped to "nazivzatipku", then
                // looked up in columnAliases; a null lookup leaves found false.
                String key = columnName.replaceAll(" ", "").replaceAll("_", "");
                key = columnAliases.get(key);
                found = that.columnName.equalsIgnoreCase(key);
            }
        }
        return found;
    }

    public abstract void importRows() throws Exception;

    /**
     * Uvoz iz Google tablice: svaki odabrani radni list (kljucevi u worksheets su nazivi listova
     * malim slovima) dohvaca se i uvozi svojim uvoznikom, redom iz WorksheetEnum, tako da grupe i
     * porezne grupe dodu prije artikala. Uz brisati se prije uvoza brisu zapisi odabranih tablica
     * koji nisu u uporabi (artikli prvi). Vraca greske svih listova: naslov lista pa njegove greske.
     */
    public static ArrayList<GdGreska> importSpreadsheet(Context context, Credential credential, String fileId, Bundle worksheets,
                                                        boolean brisati, DaoSession daoSession) throws Exception {
        Sheets sheets = new Sheets.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                .setRootUrl(FiskalApplicationBase.getPrefs().getString(R.string.key_google_api_url, Sheets.DEFAULT_ROOT_URL))
                .setApplicationName(context.getString(R.string.app_name)).build();
        // Bundle.getBoolean returns false for absent keys, so an unselected table is neither
        // purged nor imported.
        if (brisati) {
            DeleteStoMozes brisanje = new DeleteStoMozes(daoSession);
            if (worksheets.getBoolean("artikli")) brisanje.deleteArtikli(true);
            if (worksheets.getBoolean("porezne_grupe")) brisanje.deletePorezneGrupe(true);
            if (worksheets.getBoolean("grupe")) brisanje.deleteGrupe(true);
            if (worksheets.getBoolean("nacini_placanja")) brisanje.deleteNaciniPlacanja(true);
            if (worksheets.getBoolean("operateri")) brisanje.deleteOperateri(true);
            if (worksheets.getBoolean("partneri")) brisanje.deletePartneri(true);
        }
        ArrayList<GdGreska> greske = new ArrayList<>();
        for (WorksheetEnum ws : WorksheetEnum.values()) {
            String title = ws.name().substring("WORKSHEET_".length()).toLowerCase(Locale.ROOT);
            if (!worksheets.getBoolean(title)) continue;
            ValueRange rows = sheets.spreadsheets().values().get(fileId, title).execute();
            // Empty worksheets are skipped, which also keeps the constructor from reading a
            // missing header row.
            if (rows.getValues() == null || rows.getValues().isEmpty()) continue;
            UvozGD<?, ?> uvoz;
            switch (ws) {
                case WORKSHEET_GRUPE: uvoz = new UvozGDgrupe<>(daoSession.getGrupeDao(), rows); break;
                case WORKSHEET_POREZNE_GRUPE: uvoz = new UvozGDporezneGrupe<>(daoSession.getPorezneGrupeDao(), rows); break;
                case WORKSHEET_NACINI_PLACANJA: uvoz = new UvozGDnaciniPlacanja<>(daoSession.getNaciniPlacanjaDao(), rows); break;
                case WORKSHEET_OPERATERI: uvoz = new UvozGDoperateri<>(daoSession.getOperateriDao(), rows); break;
                case WORKSHEET_ARTIKLI: uvoz = new UvozGDartikli<>(daoSession.getArtikliDao(), rows); break;
                case WORKSHEET_PARTNERI: uvoz = new UvozGDpartneri<>(daoSession.getPartneriDao(), rows); break;
                // Reached only for WORKSHEET_POSTAVKE, whose importer also receives the
                // preferences.
                default: uvoz = new UvozGDsettings<>(daoSession.getPostavkeDao(), rows, FiskalApplicationBase.getPrefs());
            }
            try {
                uvoz.importRows();
            } catch (UvozGdException e) {
                greske.add(new GdGreska(title));
                greske.addAll(e.getErrors());
            }
        }
        // Clears the session's cached entities, so later reads see the updated tables.
        daoSession.clear();
        return greske;
    }
}
