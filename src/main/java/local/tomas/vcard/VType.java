package local.tomas.vcard;

/**
 * The kinds of object a card can hold: a contact (VCARD), an event (VEVENT) or a task (VTODO).
 */
public enum VType {
	CONTACT, EVENT, TASK
}
