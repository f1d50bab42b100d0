/*
 * Base encoder that turns report lines into output strings; subclasses override the header,
 * footer, line markers, item styling, QR encoding and rule drawing. encode clears the shared lines
 * list, adds the header, feeds each line through addLine and appends the footer. It returns that
 * same list, so a later encode call clears what an earlier caller received. addLine packs
 * data-line items into rows of lineWidth characters, stretching one item per row to fill it. Rules
 * and QR content each become one line.
 */
package co.torrafen.fiskal.reports.encoders;

import android.util.Log;

import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineQR;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Strings;

public class ReportLineEncoder {
    /**
     * Mark lines that carry encoded payloads rather than text.
     */
    public static String QRCODE_PREFIX = "**qrcode**";
    public static String BASE64_PREFIX = "**base64**";
    public static String BITMAP_PREFIX = "**bitmap**";

    int lineWidth;
    /**
     * Reused across encode calls; the list returned by encode is this field itself.
     */
    List<String> lines;

    public ReportLineEncoder(int lineWidth) {
        this.lineWidth = lineWidth;
        lines = new ArrayList<>();
    }

    public int getLineWidth() {
        return lineWidth;
    }

    String getHeader() {
        return "";
    }

    String getFooter() {
        return "";
    }

    String getLineStart() {
        return "";
    }

    String getLineEnd() {
        return "";
    }


    CharSequence formatItem(ReportLineItem i) {
        return i.format();
    }

    protected String encodeText(String text) {
        return text;
    }

    void addLine(ReportLineBase rli) {
        StringBuilder sb = new StringBuilder();

        if (rli instanceof ReportDataLine) {
            // ReportDataLine
            List<ReportLineItem> items = ((ReportDataLine) rli).getItems(getLineWidth());
            int lineBuffer = 0;
            for (int i = 0; i < items.size(); i++) {

                ReportLineItem item = items.get(i);

                int extraWidth = item.getWidth();

                // from current position
                // count items as long as they fit into the line width
                int stretchLen = lineBuffer % getLineWidth();
                if (stretchLen + extraWidth <= getLineWidth()) {
                    stretchLen += extraWidth;
                }

                // look ahead to find the item that gets the remaining width of the line
                ReportLineItem stretchItem = item;
                for (int j = i + 1; j < items.size(); j++) {
                    ReportLineItem nextItem = items.get(j);
                    // A bold look-ahead item that fits on this line takes the padding in place of
                    // the current item.
                    if (nextItem.isBold() && stretchLen + nextItem.getWidth() <= getLineWidth()) {
                        stretchItem = nextItem;
                    }
                    int nextWidth = nextItem.getWidth();
                    if (stretchLen + nextWidth <= getLineWidth()) {
                        stretchLen += nextWidth;
                    } else {
                        break;
                    }
                }

                // This will stretch the line properly
                stretchItem.setWidth(stretchItem.getWidth() + (getLineWidth() - stretchLen));

                // The width check uses the possibly stretched width, so a padded item still ends
                // exactly at lineWidth.
                if (lineBuffer + item.getWidth() <= getLineWidth()) {
                    // append item to current line
                    sb.append(formatItem(item));
                    lineBuffer += item.getWidth();
                } else {
                    // flush current line and add item to new line
                    sb.insert(0, getLineStart());
                    sb.append(getLineEnd());
                    String line = sb.toString();
                    Log.v("FiskalPhone", line);
                    lines.add(line);
                    sb.setLength(0);
                    sb.append(formatItem(item));
                    lineBuffer = item.getWidth();
                }
            }
        } else if (rli instanceof ReportLineCrta) {
            // ReportLineCrta
            sb.append(repeatChar(((ReportLineCrta) rli).getCharacter(), getLineWidth()));

        } else if (rli instanceof ReportLineQR) {
            sb.append(encodeText(((ReportLineQR) rli).getContent()));
        }

        // Flushes the last data row, a rule or QR content; a data line with no items adds nothing.
        if (sb.length() > 0) {
            sb.insert(0, getLineStart());
            sb.append(getLineEnd());
            String line = sb.toString();
            Log.v("FiskalPhone", line);
            lines.add(line);
        }
    }

    public CharSequence repeatChar(char ch, int times) {
        // For example, '-' with 32 gives 32 dashes.
        return Strings.repeat(String.valueOf(ch), times);
    }

    public List<String> encode(List<ReportLineBase> reportLines) {
        // Clears output from a previous call before this report is added.
        lines.clear();
        lines.add(getHeader());

        for (ReportLineBase lineBase : reportLines) {
            addLine(lineBase);
        }

        lines.add(getFooter());

        return lines;
    }
}
