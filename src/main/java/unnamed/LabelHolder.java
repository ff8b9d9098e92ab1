/*
 * Holds one text string in a final field.
 */
package unnamed;

public class LabelHolder {
    public final String text;

    public LabelHolder(String text) {
        this.text = text;
    }
}
