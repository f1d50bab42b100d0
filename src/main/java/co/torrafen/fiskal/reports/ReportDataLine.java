package co.torrafen.fiskal.reports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Report line made of items laid out left to right. Subclasses add their items to the list.
 */
public class ReportDataLine extends ReportLineBase {

    protected List<ReportLineItem> items = new ArrayList<>();

    public ReportDataLine() {
        super();
    }

    public ReportDataLine(ReportLineItem... items) {
        this();
        Collections.addAll(this.items, items);
    }

    /**
     * Copies of the items for one encoding at lineWidth columns. The encoder widens items in place
     * to fill its line, so each encoding gets its own copies and the line stays as built.
     */
    public List<ReportLineItem> getItems(int lineWidth) {
        List<ReportLineItem> copies = new ArrayList<>(items.size());
        for (ReportLineItem item : items) {
            copies.add(new ReportLineItem(item.getText().toString(), item.getWidth(), item.getAlignment(), item.getStyle()).withBold(item.isBold()));
        }
        return copies;
    }
}
