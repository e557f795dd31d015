/*
 * Serializable bean holding one partnership's bookkeeping: its id, name and type, the last sync
 * time, and for each side a database id, serial number and change counter. The store saves and
 * loads it, and records point back to it through their partnership id. The setters do no checks
 * and no field has a default, so any field may be null until set.
 */
package local.tomas.mobile.sync.synchronizer.store.beans;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Evidencni zaznam synchronizace, obsahuje data nutna k jedinecne identifikaci
 * konkretni uziv. persistentinho uloziste.
 */
public class SyncPartnership implements Serializable
{
   /**
    * Fixed at 1. Change it when the fields change incompatibly, so that older serialized copies
    * are rejected instead of loaded wrongly.
    */
   private static final long serialVersionUID = 1L;

   private String id;
   private String name;
   private String type;
   /**
    * Because this is java.sql.Timestamp, it keeps nanoseconds beyond the milliseconds that
    * java.util.Date holds.
    */
   private Timestamp syncTimestamp;
   private String desktopDatabaseId;
   private String mobileDatabaseId;
   private String desktopSerialNo;
   private String mobileSerialNo;
   /**
    * Both counters are boxed Long, so a partnership can hold no counter at all, which is distinct
    * from a count of zero.
    */
   private Long desktopChangeCounter;
   private Long mobileChangeCounter;

   /**
    * Pocitadlo zmen v mobilnim ulozisti.
    */
   public Long getMobileChangeCounter()
   {
      return mobileChangeCounter;
   }

   public void setMobileChangeCounter(Long changeCounter)
   {
      this.mobileChangeCounter = changeCounter;
   }

   /**
    * Pocitadlo zmen v desktopovem ulozisti.
    * @see SyncPartnership#getMobileChangeCounter()
    */
   public Long getDesktopChangeCounter()
   {
      return desktopChangeCounter;
   }

   public void setDesktopChangeCounter(Long desktopChangeCounter)
   {
      this.desktopChangeCounter = desktopChangeCounter;
   }

   public String getMobileDatabaseId()
   {
      return mobileDatabaseId;
   }

   public void setMobileDatabaseId(String databaseId)
   {
      this.mobileDatabaseId = databaseId;
   }

   public String getDesktopDatabaseId()
   {
      return desktopDatabaseId;
   }

   public void setDesktopDatabaseId(String desktopDatabaseId)
   {
      this.desktopDatabaseId = desktopDatabaseId;
   }

   public String getMobileSerialNo()
   {
      return mobileSerialNo;
   }

   public void setMobileSerialNo(String serialNo)
   {
      this.mobileSerialNo = serialNo;
   }

   public String getDesktopSerialNo()
   {
      return desktopSerialNo;
   }

   public void setDesktopSerialNo(String desktopSerialNo)
   {
      this.desktopSerialNo = desktopSerialNo;
   }

   public String getId()
   {
      return id;
   }

   public void setId(String id)
   {
      this.id = id;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getType()
   {
      return type;
   }

   public void setType(String type)
   {
      this.type = type;
   }

   public Timestamp getSyncTimestamp()
   {
      return syncTimestamp;
   }

   public void setSyncTimestamp(Timestamp syncTimestamp)
   {
      this.syncTimestamp = syncTimestamp;
   }


}
