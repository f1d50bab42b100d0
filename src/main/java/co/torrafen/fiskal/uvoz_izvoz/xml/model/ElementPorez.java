package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Jedan porez racuna (pdv, pnp ili ostali). Stopa je u stotinkama postotka, osnovica i iznos u
 * centima.
 */
@Root(name = "porez")
public class ElementPorez {

    @Element(required = false)
    String naziv;

    @Element(required = false)
    Long stopa;

    @Element(required = false)
    Long osnovica;

    @Element(required = false)
    Long iznos;
}
