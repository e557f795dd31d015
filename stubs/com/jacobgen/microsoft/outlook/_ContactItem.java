/*
 * STAND-IN for the JACOB-generated Outlook class com.jacobgen.microsoft.outlook._ContactItem (JACOB is a
 * JNI bridge to Windows COM and cannot load here; Outlook itself is stood in for by
 * OutlookStandIn in this package). A contact.
 */
package com.jacobgen.microsoft.outlook;

import java.util.Date;

import com.jacob.com.Dispatch;

/**
 * Each accessor passes one property name to Dispatch.get or Dispatch.put, but only for part of
 * Outlook's ContactItem: properties such as FullName, MiddleName and Email3Address have no members
 * here.
 */
public class _ContactItem extends _Item {

	public _ContactItem(Dispatch d) {
		super(d);
	}

	public String getFileAs() {
		return Dispatch.get(this, "FileAs").toString();
	}

	public void setFileAs(String value) {
		Dispatch.put(this, "FileAs", value);
	}

	public int getSelectedMailingAddress() {
		return Dispatch.get(this, "SelectedMailingAddress").toInt();
	}

	public void setSelectedMailingAddress(int value) {
		Dispatch.put(this, "SelectedMailingAddress", value);
	}

	public String getCompanyName() {
		return Dispatch.get(this, "CompanyName").toString();
	}

	public void setCompanyName(String value) {
		Dispatch.put(this, "CompanyName", value);
	}

	public String getLastName() {
		return Dispatch.get(this, "LastName").toString();
	}

	public void setLastName(String value) {
		Dispatch.put(this, "LastName", value);
	}

	public String getFirstName() {
		return Dispatch.get(this, "FirstName").toString();
	}

	public void setFirstName(String value) {
		Dispatch.put(this, "FirstName", value);
	}

	public String getTitle() {
		return Dispatch.get(this, "Title").toString();
	}

	public void setTitle(String value) {
		Dispatch.put(this, "Title", value);
	}

	public String getBusinessAddressCity() {
		return Dispatch.get(this, "BusinessAddressCity").toString();
	}

	public void setBusinessAddressCity(String value) {
		Dispatch.put(this, "BusinessAddressCity", value);
	}

	public String getBusinessAddressCountry() {
		return Dispatch.get(this, "BusinessAddressCountry").toString();
	}

	public void setBusinessAddressCountry(String value) {
		Dispatch.put(this, "BusinessAddressCountry", value);
	}

	public String getBusinessAddressState() {
		return Dispatch.get(this, "BusinessAddressState").toString();
	}

	public void setBusinessAddressState(String value) {
		Dispatch.put(this, "BusinessAddressState", value);
	}

	public String getBusinessAddressPostalCode() {
		return Dispatch.get(this, "BusinessAddressPostalCode").toString();
	}

	public void setBusinessAddressPostalCode(String value) {
		Dispatch.put(this, "BusinessAddressPostalCode", value);
	}

	public String getBusinessAddressStreet() {
		return Dispatch.get(this, "BusinessAddressStreet").toString();
	}

	public void setBusinessAddressStreet(String value) {
		Dispatch.put(this, "BusinessAddressStreet", value);
	}

	public String getBusinessAddressPostOfficeBox() {
		return Dispatch.get(this, "BusinessAddressPostOfficeBox").toString();
	}

	public void setBusinessAddressPostOfficeBox(String value) {
		Dispatch.put(this, "BusinessAddressPostOfficeBox", value);
	}

	public String getBusinessTelephoneNumber() {
		return Dispatch.get(this, "BusinessTelephoneNumber").toString();
	}

	public void setBusinessTelephoneNumber(String value) {
		Dispatch.put(this, "BusinessTelephoneNumber", value);
	}

	public String getBusinessFaxNumber() {
		return Dispatch.get(this, "BusinessFaxNumber").toString();
	}

	public void setBusinessFaxNumber(String value) {
		Dispatch.put(this, "BusinessFaxNumber", value);
	}

	public String getHomeAddressCity() {
		return Dispatch.get(this, "HomeAddressCity").toString();
	}

	public void setHomeAddressCity(String value) {
		Dispatch.put(this, "HomeAddressCity", value);
	}

	public String getHomeAddressCountry() {
		return Dispatch.get(this, "HomeAddressCountry").toString();
	}

	public void setHomeAddressCountry(String value) {
		Dispatch.put(this, "HomeAddressCountry", value);
	}

	public String getHomeAddressState() {
		return Dispatch.get(this, "HomeAddressState").toString();
	}

	public void setHomeAddressState(String value) {
		Dispatch.put(this, "HomeAddressState", value);
	}

	public String getHomeAddressPostalCode() {
		return Dispatch.get(this, "HomeAddressPostalCode").toString();
	}

	public void setHomeAddressPostalCode(String value) {
		Dispatch.put(this, "HomeAddressPostalCode", value);
	}

	public String getHomeAddressStreet() {
		return Dispatch.get(this, "HomeAddressStreet").toString();
	}

	public void setHomeAddressStreet(String value) {
		Dispatch.put(this, "HomeAddressStreet", value);
	}

	public String getHomeAddressPostOfficeBox() {
		return Dispatch.get(this, "HomeAddressPostOfficeBox").toString();
	}

	public void setHomeAddressPostOfficeBox(String value) {
		Dispatch.put(this, "HomeAddressPostOfficeBox", value);
	}

	public String getHomeTelephoneNumber() {
		return Dispatch.get(this, "HomeTelephoneNumber").toString();
	}

	public void setHomeTelephoneNumber(String value) {
		Dispatch.put(this, "HomeTelephoneNumber", value);
	}

	public String getHomeFaxNumber() {
		return Dispatch.get(this, "HomeFaxNumber").toString();
	}

	public void setHomeFaxNumber(String value) {
		Dispatch.put(this, "HomeFaxNumber", value);
	}

	public String getOtherAddressCity() {
		return Dispatch.get(this, "OtherAddressCity").toString();
	}

	public void setOtherAddressCity(String value) {
		Dispatch.put(this, "OtherAddressCity", value);
	}

	public String getOtherAddressCountry() {
		return Dispatch.get(this, "OtherAddressCountry").toString();
	}

	public void setOtherAddressCountry(String value) {
		Dispatch.put(this, "OtherAddressCountry", value);
	}

	public String getOtherAddressState() {
		return Dispatch.get(this, "OtherAddressState").toString();
	}

	public void setOtherAddressState(String value) {
		Dispatch.put(this, "OtherAddressState", value);
	}

	public String getOtherAddressPostalCode() {
		return Dispatch.get(this, "OtherAddressPostalCode").toString();
	}

	public void setOtherAddressPostalCode(String value) {
		Dispatch.put(this, "OtherAddressPostalCode", value);
	}

	public String getOtherAddressStreet() {
		return Dispatch.get(this, "OtherAddressStreet").toString();
	}

	public void setOtherAddressStreet(String value) {
		Dispatch.put(this, "OtherAddressStreet", value);
	}

	public String getOtherAddressPostOfficeBox() {
		return Dispatch.get(this, "OtherAddressPostOfficeBox").toString();
	}

	public void setOtherAddressPostOfficeBox(String value) {
		Dispatch.put(this, "OtherAddressPostOfficeBox", value);
	}

	public String getOtherTelephoneNumber() {
		return Dispatch.get(this, "OtherTelephoneNumber").toString();
	}

	public void setOtherTelephoneNumber(String value) {
		Dispatch.put(this, "OtherTelephoneNumber", value);
	}

	public String getOtherFaxNumber() {
		return Dispatch.get(this, "OtherFaxNumber").toString();
	}

	public void setOtherFaxNumber(String value) {
		Dispatch.put(this, "OtherFaxNumber", value);
	}

	public String getMobileTelephoneNumber() {
		return Dispatch.get(this, "MobileTelephoneNumber").toString();
	}

	public void setMobileTelephoneNumber(String value) {
		Dispatch.put(this, "MobileTelephoneNumber", value);
	}

	public String getPagerNumber() {
		return Dispatch.get(this, "PagerNumber").toString();
	}

	public void setPagerNumber(String value) {
		Dispatch.put(this, "PagerNumber", value);
	}

	public String getEmail1Address() {
		return Dispatch.get(this, "Email1Address").toString();
	}

	public void setEmail1Address(String value) {
		Dispatch.put(this, "Email1Address", value);
	}

	public String getEmail2Address() {
		return Dispatch.get(this, "Email2Address").toString();
	}

	public void setEmail2Address(String value) {
		Dispatch.put(this, "Email2Address", value);
	}

	public String getWebPage() {
		return Dispatch.get(this, "WebPage").toString();
	}

	public void setWebPage(String value) {
		Dispatch.put(this, "WebPage", value);
	}

	public String getAccount() {
		return Dispatch.get(this, "Account").toString();
	}

	public void setAccount(String value) {
		Dispatch.put(this, "Account", value);
	}

	public Date getBirthday() {
		return Dispatch.get(this, "Birthday").toJavaDate();
	}

	public void setBirthday(Date value) {
		Dispatch.put(this, "Birthday", value);
	}

}
