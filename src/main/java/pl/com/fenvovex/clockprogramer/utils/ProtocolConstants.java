package pl.com.fenvovex.clockprogramer.utils;

/**
 * General constants for HTTP connections.
 * 
 * 
 */
public class ProtocolConstants {

	/** encoding used for requests */
	public static final String ENCODING = "UTF-8";

	/** read timeout for requests (in ms) */
	public static final int HTTP_TIMEOUT_READ = 40000;
	/** connection timeout for requests (in ms) */
	public static final int HTTP_TIMEOUT_CONNECTION = 40000;

	/*
	 * Constants holder, so use private constructor
	 */
	private ProtocolConstants() {

	}

}
