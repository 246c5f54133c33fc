package br.gov.tordetra.scds.certapplet.view.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document of the password fields: text that would take it past the maximum length is refused
 * whole. Until setMaximumLength is called, any length is taken.
 */
public class LimitedField extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private int maximumLength = Integer.MAX_VALUE;

	public void setMaximumLength(int maximumLength) {
		this.maximumLength = maximumLength;
	}

	@Override
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
		if (text != null && getLength() + text.length() <= maximumLength) {
			super.insertString(offset, text, attributes);
		}
	}

}
