/*
 * Progress card with a status label above an indeterminate progress bar; callers change only the
 * label text.
 */
package br.gov.tordetra.scds.certapplet.view.swing;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressPanel extends JPanel {

	private JLabel statusLabel;

	public ProgressPanel() {
		// The BorderLayout from the super call is replaced at once by a GridBagLayout.
		super(new BorderLayout());

		final GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		this.statusLabel = new JLabel();
		final GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Two pixels below the label and two above the bar leave a four-pixel gap between them.
		c.insets = new Insets(0, 0, 2, 0);
		layout.setConstraints(this.statusLabel, c);
		add(this.statusLabel);

		// The 0 to 100 range has no visible effect while the bar is indeterminate.
		final JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setIndeterminate(true);
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 0, 0, 0);
		layout.setConstraints(progressBar, c);
		add(progressBar);

	}

	public void setStatus(final String status) {
		this.statusLabel.setText(status);
	}

	public String getStatus() {
		return this.statusLabel.getText();
	}

}
