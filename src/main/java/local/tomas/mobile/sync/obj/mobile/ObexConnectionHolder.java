package local.tomas.mobile.sync.obj.mobile;

import local.tomas.obex.api.ObexConnection;

/**
 * Exposes the OBEX connection to code that needs it.
 */
public interface ObexConnectionHolder {

	/**
	 * Get a handle to the obex connection.
	 * 
	 * @return the ObexConnection
	 */
	ObexConnection getObexConnection();

}
