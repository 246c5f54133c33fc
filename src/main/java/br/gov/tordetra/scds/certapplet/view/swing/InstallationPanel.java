/*
 * Swing form for installing a certificate: a provider list, a password or PIN field, a file path
 * row with a browse button, and an install button. The combo box and both buttons carry
 * InstallationController action commands and send their events to that controller. The controller
 * reads the values back through the getters.
 */
package br.gov.tordetra.scds.certapplet.view.swing;

import br.gov.tordetra.scds.certapplet.view.InstallationController;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class InstallationPanel extends JPanel {

	private JComboBox providerComboBox;
	private JPasswordField passwordField;
	private JTextField pathField;
	private JLabel p12Label;
	private JLabel pinLabel;
	private JButton pathButton;
	/**
	 * Document installed in passwordField; setPasswordMaximumLength changes its limit.
	 */
	private LimitedField limitedPasswordField;

	public InstallationPanel(final InstallationController controller) {
		super();

		// Three-column grid with labels in column 0 and fields spanning columns 1 to 2. Row 2 is
		// the exception: the path field takes column 1 and the browse button column 2.
		final GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		final JLabel providerLabel = new JLabel("Local:");
		// One constraints object is reused for every component. GridBagLayout.setConstraints
		// copies it, so later changes leave earlier components alone. Any field not reset still
		// carries over, such as the anchor EAST first set on the PIN label row.
		final GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(4, 0, 0, 4);
		layout.setConstraints(providerLabel, c);
		add(providerLabel);

		this.providerComboBox = new JComboBox();
		this.providerComboBox.setActionCommand(InstallationController.PROVIDER_SELECTION_ACTION);
		this.providerComboBox.addActionListener(controller);
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 0, 0, 0);
		layout.setConstraints(this.providerComboBox, c);
		add(this.providerComboBox);

		this.pinLabel = new JLabel("Senha:");
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(4, 0, 0, 4);
		layout.setConstraints(this.pinLabel, c);
		add(this.pinLabel);

		this.passwordField = new JPasswordField();
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 1;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 0, 0, 0);
		layout.setConstraints(this.passwordField, c);
		this.limitedPasswordField = new LimitedField();
		// The field's text is held by limitedPasswordField, whose maximum length
		// setPasswordMaximumLength sets.
		this.passwordField.setDocument(this.limitedPasswordField);
		add(this.passwordField);

		this.p12Label = new JLabel("Arquivo:");
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(4, 0, 0, 4);
		layout.setConstraints(this.p12Label, c);
		add(this.p12Label);

		this.pathField = new JTextField();
		c.gridx = 1;
		c.gridy = 2;
		c.weightx = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 0, 0, 0);
		layout.setConstraints(this.pathField, c);
		add(this.pathField);

		this.pathButton = new JButton("...");
		this.pathButton.setActionCommand(InstallationController.PATH_SELECTION_ACTION);
		this.pathButton.addActionListener(controller);
		c.gridx = 2;
		c.gridy = 2;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 0;
		c.insets = new Insets(4, 0, 0, 0);
		layout.setConstraints(this.pathButton, c);
		add(this.pathButton);

		JButton installButton = new JButton("Instalar certificado");
		installButton.setActionCommand(InstallationController.INSTALL_ACTION);
		installButton.addActionListener(controller);
		c.gridx = 0;
		c.gridy = 3;
		// Spans all three columns and sits at the right edge without stretching.
		c.gridwidth = 3;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(4, 0, 0, 0);
		layout.setConstraints(installButton, c);
		add(installButton);
	}

	/**
	 * Appends without clearing, so calling it twice lists each provider twice.
	 */
	public void setProviders(final List<String> providers) {
		for (String provider : providers) {
			this.providerComboBox.addItem(provider);
		}
	}

	public char[] getPassword() {
		return this.passwordField.getPassword();
	}

	/**
	 * Index in the order the providers were added; -1 when nothing is selected.
	 */
	public int getProvider() {
		return this.providerComboBox.getSelectedIndex();
	}

	public void setPath(String path) {
		this.pathField.setText(path);
	}

	/**
	 * Hides or shows the whole file row: the label, the path field and the browse button.
	 */
	public void showPKCS12View(boolean show) {
		this.p12Label.setVisible(show);
		this.pathField.setVisible(show);
		this.pathButton.setVisible(show);
	}

	public void setPasswordMaximumLength(int length) {
		this.limitedPasswordField.setMaximumLength(length);
	}

	public String getPath() {
		return this.pathField.getText();
	}

	public void setPassword(final String password) {
		this.passwordField.setText(password);
	}

	/**
	 * True labels the field 'Senha:' for a certificate file password; false labels it 'PIN:' for a
	 * token or smartcard.
	 */
	public void setEhProvedorSoftware(boolean ehProvedorSoftware) {
		pinLabel.setText(ehProvedorSoftware ? "Senha:" : "PIN:");
		pinLabel.setToolTipText(ehProvedorSoftware ? "Senha para o arquivo do certificado" : "PIN do token/smartcard");
		
	}
}
