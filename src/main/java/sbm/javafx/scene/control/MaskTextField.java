package sbm.javafx.scene.control;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

// Text field with an input mask: D digit, A letter, W letter or digit; other mask chars are literals
public class MaskTextField extends TextField {
	private String mask;
	private final List<MaskCharRule> rules = new ArrayList<>();
	private boolean required = false;

	public MaskTextField() {
		setTextFormatter(new TextFormatter<String>(change -> {
			if (rules.isEmpty() || !change.isContentChange())
				return change;
			String newText = change.getControlNewText();
			String plain = extract(newText);
			int caret = caretAfter(extract(newText.substring(0, change.getCaretPosition())).length());
			change.setRange(0, change.getControlText().length());
			change.setText(format(plain));
			change.selectRange(caret, caret);
			return change;
		}));
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
		rules.clear();
		for (char c : mask.toCharArray()) {
			if (c == 'D' || c == 'A' || c == 'W')
				rules.add(new MaskCharRule(this, c, '#', ' '));
			else
				rules.add(new MaskCharRule(this, ' ', ' ', c));
		}
		setText(getText());
	}

	public void setIsRequired(boolean required) {
		this.required = required;
	}

	public String getPlainText() {
		String text = getText() == null ? "" : getText();
		return rules.isEmpty() ? text : extract(text);
	}

	// accepts a stored masked value or the plain characters
	public void setPlainText(String text) {
		setText(text == null ? "" : text);
	}

	public boolean isValid() {
		int length = getPlainText().length();
		long inputs = rules.stream().filter(MaskCharRule::isPromptChar).count();
		return (length > 0 && (inputs == 0 || length == inputs)) || (!required && length == 0);
	}

	// the input characters of text, in order, that the input positions of the mask accept
	private String extract(String text) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (char c : text.toCharArray()) {
			while (i < rules.size() && !rules.get(i).isPromptChar())
				i++;
			if (i == rules.size())
				break;
			if (rules.get(i).accepts(c)) {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	// literals are put in only when an input character follows them
	private String format(String plain) {
		StringBuilder sb = new StringBuilder();
		int p = 0;
		for (int i = 0; i < rules.size() && p < plain.length(); i++) {
			MaskCharRule rule = rules.get(i);
			if (rule.isPromptChar())
				sb.append(plain.charAt(p++));
			else
				sb.append(rule.literal);
		}
		return sb.toString();
	}

	private int caretAfter(int inputs) {
		int pos = 0;
		for (int n = 0; n < inputs; pos++) {
			if (rules.get(pos).isPromptChar())
				n++;
		}
		return pos;
	}
}
