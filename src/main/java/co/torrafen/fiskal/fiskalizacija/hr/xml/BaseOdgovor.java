package co.torrafen.fiskal.fiskalizacija.hr.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Zajednički dio odgovora CIS-a: zaglavlje i popis grešaka (prazan kad ih nema).
 */
public class BaseOdgovor {

    @Element(name = "Zaglavlje", required = false)
    public Zaglavlje zaglavlje;

    @ElementList(name = "Greske", entry = "Greska", required = false)
    public List<Greska> greske = new ArrayList<Greska>();
}
