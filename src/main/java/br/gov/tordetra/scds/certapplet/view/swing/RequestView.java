/*
 * Runs the certificate request screen inside the component supplied by a RequestViewContainer,
 * switching one CardLayout panel between a progress card, the request form and a blank card. init
 * must run first: it stores the controller and builds the cards on the event dispatch thread. The
 * show, finalize and abort methods then switch cards. Key parameters, the DN and the token mode
 * come from the container. Password and provider values come from the RequestPanel.
 */
package br.gov.tordetra.scds.certapplet.view.swing;

import br.gov.tordetra.scds.certapplet.view.RequestController;
import br.gov.tordetra.scds.certapplet.view.RequestViewContainer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class RequestView extends AbstractView {

    private final String REQUEST_PANEL = "view.request";

    private final RequestViewContainer container;

    private RequestController controller;

    private ProgressPanel progressPanel;

    private RequestPanel requestPanel;

    public RequestView(RequestViewContainer container) {
        this.container = container;
    }

    /**
     * The controller must be stored before createViews runs, because the RequestPanel constructor
     * reads it. If the system look and feel cannot be set, the error is ignored and the current
     * one stays.
     */
    public void init(RequestController controller) {
        this.controller = controller;
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exception) {
        }
        try {
            // invokeAndWait blocks until the cards exist, so the show methods can use them once
            // init returns.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    createViews();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void createViews() {

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEtchedBorder());

        progressPanel = new ProgressPanel();
        requestPanel = new RequestPanel(this.controller);
        
        cardLayout = new CardLayout();
        mainPanel.setLayout(cardLayout);

        // CardLayout shows the first card added, so the progress card is visible until a show
        // method switches cards.
        mainPanel.add(progressPanel, PROGRESS_PANEL);
        mainPanel.add(requestPanel, REQUEST_PANEL);
        mainPanel.add(new JPanel(), BLANK_PANEL);
        container.getComponent().add(mainPanel);
        
    }    
    
    public void showProgressView(String status) {
        cardLayout.show(mainPanel, PROGRESS_PANEL);        
        progressPanel.setStatus(status);
    }

    /**
     * A null list leaves the combo box as it is. A non-null list is appended to the existing
     * items.
     */
    public void showRequestView(List<String> providers) {
        cardLayout.show(mainPanel, REQUEST_PANEL);
        if (providers != null) {
            requestPanel.setProviders(providers);
        }
    }
    
    /**
     * The blank card hides the form before the container receives the generated request. abort
     * does the same before passing on the error.
     */
    public void finalize(String request) {
        cardLayout.show(mainPanel, BLANK_PANEL);
        container.finalize(request);
    }
    
    public void abort(Throwable throwable) {
        cardLayout.show(mainPanel, BLANK_PANEL);
        container.abort(throwable);
    }    
    
    public String getDN() {
        return container.getDN();
    }    
    
    public char[] getPassword() {
        return requestPanel.getPassword();
    }
    
    public int getProvider() {
        return requestPanel.getProvider();
    }
    
    public String onlyTokens() {
        return container.onlyTokens();
    }
    
    public String getKeyAlgorithm() {
        return container.getKeyAlgorithm();
    }
    
    public String getKeySize() {
        return container.getKeySize();
    }
    
    public String getSignatureScheme() {
       return container.getSignatureScheme();
    }
    
    public void setPasswordMaximumLength(int maximumLength) {
        requestPanel.setPasswordMaximumLength(maximumLength);
    }

    public void setPassword(String password) {
        requestPanel.setPassword(password);    
    }    
}
