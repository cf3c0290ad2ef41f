/*
 * Describes one mask position: a type code decides which typed characters accepts admits, next to
 * a literal char and a prompt char tested against '#'.
 */
package sbm.javafx.scene.control;

final class MaskCharRule {

    public char type;
    private char promptChar;
    public char literal;
    private MaskTextField maskField;

    public MaskCharRule(MaskTextField field, char type, char promptChar, char literal) {
        this.maskField = field;
        this.type = type;
        this.literal = literal;
        this.promptChar = promptChar;
    }

    public final boolean isPromptChar() {
        // True only when the constructor's prompt char is exactly '#'; '_' gives false.
        return promptChar == '#';
    }

    // 'D' = digit, 'A' = letter, 'W' = letter or digit
    public final boolean accepts(char ch) {
        switch (type) {
            case 'D':
                return Character.isDigit(ch);
            case 'A':
                return Character.isLetter(ch);
            case 'W':
                return Character.isLetter(ch) || Character.isDigit(ch);
            // Any other type code rejects every character, so accepts('5') is false for type 'L'.
            default:
                return false;
        }
    }
}
