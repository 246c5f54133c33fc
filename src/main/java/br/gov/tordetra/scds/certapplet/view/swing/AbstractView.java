/*
 * Shared Swing dialog and card-switching helpers for the views. Subclasses must set mainPanel and
 * cardLayout, and register a card under BLANK_PANEL, before these methods are used.
 */
package br.gov.tordetra.scds.certapplet.view.swing;

import br.gov.tordetra.scds.certapplet.util.LogManager;

import java.awt.CardLayout;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class AbstractView {

	protected JPanel mainPanel;

	protected final String BLANK_PANEL = "view.blank";
	protected final String PROGRESS_PANEL = "view.progress";

	protected CardLayout cardLayout;

	public void showError(final String message) {
		JOptionPane.showMessageDialog(mainPanel, message, "Erro", JOptionPane.ERROR_MESSAGE);
	}

	public void showInfo(final String message) {
		JOptionPane.showMessageDialog(mainPanel, message, "Informação", JOptionPane.INFORMATION_MESSAGE);

	}

	/**
	 * Shows the full stack trace as the dialog text, with the buffer growing past 10000 bytes if
	 * needed, then logs the throwable at SEVERE.
	 */
	public void showError(final Throwable throwable) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(10000);
		throwable.printStackTrace(new PrintStream(baos));
		JOptionPane.showMessageDialog(mainPanel, new String(baos.toByteArray()), "Erro", JOptionPane.ERROR_MESSAGE);
		LogManager.getLogger().log(Level.SEVERE, "Exceção lançada", throwable);
	}

	/**
	 * True only for OK; Cancel or closing the dialog gives false.
	 */
	public boolean askForConfirmation(final String msg) {
		final int option = JOptionPane.showConfirmDialog(this.mainPanel, msg, "Confirmar operação", JOptionPane.OK_CANCEL_OPTION);
		if (option == JOptionPane.OK_OPTION) {
			return true;
		}
		return false;
	}

	public void showBlankView() {
		this.cardLayout.show(this.mainPanel, BLANK_PANEL);

	}
}
