package co.torrafen.fiskal.fiskalizacija.events;

import co.torrafen.fiskal.dao.Racuni;

/**
 * Ishod fiskalizacije računa prema FURS-u. Bez greške račun je fiskaliziran.
 */
public class FiskalizacijaResponseEventSi {

    private final Racuni racun;
    private final Exception error;

    public FiskalizacijaResponseEventSi(Racuni racun, Exception error) {
        this.racun = racun;
        this.error = error;
    }
}
