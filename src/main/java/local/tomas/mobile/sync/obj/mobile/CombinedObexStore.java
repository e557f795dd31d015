package local.tomas.mobile.sync.obj.mobile;

import java.util.Map;

import local.tomas.mobile.sync.obj.CombinedStore;
import local.tomas.mobile.sync.obj.SyncStore;

/**
 * The CombinedObexStore is a CombinedStore for IrMC and is compatible
 * with a Obex connection.
 *
 */
public class CombinedObexStore extends CombinedStore {

  /** The ObexConnectionHolder for connecting to the phone */
  private ObexConnectionHolder obex = null;

  /**
   * Get the obex connection
   *
   * @return the obex holder
   * @see #setObex
   */
  public ObexConnectionHolder getObex() {
    return obex;
  }

  /**
   * Set the obex connection
   *
   * @param obex the obex holder
   * @see #getObex
   */
  public void setObex(ObexConnectionHolder obex) {
    this.obex = obex;
    init();
  }

  @Override
  public void setStore(Map<String, SyncStore> store) {
    super.setStore(store);
    // init runs after either setter, so the holder reaches the stores whichever of the two is set
    // last.
    init();
  }

  /**
   * Every child store must be an IrMCSyncStore, or the cast throws ClassCastException. All of them
   * get the same holder instance.
   */
  private void init() {
    for (SyncStore store : getStore().values()) {
      ((IrMCSyncStore)store).setObex(obex);
    }
  }

}
