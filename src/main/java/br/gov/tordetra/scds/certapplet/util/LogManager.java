package br.gov.tordetra.scds.certapplet.util;

import br.gov.tordetra.scds.certapplet.constant.Info;

import java.util.logging.Logger;

/**
 * The applets' one logger, named after the application. It is held here, so that its level and
 * handlers last as long as the applet.
 */
public class LogManager {

	private static final Logger LOGGER = Logger.getLogger(Info.NAME);

	public static Logger getLogger() {
		return LOGGER;
	}

}
