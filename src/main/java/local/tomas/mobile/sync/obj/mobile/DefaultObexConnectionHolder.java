package local.tomas.mobile.sync.obj.mobile;

import local.tomas.obex.api.ObexConnection;

/**
 * The DefaultObexConnectionHolder is a simple implementation of the
 * ObexConnectionHolder.
 *
 */
public class DefaultObexConnectionHolder implements ObexConnectionHolder {

  /** The ObexConnection to get the connection from */
  private ObexConnection obexConnection = null;

  /**
   * Returns the last value given to setObexConnection. It is null until that call, and every
   * caller gets the same instance.
   */
  @Override
  public ObexConnection getObexConnection() {
    return obexConnection;
  }

  /**
   * Set the obex connection to use
   *
   * @param obexConnection the obex connection
   * @see #getObexConnection
   */
  public void setObexConnection(ObexConnection obexConnection) {
    this.obexConnection = obexConnection;
  }

}
