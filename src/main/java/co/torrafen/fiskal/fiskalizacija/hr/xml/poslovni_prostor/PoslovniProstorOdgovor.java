package co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseOdgovor;

import org.simpleframework.xml.Root;

/**
 * Odgovor na prijavu poslovnog prostora: zaglavlje ili greške.
 */
@Root(name = "PoslovniProstorOdgovor", strict = false)
public class PoslovniProstorOdgovor extends BaseOdgovor {
}
