package co.torrafen.fiskal.fiskalizacija.hr.xml.echo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Odgovor na echo: tekst koji je servis vratio.
 */
@Root(name = "Envelope", strict = false)
public class EchoResponseEnvelope {

    @Path("Body")
    @Element(name = "EchoResponse", required = false)
    public String text;
}
