/*
 * Adapts an IrMC phone connection to a sync store for one vCard type, given by getStoreType. Cards
 * are read, added, updated and deleted through the connection, and each card of the store type is
 * wrapped by the subclass's createObject(VCard). The device info log is fetched once and cached,
 * and its vCard configuration is passed to the card reads, adds and updates. The info log also
 * supplies change counter support, timestamp support and the database id. IrMC and vCard
 * exceptions are rethrown as SyncException.
 */
package local.tomas.mobile.sync.obj.mobile;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import local.tomas.irmc.IrMCException;
import local.tomas.irmc.IrMCInfoLog;
import local.tomas.irmc.IrMCWriteResponse;
import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.ObjectConverterFactory;
import local.tomas.mobile.sync.obj.SyncFieldDescription;
import local.tomas.mobile.sync.obj.SyncObject;
import local.tomas.vcard.VCard;
import local.tomas.vcard.VCardException;
import local.tomas.vcard.VCardParameters;
import local.tomas.vcard.VCardProperty;
import local.tomas.vcard.VType;
import local.tomas.vcard.impl.VCardConfiguration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class IrMCVCardStore extends IrMCSyncStore {

	private static final Log log = LogFactory.getLog(IrMCVCardStore.class);

	/**
	 * Cached device info log; null until the first successful getInfoLog call.
	 */
	private IrMCInfoLog infoLog = null;
	private ObjectConverterFactory objectConverterFactory;

	protected abstract IrMCSyncObject createObject(VCard vCard);

	/**
	 * Fetches the info log on first use and reuses it afterwards; a failed fetch leaves the cache
	 * null, so the next call tries again.
	 */
	protected IrMCInfoLog getInfoLog() throws SyncException {
		if (infoLog == null) {
			try {
				infoLog = getConnection().getInfoLog();
			} catch (IrMCException e) {
				throw new SyncException(e);
			}
		}
		return infoLog;
	}

	public ObjectConverterFactory getObjectConverterFactory() {
		return objectConverterFactory;
	}

	public void setObjectConverterFactory(ObjectConverterFactory objectConverterFactory) {
		this.objectConverterFactory = objectConverterFactory;
	}

	public boolean isChangeCounterSupported() throws SyncException {
		return getInfoLog().isChangeCounterSupport();
	}

	public boolean isTimestampSupported() throws SyncException {
		return getInfoLog().isTimestampSupport();
	}

	public String getDatabaseId() throws SyncException {
		return getInfoLog().getDatabaseID();
	}

	/**
	 * Names fields by walking from the store type's sub-configuration up through each parent until
	 * the parent is null. A structured type gives one "TYPE.COMPONENT" name per component, plus
	 * "TYPE{VALUE}.COMPONENT" for each TYPE parameter value. Any other type gives "TYPE" plus
	 * "TYPE{VALUE}". For example, type ADR with component STREET and TYPE value home gives
	 * "ADR.STREET" and "ADR{HOME}.STREET". No field is marked with the third constructor flag.
	 */
	public Collection<SyncFieldDescription> getFieldDescriptions() throws SyncException {
		try {
			Collection<SyncFieldDescription> descriptions = new ArrayList<SyncFieldDescription>();
			VCardConfiguration conf = getInfoLog().getVCardConfiguration()
					.findSubConfiguration(getStoreType());
			while (conf != null) {
				for (String typeName : conf.getTypeNames()) {
					if (log.isDebugEnabled())
						log.debug("type name = " + typeName);
					String format = conf.getFormat(typeName);
					// Values of the TYPE parameter; each one adds a variant name with the value
					// upper-cased inside braces.
					String[] types = conf.getParameterValues(typeName, "TYPE");
					if ("structured".equals(format)) {
						for (String componentName : conf.getComponentNames(typeName)) {
							if (log.isDebugEnabled())
								log.debug("  component = " + componentName);
							@SuppressWarnings("rawtypes")
							Class fieldType = conf.getImplementation(typeName, componentName)
									.getType();
							boolean required = conf.isRequired(typeName, componentName);
							descriptions.add(new SyncFieldDescription(typeName + '.'
									+ componentName, fieldType, false, required));
							for (String type : types) {
								if (log.isDebugEnabled())
									log.debug("    type = " + type);
								StringBuffer sb = new StringBuffer(typeName);
								sb.append('{').append(type.toUpperCase()).append('}').append('.')
										.append(componentName);
								descriptions.add(new SyncFieldDescription(sb.toString(), fieldType,
										false, required));
							}
						}
					} else {
						@SuppressWarnings("rawtypes")
						Class fieldType = conf.getImplementation(typeName).getType();
						boolean required = conf.isRequired(typeName);
						// A list-format field is described by its array class, so String becomes
						// String[]; the zero-length array exists only to obtain that class.
						if ("list".equals(format))
							fieldType = Array.newInstance(fieldType, 0).getClass();
						descriptions
								.add(new SyncFieldDescription(typeName, fieldType, false, required));
						for (String type : types) {
							if (log.isDebugEnabled())
								log.debug("  type = " + type);
							StringBuffer sb = new StringBuffer(typeName);
							sb.append('{').append(type.toUpperCase()).append('}');
							descriptions.add(new SyncFieldDescription(sb.toString(), fieldType,
									false, required));
						}
					}
				}
				// Moves to the parent configuration so the properties it defines are described
				// too.
				conf = conf.getParentConfiguration();
			}
			return descriptions;
		} catch (VCardException e) {
			throw new SyncException(e);
		}
	}

	/**
	 * Returns null when the device has no card for the uid or the card is not of the store type.
	 */
	public SyncObject getObject(String uid) throws SyncException {
		try {
			VCard vCard = getConnection().getVCard(getInfoLog().getVCardConfiguration(), uid);
			if (vCard != null && vCard.hasType(getStoreType()))
				return createObject(vCard);
			else
				return null;
		} catch (IrMCException e) {
			throw new SyncException(e);
		}
	}

	/**
	 * Fetches the cards one at a time with one shared configuration. Uids with no card, or with a
	 * card of another type, are left out, so the map can have fewer entries than uids.
	 */
	public Map<String, SyncObject> getObjects(String[] uids) throws SyncException {
		try {
			Map<String, SyncObject> objects = new HashMap<String, SyncObject>();
			VCardConfiguration conf = getInfoLog().getVCardConfiguration();
			for (String uid : uids) {
				VCard vCard = getConnection().getVCard(conf, uid);
				if (vCard != null && vCard.hasType(getStoreType()))
					objects.put(uid, createObject(vCard));
			}
			return objects;
		} catch (IrMCException e) {
			throw new SyncException(e);
		}
	}

	/**
	 * Only cards of the store type are wrapped, as in getObject and getObjects.
	 */
	public Map<String, SyncObject> getAllObjects() throws SyncException {
		try {
			Map<String, VCard> vcards = getConnection().getAllVCards(
					getInfoLog().getVCardConfiguration());
			Map<String, SyncObject> objects = new HashMap<String, SyncObject>();
			for (Map.Entry<String, VCard> e : vcards.entrySet()) {
				if (!e.getValue().hasType(getStoreType()))
					continue;
				SyncObject obj = createObject(e.getValue());
				objects.put(e.getKey(), obj);
			}
			return objects;
		} catch (IrMCException e) {
			throw new SyncException(e);
		}
	}

	private VCard toVCard(IrMCVCardObject object) {
		return object.getVCard();
	}

	/**
	 * A card without an X-IRMC-LUID property is added, and the LUID the device returns is then set
	 * on the card, so a later save of the same object takes the update path. A card with that
	 * property is updated under its LUID, and maxChangeCounter is passed along. The result is the
	 * change counter from the device's response. The cast throws ClassCastException for any object
	 * that is not an IrMCVCardObject.
	 */
	public Long saveObject(SyncObject object, Long maxChangeCounter) throws SyncException {
		try {
			VCard vCard = toVCard((IrMCVCardObject) object);
			// Rejects cards of another type before anything is sent to the device.
			if (!vCard.hasType(getStoreType()))
				throw new IllegalArgumentException("Illegal VCard type for this store");
			VCardProperty uidProperty = vCard.getProperty("X-IRMC-LUID");
			IrMCWriteResponse response;
			if (uidProperty == null) {
				response = getConnection().addVCard(getInfoLog().getVCardConfiguration(), vCard);
				vCard.addProperty("X-IRMC-LUID", new VCardParameters(),
						response.getLuid());
			} else {
				response = getConnection().updateVCard(getInfoLog().getVCardConfiguration(),
						(String) uidProperty.getValue(), vCard, maxChangeCounter);
			}
			return response.getChangeCounter();
		} catch (IrMCException e) {
			throw new SyncException(e);
		}
	}

	/**
	 * Reads the card first, so a missing card, or a card of another type, is left alone; in those
	 * cases the given maxChangeCounter is returned unchanged.
	 */
	public Long deleteObject(String uid, boolean hard, Long maxChangeCounter) throws SyncException {
		try {
			VCard vCard = getConnection().getVCard(getInfoLog().getVCardConfiguration(), uid);
			if (vCard == null)
				return maxChangeCounter;
			if (!vCard.hasType(getStoreType()))
				return maxChangeCounter;
			IrMCWriteResponse response = getConnection().deleteVCard(uid, hard, maxChangeCounter);
			return response.getChangeCounter();
		} catch (IrMCException e) {
			throw new SyncException(e);
		}
	}

	/**
	 * Builds an empty card from the device configuration. If the card lacks the store type, the
	 * store type's sub-configuration and each of its parents are added as subtypes before the card
	 * is wrapped. Nothing is written to the device; saving goes through saveObject.
	 */
	public SyncObject createObject() throws SyncException {
		VCardConfiguration config = getInfoLog().getVCardConfiguration();
		VCard vCard = new VCard(config);
		VType type = getStoreType();
		if (!vCard.hasType(type)) {
			VCardConfiguration subconf = config.findSubConfiguration(type);
			while (subconf != null) {
				vCard.addSubtype(subconf);
				subconf = subconf.getParentConfiguration();
			}
		}
		return createObject(vCard);
	}

}
