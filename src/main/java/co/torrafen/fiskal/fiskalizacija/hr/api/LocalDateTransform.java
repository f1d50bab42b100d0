/*
 * Converts Joda LocalDate to and from text with BaseXml.DATE_PATTERN, a zero-padded day and month
 * and a four-digit year separated by dots; parsing text that does not match throws.
 */
package co.torrafen.fiskal.fiskalizacija.hr.api;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.simpleframework.xml.transform.Transform;

public class LocalDateTransform implements Transform<LocalDate> {
    @Override
    public LocalDate read(String value) throws Exception {
        return LocalDate.parse(value, DateTimeFormat.forPattern(BaseXml.DATE_PATTERN));
    }

    @Override
    public String write(LocalDate value) throws Exception {
        return value.toString(BaseXml.DATE_PATTERN);
    }
}
