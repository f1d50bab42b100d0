package co.torrafen.fiskal;

import android.app.Application;

/**
 * Osnovna klasa aplikacije (minSdk 21 ima ugrađeni multidex).
 */
public abstract class FiskalMultidexApplicationBase extends Application {

    public FiskalMultidexApplicationBase() {
        super();
    }
}
