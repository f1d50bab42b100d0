package co.torrafen.fiskal.fiskalizacija.events;

import co.torrafen.fiskal.dao.Racuni;

/**
 * Ishod fiskalizacije računa prema FURS-u. Bez greške račun je fiskaliziran.
 */
public class FiskalizacijaResponseEventSi {

    public FiskalizacijaResponseEventSi(Racuni racun, Exception error) {
    }
}
