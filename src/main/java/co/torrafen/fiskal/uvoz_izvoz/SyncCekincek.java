/*
 * Native XML sync whose export files end in ".xml". Their names are built from the oib, pp and npu
 * preferences plus a timestamp.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.uvoz_izvoz.xml.SyncXmlNative;

public class SyncCekincek extends SyncXmlNative {
	@Override
	public String fileExtension() {
		return ".xml";
	}

	@Override
	public String baseFileName() {
		String timestamp = String.valueOf(System.currentTimeMillis());
		// For example, "export_<oib>_<pp>_<npu>_<millis>". A missing oib or pp is replaced by
		// "nepoznat".
		return "export_"
				+ FiskalApplicationBase.mPrefs.getString(R.string.key_oib_poduzetnika, "nepoznat") + "_"
				+ FiskalApplicationBase.mPrefs.getString(R.string.key_oznaka_pp, "nepoznat") + "_"
				+ FiskalApplicationBase.mPrefs.getOznakaNpu() + "_"
				+ timestamp;
	}

	public SyncCekincek(DaoSession session) {
		super(session);
	}
}
