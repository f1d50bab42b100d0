/*
 * Gives Simple XML a transform chosen by type: LocalDate and its subclasses get
 * LocalDateTransform, LocalDateTime ones get LocalDateTimeTransform, and any other type gets null
 * so default handling applies.
 */
package co.torrafen.fiskal.fiskalizacija.hr.api;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

public class JodaMatcher implements Matcher {
    @Override
    public Transform match(Class type) throws Exception {
        if (LocalDate.class.isAssignableFrom(type)) {
            return new LocalDateTransform();
        } else if (LocalDateTime.class.isAssignableFrom(type)) {
            return new LocalDateTimeTransform();
        }
        return null;
    }
}
