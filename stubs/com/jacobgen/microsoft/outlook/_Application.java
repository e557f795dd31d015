/*
 * STAND-IN for the JACOB-generated Outlook class com.jacobgen.microsoft.outlook._Application
 * (JACOB is a JNI bridge to Windows COM and cannot load here): Outlook's Application object.
 * Creating it by its program id starts the Outlook stand-in (OutlookStandIn) over the folder named
 * by the system property outlook.dir (default data/outlook).
 */
package com.jacobgen.microsoft.outlook;

import com.jacob.com.Dispatch;

public class _Application extends Dispatch {

	public _Application(Dispatch d) {
		super(d);
	}

	public _Application(String programId) {
		super(OutlookStandIn.start(programId));
	}

}
