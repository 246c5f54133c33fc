/*
 * Installation view that swaps three cards on one panel: a progress indicator, the installation
 * form and a blank card. It builds the Swing components on the event thread and forwards form
 * values from InstallationPanel. Page-level data and outcomes pass through its
 * InstallationViewContainer.
 */
package br.gov.tordetra.scds.certapplet.view.swing;

import br.gov.tordetra.scds.certapplet.view.InstallationController;
import br.gov.tordetra.scds.certapplet.view.InstallationViewContainer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class InstallationView extends AbstractView {

	private final String INSTALL_PANEL = "view.install";

	private InstallationController controller;

	private ProgressPanel progressPanel;
	private InstallationPanel installPanel;
	private final InstallationViewContainer container;

	public InstallationView(final InstallationViewContainer container) {
		this.container = container;
	}

	/**
	 * The controller must be stored before createViews runs, since the form registers it as a
	 * listener. invokeAndWait ensures the components exist when init returns. A failed
	 * look-and-feel change is ignored and the default look stays.
	 */
	public void init(final InstallationController controller) {
		this.controller = controller;
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception exception) {
		}
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					createViews();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createViews() {
		// Created with BorderLayout, but switched to the card layout below before any card is
		// added.
		this.mainPanel = new JPanel(new BorderLayout());
		this.mainPanel.setBorder(BorderFactory.createEtchedBorder());

		this.progressPanel = new ProgressPanel();

		this.installPanel = new InstallationPanel(this.controller);

		this.cardLayout = new CardLayout();
		this.mainPanel.setLayout(this.cardLayout);
		// The progress card is added first, so CardLayout shows it until another card is chosen.
		this.mainPanel.add(this.progressPanel, this.PROGRESS_PANEL);
		this.mainPanel.add(this.installPanel, this.INSTALL_PANEL);
		this.mainPanel.add(new JPanel(), this.BLANK_PANEL);

		this.container.getComponent().add(this.mainPanel);

	}

	public void showProgressView(final String label) {
		this.cardLayout.show(this.mainPanel, this.PROGRESS_PANEL);
		this.progressPanel.setStatus(label);
	}

	/**
	 * A null list only switches cards, leaving the provider list and the password label as they
	 * were.
	 */
	public void showInstallView(final List<String> providers, final boolean ehProvedorSoftware) {
		this.cardLayout.show(this.mainPanel, this.INSTALL_PANEL);
		if (providers != null) {
			this.installPanel.setProviders(providers);
			this.installPanel.setEhProvedorSoftware(ehProvedorSoftware);
		}
	}

	/**
	 * Blanks the view before notifying the container; abort follows the same order.
	 */
	public void finalizeInstallation() {
		this.cardLayout.show(this.mainPanel, this.BLANK_PANEL);
		this.container.finalizeInstallation();
	}

	public char[] getPassword() {
		return this.installPanel.getPassword();
	}

	public int getProvider() {
		return this.installPanel.getProvider();
	}

	public String onlyTokens() {
		return this.container.onlyTokens(); 
	}
	
	public void setPath(String path) {
		this.installPanel.setPath(path);
	}

	public String getPath() {
		return this.installPanel.getPath();
	}

	public void showPKCS12View(boolean show) {
		this.installPanel.showPKCS12View(show);
	}

	public String getP7B() {
		return this.container.getP7B();
	}

	public Container getContainer() {
		return this.container.getComponent();
	}

	public void abort(Throwable throwable) {
		this.cardLayout.show(this.mainPanel, this.BLANK_PANEL);
		this.container.abort(throwable);
	}

	public void setPasswordMaximumLength(int length) {
		this.installPanel.setPasswordMaximumLength(length);
	}

	public void setPassword(final String password) {
		this.installPanel.setPassword(password);
	}
	
	public boolean confirmFileOverwrite(final String file) {
		// True only when the user chooses OK.
		final int answer = JOptionPane.showConfirmDialog(getContainer(), "O arquivo " + file + " já existe. Deseja sobrescrevê-lo?", "Sobrescrever?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (answer == JOptionPane.OK_OPTION) {
			return true;
		} else {
			return false;
		}
	}

}
