/*
 * Builds the Swing form where the user picks a provider from a combo box, types a PIN or password,
 * and presses a button to generate the request. The combo box and the button both report to the
 * given RequestController through their action commands. The controller then reads the chosen
 * index and the typed characters back through the getters. The password field keeps its text in a
 * LimitedField document, whose maximum length is set through setPasswordMaximumLength.
 */
package br.gov.tordetra.scds.certapplet.view.swing;

import br.gov.tordetra.scds.certapplet.view.RequestController;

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

public class RequestPanel extends JPanel {

    private JComboBox providerComboBox;

    private JPasswordField passwordField;
    
    private LimitedField limitedPasswordField;
    
    /**
     * Lays out a two-column grid: labels in column 0 take no extra width, inputs in column 1 take
     * all of it, and the button spans both columns on the third row. The controller must already
     * answer isOnlyTokens, because it picks the label text.
     */
    public RequestPanel(RequestController controller) {

        GridBagLayout layout = new GridBagLayout();
        this.setLayout(layout);
        this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JLabel providerLabel = new JLabel("Local:");
        // One constraints object is reused for every component, which works because setConstraints
        // copies it. Fields set for an earlier component carry over unless they are set again.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(4, 0, 0, 4);
        layout.setConstraints(providerLabel, c);
        add(providerLabel);

        providerComboBox = new JComboBox();
        providerComboBox.setActionCommand(RequestController.PROVIDER_SELECTION_ACTION);
        providerComboBox.addActionListener(controller);
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 0, 0, 0);
        layout.setConstraints(providerComboBox, c);
        add(providerComboBox);

        // Token mode asks for the token or smartcard PIN; otherwise the field holds the password
        // for the certificate file.
        JLabel pinLabel = new JLabel(controller.isOnlyTokens() ? "PIN:"
                                                               : "Senha:");
        pinLabel.setToolTipText(controller.isOnlyTokens() ? "PIN do token/smartcard"
                                                          : "Senha para o arquivo do certificado");                                                       
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(4, 0, 0, 4);
        layout.setConstraints(pinLabel, c);
        add(pinLabel);

        passwordField = new JPasswordField();
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 0, 0, 0);
        layout.setConstraints(passwordField, c);
        
        limitedPasswordField = new LimitedField();
        // Replacing the field's default document makes every edit, including setPassword, go
        // through the LimitedField.
        passwordField.setDocument(limitedPasswordField);        
        add(passwordField);

        JButton requestButton = new JButton("Gerar Solicita\u00e7\u00e3o");
        requestButton.setActionCommand(RequestController.REQUEST_ACTION);
        requestButton.addActionListener(controller);
        c.gridx = 0;
        c.gridy = 2;
        // gridwidth and anchor are set only here, on the last component, so the earlier rows keep
        // their default of one column and centre anchoring.
        c.gridwidth = 2;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(4, 0, 0, 0);
        layout.setConstraints(requestButton, c); 
        add(requestButton);
    }

    /**
     * Appends to any items already present, so calling it twice with the same list lists each
     * provider twice.
     */
    public void setProviders(List<String> providers) {

        for (String provider : providers) {
            providerComboBox.addItem(provider);            
        }        
    }
    
    public void setPasswordMaximumLength(int maximumLength) {
        limitedPasswordField.setMaximumLength(maximumLength);
    }
    
    public char[] getPassword() {
        return passwordField.getPassword();
    }
    
    /**
     * Returns the position in the list passed to setProviders, or -1 when nothing is selected.
     */
    public int getProvider() {
        return providerComboBox.getSelectedIndex();
    }

    public void setPassword(String password) {
        passwordField.setText(password);    
    }
}
