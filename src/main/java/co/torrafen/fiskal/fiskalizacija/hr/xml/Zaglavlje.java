/*
 * Request header holding a message id and a timestamp, written by hand through writeXml with f73
 * prefixes and also mapped for Simple XML through its annotations.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml;

import java.io.IOException;
import java.util.UUID;

import org.joda.time.LocalDateTime;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Zaglavlje extends BaseXml {

    public static final String PREFIX = NAMESPACE_PREFIX;

    @Element(name = "IdPoruke")
    public String idPoruke;

    /**
     * Optional when reading; when it is null, writeXml still writes an empty DatumVrijeme element.
     */
    @Element(name = "DatumVrijeme", required = false)
    public LocalDateTime datumVrijeme;

    /**
     * Default constructor. Note that SimpleXML needs default constructor
     */
    public Zaglavlje() {
    }

    @Override
    public void writeXml(StringBuilder stringBuilder) throws IOException {
        stringBuilder.append(String.format("<%s:Zaglavlje>", PREFIX));
        writeElement(idPoruke, "IdPoruke", stringBuilder);
        writeElement(datumVrijeme, "DatumVrijeme", stringBuilder);
        stringBuilder.append(String.format("</%s:Zaglavlje>", PREFIX));
    }

    /**
     * Sets the namespace, so the child elements written here get the f73 prefix.
     */
    public Zaglavlje(final String id, final LocalDateTime dateTime) {
        super(NAMESPACE);
        idPoruke = id;
        datumVrijeme = dateTime;
    }

    /**
     * Uses a fresh random UUID and the current local time, so each call gives a new message id.
     */
    public static Zaglavlje newInstance() {
        return new Zaglavlje(UUID.randomUUID().toString(), LocalDateTime.now());
    }

}
