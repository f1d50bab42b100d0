/*
 * Serializes objects that extend BaseXml through their own writeXml method, so their hand-built
 * XML reaches the writer unchanged. Every other object goes through the standard Simple XML
 * persister, using the strategy and matcher given to the constructor.
 */
package co.torrafen.fiskal.fiskalizacija.hr.api;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.Writer;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.transform.RegistryMatcher;

public class CisPersister extends Persister {

    @Override
    public void write(Object source, Writer out) throws Exception {
        if (source instanceof BaseXml) {
            final StringBuilder sb = new StringBuilder();
            ((BaseXml) source).writeXml(sb);
            out.write(sb.toString());
        } else {
            super.write(source, out);
        }
    }

    public CisPersister(Strategy strategy, RegistryMatcher matcher) {
        super(strategy, matcher);
    }
}
