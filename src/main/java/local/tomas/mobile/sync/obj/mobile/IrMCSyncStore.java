package local.tomas.mobile.sync.obj.mobile;

import java.util.Iterator;
import java.util.Map;

import local.tomas.irmc.IrMCChangeLog;
import local.tomas.irmc.IrMCConnection;
import local.tomas.irmc.IrMCException;
import local.tomas.irmc.IrMCLogEntry;
import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.ChangeLog;
import local.tomas.mobile.sync.obj.ObjectNormalizer;
import local.tomas.mobile.sync.obj.SyncStore;
import local.tomas.vcard.VType;

/**
 * The IrMCSyncStore is the base class for all IrMC stores<br>
 * Please check SyncStore for documentation
 *
 */
public abstract class IrMCSyncStore implements SyncStore {

  /** The ObjectNormalizer for this device */
  private ObjectNormalizer normalizer = null;
  /** The ObexConnectionHolder for connecting to the phone */
  private ObexConnectionHolder obex = null;
  /** The IrMCConnection real connection to the phone */
  private IrMCConnection conn = null;

  /**
   * Get the VType for using with the IrMCConnection
   *
   * @return the VType
   */
  protected abstract VType getStoreType();

  /**
   * Nothing is released here. The cached IrMCConnection stays in place.
   */
  @Override
  public void close() {
  }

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
  }

  /**
   * Get the connection for using over IrMCConnection
   *
   * @return the connection
   */
  protected IrMCConnection getConnection() {
    // The connection is created lazily, once per store, and then reused. The holder must be set
    // before the first call or this throws NullPointerException. A later setObex does not replace
    // an existing connection.
    if (conn == null) {
      // The target is set on the shared Obex connection before IrMCConnection wraps it.
      obex.getObexConnection().setConnectTarget("IRMC-SYNC");
      conn = new IrMCConnection(
          obex.getObexConnection(), getStoreType());
    }
    return conn;
  }

  @Override
  public Long getChangeCounter() throws SyncException {
    try {
      return getConnection().getChangeCounter();
    } catch (IrMCException e) {
      // Callers only ever see SyncException; the IrMCException is kept as its cause.
      throw new SyncException(e);
    }
  }

  @Override
  public ChangeLog getChangeLog(final long changeCounter) throws SyncException {
    try {
      IrMCChangeLog cl = getConnection().getChangeLog(changeCounter);
      ChangeLog changeLog = new ChangeLog();
      changeLog.setDatabaseID(cl.getDatabaseID());
      changeLog.setMaximum(cl.getMaximumRecords());
      changeLog.setOverflow(cl.isOverflow());
      changeLog.setSerial(cl.getSerial());
      changeLog.setTooOld(cl.isTooOld());
      changeLog.setTotal(cl.getTotalRecords());
      // Each entry keeps its key and UID and gets its type converted. Entries are added in the
      // order the IrMC log iterates.
      for (Iterator<Map.Entry<Comparable, IrMCLogEntry>> i =
        cl.getLog().iterator(); i.hasNext(); ) {
        Map.Entry<Comparable, IrMCLogEntry> e = i.next();
        IrMCLogEntry le = e.getValue();
        changeLog.addEntry(e.getKey(), convertType(le.getType()), le.getUid());
      }
      return changeLog;
    } catch (IrMCException e) {
      throw new SyncException(e);
    }
  }

  @Override
  public ObjectNormalizer getNormalizer() {
    return normalizer;
  }

  /**
   * Set the ObjectNormalizer for this class
   *
   * @param normalizer the ObjectNormalizer
   */
  public void setNormalizer(ObjectNormalizer normalizer) {
    this.normalizer = normalizer;
  }

  /**
   * Entry types map one to one. A null type stays null, and any unmapped type throws
   * IllegalArgumentException.
   */
  private static ChangeLog.Type convertType(final IrMCLogEntry.Type type) {
    if (type == null) {
      return null;
    } else if (type == IrMCLogEntry.Type.HARD_DELETE) {
      return ChangeLog.Type.HARD_DELETE;
    } else if (type == IrMCLogEntry.Type.SOFT_DELETE) {
      return ChangeLog.Type.SOFT_DELETE;
    } else if (type == IrMCLogEntry.Type.MODIFIED) {
      return ChangeLog.Type.MODIFIED;
    } else {
      throw new IllegalArgumentException("type " + type);
    }
  }

}
