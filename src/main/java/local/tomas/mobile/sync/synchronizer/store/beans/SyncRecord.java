package local.tomas.mobile.sync.synchronizer.store.beans;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Data pro ulozeni struktury synchronizacniho ulozistě.
 */
public class SyncRecord implements Serializable
{
   private static final long serialVersionUID = 1L;

   private String id;
   /**
    * Holds the id of a SyncPartnership; store lookups take this same value as partnerId.
    */
   private String partnershipId;
   private String desktopUID;
   private String mobileUID;
   /**
    * Boxed, so null is possible; unboxing into long without a check throws NullPointerException.
    */
   private Long desktopChangeCounter;
   private Long mobileChangeCounter;
   /**
    * Three separate instants, for the sync itself and for each side's update; none is derived from
    * another.
    */
   private Timestamp syncTimestamp;
   private Timestamp desktopTimestamp;
   private Timestamp mobileTimestamp;

   /** Pocitadlo zmen v mobilnim ulozisti, k poslednimu objektu. */
   public Long getMobileChangeCounter()
   {
      return mobileChangeCounter;
   }

   public void setMobileChangeCounter(Long changeCounter)
   {
      this.mobileChangeCounter = changeCounter;
   }

   /** Pocitadlo zmen v desktopovem ulozisti, k poslednimu objektu. */
   public Long getDesktopChangeCounter()
   {
      return desktopChangeCounter;
   }

   public void setDesktopChangeCounter(Long desktopChangeCounter)
   {
      this.desktopChangeCounter = desktopChangeCounter;
   }

   /** Interni identifikator zaznamu. */
   public String getId()
   {
      return id;
   }

   public void setId(String id)
   {
      this.id = id;
   }

   /** Identifikator objektu v mobilnim ulozisti. */
   public String getMobileUID()
   {
      return mobileUID;
   }

   public void setMobileUID(String mobileUID)
   {
      this.mobileUID = mobileUID;
   }

   /** Identifikator partnera, ke kteremu patri tato evidence. */
   public String getPartnershipId()
   {
      return partnershipId;
   }

   /**
    * The argument is the partnership id, despite the name partnerId.
    */
   public void setPartnershipId(String partnerId)
   {
      this.partnershipId = partnerId;
   }

   /** Datum a cas aktualizace desktopoveho objektu. */
   public Timestamp getDesktopTimestamp()
   {
      return desktopTimestamp;
   }

   public void setDesktopTimestamp(Timestamp pcTimestamp)
   {
      this.desktopTimestamp = pcTimestamp;
   }

   /** Datum a cas aktualizace mobilniho objektu.
    * @see SyncRecord#getDesktopTimestamp()
    */
   public Timestamp getMobileTimestamp()
   {
      return mobileTimestamp;
   }

   public void setMobileTimestamp(Timestamp mobileTimestamp)
   {
      this.mobileTimestamp = mobileTimestamp;
   }

   /** Identifikator objektu v desktopovem ulozisti. */
   public String getDesktopUID()
   {
      return desktopUID;
   }

   public void setDesktopUID(String pcUID)
   {
      this.desktopUID = pcUID;
   }

   /** Datum a cas synchronizace. */
   public Timestamp getSyncTimestamp()
   {
      return syncTimestamp;
   }

   public void setSyncTimestamp(Timestamp syncTimestamp)
   {
      this.syncTimestamp = syncTimestamp;
   }
}
