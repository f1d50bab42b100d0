package co.torrafen.fiskal.fiskalizacija.hr.xml;

/**
 * SOAP omotnica odgovora; getOdgovor vraća sadržaj tijela.
 */
public abstract class BaseOdgovorEnvelope {

    public abstract BaseOdgovor getOdgovor();
}
