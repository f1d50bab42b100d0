/*
 * Report line that holds one character, fixed at construction.
 */
package co.torrafen.fiskal.reports;

public class ReportLineCrta extends ReportLineBase {

    private final char character;

    public ReportLineCrta(char character) {
        super();
        this.character = character;
    }

    public char getCharacter() {
        return character;
    }

}
