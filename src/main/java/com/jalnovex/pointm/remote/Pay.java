/*
 * Remote-side form of a card payment result. It inherits every PayCreditData field, converts back
 * to a plain PayCreditData with toDbData, and serializes itself with Gson.
 */
package com.jalnovex.pointm.remote;

import com.google.gson.Gson;
import com.jalnovex.pointm.data.pay.PayCreditData;

public class Pay extends PayCreditData
{

	public Pay()
	{
		super();
	}

	/**
	 * Copies fields by name into a new PayCreditData. id is not assigned here, so the result's id
	 * stays 0. A field added to the parent class must also be added here to be carried over.
	 */
	public PayCreditData toDbData()
	{
		PayCreditData result = new PayCreditData();
		result.byActive = byActive;
		result.rErrCode = rErrCode;
		result.Tran = Tran;
		result.LEDCode = LEDCode;
		result.LEDMessage = LEDMessage;
		result.createdStamp = createdStamp;
		result.CardBinNum = CardBinNum;
		result.Install = Install;
		result.AmountNum = AmountNum;
		result.TaxNum = TaxNum;
		result.SevDateTime = SevDateTime;
		result.Authno = Authno;
		result.CreditMbrCode = CreditMbrCode;
		result.IssuerName = IssuerName;
		result.PurchaseName = PurchaseName;
		result.ServerMsg1 = ServerMsg1;
		result.PrintMsg1 = PrintMsg1;
		result.PurchaseCode = PurchaseCode;
		result.IssuerCode = IssuerCode;
		result.CardTypeGubun = CardTypeGubun;
		result.VANUnqTranNum = VANUnqTranNum;
		return result;
	}

	/**
	 * Gson writes the public fields inherited from PayCreditData and uses their exact names, such
	 * as LEDCode and Authno, as the JSON keys.
	 */
	public String toJson()
	{
		return new Gson().toJson(this);
	}
}
